/*
 * Binds the thread bottom sheet layout, whose root is a NestedScrollView wrapping a status icon,
 * four linear layouts and two text views. inflate creates the tree without attaching it,
 * optionally adds it to the parent, and passes it to bind; bind resolves the seven children in
 * order and either returns a binding holding them or throws naming the first id it could not find.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

import io.channel.plugin.android.view.base.ChImageView;
import io.channel.plugin.android.view.base.ChLinearLayout;

public final class ChDialogAlfThreadBottomSheetBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ChImageView chIconAlfThreadStatus;

  @NonNull
  public final ChLinearLayout chLayoutAlfThreadCompleted;

  @NonNull
  public final ChLinearLayout chLayoutAlfThreadContent;

  @NonNull
  public final ChLinearLayout chLayoutAlfThreadHeader;

  @NonNull
  public final ChLinearLayout chLayoutAlfThreadLoading;

  @NonNull
  public final ChTextView chTextAlfThreadDuration;

  @NonNull
  public final ChTextView chTextAlfThreadTitle;

  /**
   * Private so that the only instances are the ones bind builds from views it has already found.
   */
  private ChDialogAlfThreadBottomSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull ChImageView chIconAlfThreadStatus,
      @NonNull ChLinearLayout chLayoutAlfThreadCompleted,
      @NonNull ChLinearLayout chLayoutAlfThreadContent,
      @NonNull ChLinearLayout chLayoutAlfThreadHeader,
      @NonNull ChLinearLayout chLayoutAlfThreadLoading,
      @NonNull ChTextView chTextAlfThreadDuration, @NonNull ChTextView chTextAlfThreadTitle) {
    this.rootView = rootView;
    this.chIconAlfThreadStatus = chIconAlfThreadStatus;
    this.chLayoutAlfThreadCompleted = chLayoutAlfThreadCompleted;
    this.chLayoutAlfThreadContent = chLayoutAlfThreadContent;
    this.chLayoutAlfThreadHeader = chLayoutAlfThreadHeader;
    this.chLayoutAlfThreadLoading = chLayoutAlfThreadLoading;
    this.chTextAlfThreadDuration = chTextAlfThreadDuration;
    this.chTextAlfThreadTitle = chTextAlfThreadTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChDialogAlfThreadBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChDialogAlfThreadBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters; the flag is applied by addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ch_dialog_alf_thread_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChDialogAlfThreadBottomSheetBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up so a missing one can be named in the error
    int id;
    // The labeled block lets every lookup share one exit: a break skips the return and falls to
    // the throw with id still naming the view that was null, e.g. ch_layoutAlfThreadLoading when
    // the first four are present and that one is missing.
    missingId: {
      id = R.id.ch_iconAlfThreadStatus;
      ChImageView chIconAlfThreadStatus = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfThreadStatus == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfThreadCompleted;
      ChLinearLayout chLayoutAlfThreadCompleted = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfThreadCompleted == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfThreadContent;
      ChLinearLayout chLayoutAlfThreadContent = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfThreadContent == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfThreadHeader;
      ChLinearLayout chLayoutAlfThreadHeader = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfThreadHeader == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfThreadLoading;
      ChLinearLayout chLayoutAlfThreadLoading = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfThreadLoading == null) {
        break missingId;
      }

      id = R.id.ch_textAlfThreadDuration;
      ChTextView chTextAlfThreadDuration = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfThreadDuration == null) {
        break missingId;
      }

      id = R.id.ch_textAlfThreadTitle;
      ChTextView chTextAlfThreadTitle = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfThreadTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a NestedScrollView; any other root type throws
      // ClassCastException here.
      return new ChDialogAlfThreadBottomSheetBinding((NestedScrollView) rootView,
          chIconAlfThreadStatus, chLayoutAlfThreadCompleted, chLayoutAlfThreadContent,
          chLayoutAlfThreadHeader, chLayoutAlfThreadLoading, chTextAlfThreadDuration,
          chTextAlfThreadTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; an id
    // unknown to these resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
