/*
 * Wraps the ch_view_alf_streaming layout, exposing two ImageView and two TextView children of its
 * LinearLayout root as non-null fields. Every path to an instance runs through bind. The inflate
 * overloads inflate the tree, optionally add it to a parent, then hand the root over. bind looks
 * up the four ids in a fixed order and stops at the first one that is absent.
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

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding for ch_view_alf_streaming: a LinearLayout root with its required descendants.
 */
public final class ChViewAlfStreamingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chIconAlfStreaming;

  @NonNull
  public final ImageView chIconAlfStreamingChevron;

  @NonNull
  public final TextView chTextAlfStreamingBody;

  @NonNull
  public final TextView chTextAlfStreamingTitle;

  private ChViewAlfStreamingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView chIconAlfStreaming,
      @NonNull ImageView chIconAlfStreamingChevron,
      @NonNull TextView chTextAlfStreamingBody,
      @NonNull TextView chTextAlfStreamingTitle) {
    this.rootView = rootView;
    this.chIconAlfStreaming = chIconAlfStreaming;
    this.chIconAlfStreamingChevron = chIconAlfStreamingChevron;
    this.chTextAlfStreamingBody = chTextAlfStreamingBody;
    this.chTextAlfStreamingTitle = chTextAlfStreamingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChViewAlfStreamingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChViewAlfStreamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when a parent is given, so this returns the layout root itself, which
    // bind requires.
    View root = inflater.inflate(R.layout.ch_view_alf_streaming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChViewAlfStreamingBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is icon, chevron, body, title; the id variable is updated before each lookup so
    // a break records which one failed.
    missingId: {
      id = R.id.ch_iconAlfStreaming;
      ImageView chIconAlfStreaming = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfStreaming == null) {
        break missingId;
      }

      id = R.id.ch_iconAlfStreamingChevron;
      ImageView chIconAlfStreamingChevron = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfStreamingChevron == null) {
        break missingId;
      }

      id = R.id.ch_textAlfStreamingBody;
      TextView chTextAlfStreamingBody = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfStreamingBody == null) {
        break missingId;
      }

      id = R.id.ch_textAlfStreamingTitle;
      TextView chTextAlfStreamingTitle = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfStreamingTitle == null) {
        break missingId;
      }

      // All four views are non-null at this point; only the root's LinearLayout cast can still
      // fail.
      return new ChViewAlfStreamingBinding((LinearLayout) rootView, chIconAlfStreaming, chIconAlfStreamingChevron, chTextAlfStreamingBody, chTextAlfStreamingTitle);
    }
    // Example: if both ch_textAlfStreamingBody and ch_textAlfStreamingTitle are missing, the body
    // lookup fails first, so only ch_textAlfStreamingBody is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
