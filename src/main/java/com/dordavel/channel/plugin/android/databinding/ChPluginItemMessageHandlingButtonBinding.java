/*
 * Wraps the ch_plugin_item_message_handling_button layout, exposing its selector LinearLayout and
 * ChBubbleTextView as non-null fields. Inflation goes through bind, which finds both views below
 * the root and builds the binding, or throws naming the first missing id.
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
import com.dordavel.channel.plugin.android.view.textview.ChBubbleTextView;

/**
 * Binding for ch_plugin_item_message_handling_button: a LinearLayout root with its required descendants.
 */
public final class ChPluginItemMessageHandlingButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chLayoutHandlingButtonSelector;

  @NonNull
  public final ChBubbleTextView chTextHandlingButton;

  private ChPluginItemMessageHandlingButtonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chLayoutHandlingButtonSelector,
      @NonNull ChBubbleTextView chTextHandlingButton) {
    this.rootView = rootView;
    this.chLayoutHandlingButtonSelector = chLayoutHandlingButtonSelector;
    this.chTextHandlingButton = chTextHandlingButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChPluginItemMessageHandlingButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChPluginItemMessageHandlingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind gets the layout root; the parent, when given, only
    // provides layout params.
    View root = inflater.inflate(R.layout.ch_plugin_item_message_handling_button, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChPluginItemMessageHandlingButtonBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so on a break it identifies the absent view for the exception
    // below.
    missingId: {
      id = R.id.ch_layoutHandlingButtonSelector;
      LinearLayout chLayoutHandlingButtonSelector = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutHandlingButtonSelector == null) {
        break missingId;
      }

      id = R.id.ch_textHandlingButton;
      ChBubbleTextView chTextHandlingButton = ViewBindings.findChildViewById(rootView, id);
      if (chTextHandlingButton == null) {
        break missingId;
      }

      // Both lookups have succeeded here; the cast requires the layout root to be a LinearLayout.
      return new ChPluginItemMessageHandlingButtonBinding((LinearLayout) rootView, chLayoutHandlingButtonSelector, chTextHandlingButton);
    }
    // If ch_textHandlingButton is absent, the selector is found first, id is left at
    // R.id.ch_textHandlingButton, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
