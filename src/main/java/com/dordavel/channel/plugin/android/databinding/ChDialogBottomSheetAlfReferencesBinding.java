/*
 * Binds the references bottom sheet: a linear-layout root holding a close button and a contents
 * container. inflate builds the tree, attaches it only on request, and hands it to bind, which
 * finds both children by id and returns the binding, or throws naming whichever of the two was
 * missing first.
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
import com.dordavel.channel.plugin.android.component.bezier.BezierButton;

import io.channel.plugin.android.view.base.ChLinearLayout;

public final class ChDialogBottomSheetAlfReferencesBinding implements ViewBinding {
  @NonNull
  private final ChLinearLayout rootView;

  @NonNull
  public final BezierButton chButtonAlfReferencesBottomSheetClose;

  @NonNull
  public final ChLinearLayout chLayoutAlfReferencesBottomSheetContents;

  /**
   * Private; instances come only from bind, after both lookups returned a view.
   */
  private ChDialogBottomSheetAlfReferencesBinding(@NonNull ChLinearLayout rootView,
      @NonNull BezierButton chButtonAlfReferencesBottomSheetClose,
      @NonNull ChLinearLayout chLayoutAlfReferencesBottomSheetContents) {
    this.rootView = rootView;
    this.chButtonAlfReferencesBottomSheetClose = chButtonAlfReferencesBottomSheetClose;
    this.chLayoutAlfReferencesBottomSheetContents = chLayoutAlfReferencesBottomSheetContents;
  }

  @Override
  @NonNull
  public ChLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChDialogBottomSheetAlfReferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChDialogBottomSheetAlfReferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout parameters while attaching stays with the flag
    // below, so bind gets the sheet root rather than the parent.
    View root = inflater.inflate(R.layout.ch_dialog_bottom_sheet_alf_references, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChDialogBottomSheetAlfReferencesBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up so a missing one can be named in the error
    int id;
    // If the close button is missing, the break leaves id at its id, and the contents layout is
    // not looked up at all.
    missingId: {
      id = R.id.ch_buttonAlfReferencesBottomSheetClose;
      BezierButton chButtonAlfReferencesBottomSheetClose = ViewBindings.findChildViewById(rootView, id);
      if (chButtonAlfReferencesBottomSheetClose == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfReferencesBottomSheetContents;
      ChLinearLayout chLayoutAlfReferencesBottomSheetContents = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfReferencesBottomSheetContents == null) {
        break missingId;
      }

      return new ChDialogBottomSheetAlfReferencesBinding((ChLinearLayout) rootView,
          chButtonAlfReferencesBottomSheetClose, chLayoutAlfReferencesBottomSheetContents);
    }
    // Reached only through a break; the resource name of the held id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
