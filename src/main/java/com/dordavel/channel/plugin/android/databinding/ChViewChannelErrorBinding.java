/*
 * Wraps the ch_view_channel_error layout, giving typed, non-null access to its avatar, two
 * BezierButton instances, image and two text views under a LinearLayout root. Instances come only
 * from bind, which the inflate overloads call after inflating. bind resolves the six ids in a
 * fixed order and builds the binding once all are found. A missing id stops the search and throws
 * a NullPointerException naming it, so a layout change that drops or renames one of these views
 * fails at bind time.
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
import com.dordavel.channel.plugin.android.component.bezier.BezierButton;
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;

/**
 * Binding for ch_view_channel_error: a LinearLayout root with its required descendants.
 */
public final class ChViewChannelErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarLayout chAvatarChannelError;

  @NonNull
  public final BezierButton chButtonChannelErrorRefresh;

  @NonNull
  public final BezierButton chButtonChannelErrorStatus;

  @NonNull
  public final ImageView chImageChannelError;

  @NonNull
  public final TextView chTextChannelErrorDescription;

  @NonNull
  public final TextView chTextChannelErrorTitle;

  private ChViewChannelErrorBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarLayout chAvatarChannelError,
      @NonNull BezierButton chButtonChannelErrorRefresh,
      @NonNull BezierButton chButtonChannelErrorStatus,
      @NonNull ImageView chImageChannelError,
      @NonNull TextView chTextChannelErrorDescription,
      @NonNull TextView chTextChannelErrorTitle) {
    this.rootView = rootView;
    this.chAvatarChannelError = chAvatarChannelError;
    this.chButtonChannelErrorRefresh = chButtonChannelErrorRefresh;
    this.chButtonChannelErrorStatus = chButtonChannelErrorStatus;
    this.chImageChannelError = chImageChannelError;
    this.chTextChannelErrorDescription = chTextChannelErrorDescription;
    this.chTextChannelErrorTitle = chTextChannelErrorTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChViewChannelErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the result detached and without container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChViewChannelErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the layout root, the view that bind must search and
    // cast, whatever parent is passed.
    View root = inflater.inflate(R.layout.ch_view_channel_error, parent, false);
    if (attachToParent) {
      // This is the only use of parent, so parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChViewChannelErrorBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break from any check leaves the failing id for the
    // code after the block.
    missingId: {
      id = R.id.ch_avatarChannelError;
      AvatarLayout chAvatarChannelError = ViewBindings.findChildViewById(rootView, id);
      if (chAvatarChannelError == null) {
        break missingId;
      }

      id = R.id.ch_buttonChannelErrorRefresh;
      BezierButton chButtonChannelErrorRefresh = ViewBindings.findChildViewById(rootView, id);
      if (chButtonChannelErrorRefresh == null) {
        break missingId;
      }

      id = R.id.ch_buttonChannelErrorStatus;
      BezierButton chButtonChannelErrorStatus = ViewBindings.findChildViewById(rootView, id);
      if (chButtonChannelErrorStatus == null) {
        break missingId;
      }

      id = R.id.ch_imageChannelError;
      ImageView chImageChannelError = ViewBindings.findChildViewById(rootView, id);
      if (chImageChannelError == null) {
        break missingId;
      }

      id = R.id.ch_textChannelErrorDescription;
      TextView chTextChannelErrorDescription = ViewBindings.findChildViewById(rootView, id);
      if (chTextChannelErrorDescription == null) {
        break missingId;
      }

      id = R.id.ch_textChannelErrorTitle;
      TextView chTextChannelErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (chTextChannelErrorTitle == null) {
        break missingId;
      }

      // All six views exist here; the root cast throws ClassCastException for a root that is not a
      // LinearLayout.
      return new ChViewChannelErrorBinding((LinearLayout) rootView, chAvatarChannelError, chButtonChannelErrorRefresh, chButtonChannelErrorStatus, chImageChannelError, chTextChannelErrorDescription, chTextChannelErrorTitle);
    }
    // Example: if ch_buttonChannelErrorStatus is gone, the avatar and refresh button are found, id
    // stays at the status button, and the message ends with id/ch_buttonChannelErrorStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
