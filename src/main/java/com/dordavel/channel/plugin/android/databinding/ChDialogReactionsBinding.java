/*
 * Wraps the ch_dialog_reactions layout and hands out its four required views as non-null fields.
 * inflate builds the view tree and passes its root to bind. bind checks each view before calling
 * the private constructor, so every instance holds all four.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordavel.channel.plugin.android.R;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dordavel.channel.plugin.android.component.bezier.BezierButton;

/**
 * Binding for ch_dialog_reactions: a LinearLayout root with its required descendants.
 */
public final class ChDialogReactionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BezierButton chButtonReactionsClose;

  @NonNull
  public final ProgressBar chProgressReactions;

  @NonNull
  public final RecyclerView chRecyclerViewReactions;

  @NonNull
  public final TextView chTextReactionsCount;

  private ChDialogReactionsBinding(@NonNull LinearLayout rootView,
      @NonNull BezierButton chButtonReactionsClose,
      @NonNull ProgressBar chProgressReactions,
      @NonNull RecyclerView chRecyclerViewReactions,
      @NonNull TextView chTextReactionsCount) {
    this.rootView = rootView;
    this.chButtonReactionsClose = chButtonReactionsClose;
    this.chProgressReactions = chProgressReactions;
    this.chRecyclerViewReactions = chRecyclerViewReactions;
    this.chTextReactionsCount = chTextReactionsCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChDialogReactionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChDialogReactionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout's own root even when a parent
    // is given; that root is what bind expects.
    View root = inflater.inflate(R.layout.ch_dialog_reactions, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChDialogReactionsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is set before each one, so a break leaves the missing id
    // recorded.
    missingId: {
      id = R.id.ch_buttonReactionsClose;
      BezierButton chButtonReactionsClose = ViewBindings.findChildViewById(rootView, id);
      if (chButtonReactionsClose == null) {
        break missingId;
      }

      id = R.id.ch_progressReactions;
      ProgressBar chProgressReactions = ViewBindings.findChildViewById(rootView, id);
      if (chProgressReactions == null) {
        break missingId;
      }

      id = R.id.ch_recyclerViewReactions;
      RecyclerView chRecyclerViewReactions = ViewBindings.findChildViewById(rootView, id);
      if (chRecyclerViewReactions == null) {
        break missingId;
      }

      id = R.id.ch_textReactionsCount;
      TextView chTextReactionsCount = ViewBindings.findChildViewById(rootView, id);
      if (chTextReactionsCount == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ChDialogReactionsBinding((LinearLayout) rootView, chButtonReactionsClose, chProgressReactions, chRecyclerViewReactions, chTextReactionsCount);
    }
    // For a layout lacking ch_recyclerViewReactions, the first two lookups pass, id stays at that
    // id, and the message ends with id/ch_recyclerViewReactions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
