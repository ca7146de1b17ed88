/*
 * Binds the unsupported-version layout, whose root view is itself the full-screen error view.
 * inflate creates the tree and passes it to bind, which casts the root once and exposes the same
 * object both through getRoot and as a public field.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordavel.channel.plugin.android.R;

import io.channel.plugin.android.view.error.ChFullScreenErrorView;

public final class ChActivityUnsupportedVersionBinding implements ViewBinding {
  @NonNull
  private final ChFullScreenErrorView rootView;

  @NonNull
  public final ChFullScreenErrorView chFullScreenErrorView;

  private ChActivityUnsupportedVersionBinding(@NonNull ChFullScreenErrorView rootView,
      @NonNull ChFullScreenErrorView chFullScreenErrorView) {
    this.rootView = rootView;
    this.chFullScreenErrorView = chFullScreenErrorView;
  }

  @Override
  @NonNull
  public ChFullScreenErrorView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChActivityUnsupportedVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChActivityUnsupportedVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching happens below, and asking to
    // attach with a null parent throws in addView.
    View root = inflater.inflate(R.layout.ch_activity_unsupported_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChActivityUnsupportedVersionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ChFullScreenErrorView fails here with ClassCastException; there are no
    // children to look up.
    ChFullScreenErrorView chFullScreenErrorView = (ChFullScreenErrorView) rootView;

    return new ChActivityUnsupportedVersionBinding((ChFullScreenErrorView) rootView,
        chFullScreenErrorView);
  }
}
