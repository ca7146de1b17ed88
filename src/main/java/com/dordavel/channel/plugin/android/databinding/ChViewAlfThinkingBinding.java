/*
 * Wraps the ch_view_alf_thinking layout and holds its one required TextView,
 * chTextAlfThinkingDuration, beside the LinearLayout root. inflate passes the new root to bind,
 * which returns a binding only if that text view is found below it.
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
import android.widget.TextView;

/**
 * Binding for ch_view_alf_thinking: a LinearLayout root with its required descendants.
 */
public final class ChViewAlfThinkingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chTextAlfThinkingDuration;

  private ChViewAlfThinkingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chTextAlfThinkingDuration) {
    this.rootView = rootView;
    this.chTextAlfThinkingDuration = chTextAlfThinkingDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChViewAlfThinkingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChViewAlfThinkingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root; attachToParent true then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.ch_view_alf_thinking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChViewAlfThinkingBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here always means chTextAlfThinkingDuration was not found, and
    // id already holds its id.
    missingId: {
      id = R.id.ch_textAlfThinkingDuration;
      TextView chTextAlfThinkingDuration = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfThinkingDuration == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ChViewAlfThinkingBinding((LinearLayout) rootView, chTextAlfThinkingDuration);
    }
    // getResourceName turns the int id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
