/*
 * Wraps the ch_view_alf_thread_bottomsheet_progress_item layout: a LinearLayout root with a
 * description TextView, a title TextView and a connector typed only as View. inflate builds the
 * tree, and bind checks each of the three ids before the private constructor runs, so all fields
 * of a returned binding are non-null. The first absent id, in that order, is reported by name.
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

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding for ch_view_alf_thread_bottomsheet_progress_item: a LinearLayout root with its required descendants.
 */
public final class ChViewAlfThreadBottomsheetProgressItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chTextAlfThreadBottomSheetProgressDescription;

  @NonNull
  public final TextView chTextAlfThreadBottomSheetProgressTitle;

  /**
   * Held as a plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View chViewAlfThreadBottomSheetProgressConnector;

  private ChViewAlfThreadBottomsheetProgressItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chTextAlfThreadBottomSheetProgressDescription,
      @NonNull TextView chTextAlfThreadBottomSheetProgressTitle,
      @NonNull View chViewAlfThreadBottomSheetProgressConnector) {
    this.rootView = rootView;
    this.chTextAlfThreadBottomSheetProgressDescription = chTextAlfThreadBottomSheetProgressDescription;
    this.chTextAlfThreadBottomSheetProgressTitle = chTextAlfThreadBottomSheetProgressTitle;
    this.chViewAlfThreadBottomSheetProgressConnector = chViewAlfThreadBottomSheetProgressConnector;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChViewAlfThreadBottomsheetProgressItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChViewAlfThreadBottomsheetProgressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root instead of parent, which is what
    // bind must receive.
    View root = inflater.inflate(R.layout.ch_view_alf_thread_bottomsheet_progress_item, parent, false);
    // This is the only direct use of parent, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChViewAlfThreadBottomsheetProgressItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed check jump past the return to the shared throw, with id
    // naming the failed lookup.
    missingId: {
      id = R.id.ch_textAlfThreadBottomSheetProgressDescription;
      TextView chTextAlfThreadBottomSheetProgressDescription = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfThreadBottomSheetProgressDescription == null) {
        break missingId;
      }

      id = R.id.ch_textAlfThreadBottomSheetProgressTitle;
      TextView chTextAlfThreadBottomSheetProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfThreadBottomSheetProgressTitle == null) {
        break missingId;
      }

      id = R.id.ch_viewAlfThreadBottomSheetProgressConnector;
      // No class check beyond View applies, so this fails only when the id is absent below the
      // root.
      View chViewAlfThreadBottomSheetProgressConnector = ViewBindings.findChildViewById(rootView, id);
      if (chViewAlfThreadBottomSheetProgressConnector == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the root must be a LinearLayout for the
      // cast.
      return new ChViewAlfThreadBottomsheetProgressItemBinding((LinearLayout) rootView, chTextAlfThreadBottomSheetProgressDescription, chTextAlfThreadBottomSheetProgressTitle, chViewAlfThreadBottomSheetProgressConnector);
    }
    // If only the connector is missing, both text views pass and the message ends with
    // id/ch_viewAlfThreadBottomSheetProgressConnector.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
