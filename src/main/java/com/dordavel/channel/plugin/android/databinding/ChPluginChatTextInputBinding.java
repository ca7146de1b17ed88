/*
 * Wraps the ch_plugin_chat_text_input layout: four BezierButton instances, a ChEditText, a
 * BlurView background, a content LinearLayout and a TextView, all required. The static inflate
 * overloads build the tree and always finish in bind. bind also serves as the entry point for a
 * view that was inflated elsewhere. It resolves the views one at a time and either returns a
 * complete binding or throws, naming the first absent id.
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
import com.dordavel.channel.plugin.android.component.bezier.BezierButton;
import com.dordavel.channel.plugin.android.view.textview.ChEditText;
import io.channel.libs.blurview.BlurView;

/**
 * Binding for ch_plugin_chat_text_input: a LinearLayout root with its required descendants.
 */
public final class ChPluginChatTextInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BezierButton chButtonChatInputAttach;

  @NonNull
  public final BezierButton chButtonChatInputCommand;

  @NonNull
  public final BezierButton chButtonChatInputFrontAlfStop;

  @NonNull
  public final BezierButton chButtonChatInputSend;

  @NonNull
  public final ChEditText chEditChatInput;

  @NonNull
  public final BlurView chLayoutChatInputBackground;

  @NonNull
  public final LinearLayout chLayoutChatInputContent;

  @NonNull
  public final TextView chTextChatAiInformation;

  private ChPluginChatTextInputBinding(@NonNull LinearLayout rootView,
      @NonNull BezierButton chButtonChatInputAttach,
      @NonNull BezierButton chButtonChatInputCommand,
      @NonNull BezierButton chButtonChatInputFrontAlfStop,
      @NonNull BezierButton chButtonChatInputSend,
      @NonNull ChEditText chEditChatInput,
      @NonNull BlurView chLayoutChatInputBackground,
      @NonNull LinearLayout chLayoutChatInputContent,
      @NonNull TextView chTextChatAiInformation) {
    this.rootView = rootView;
    this.chButtonChatInputAttach = chButtonChatInputAttach;
    this.chButtonChatInputCommand = chButtonChatInputCommand;
    this.chButtonChatInputFrontAlfStop = chButtonChatInputFrontAlfStop;
    this.chButtonChatInputSend = chButtonChatInputSend;
    this.chEditChatInput = chEditChatInput;
    this.chLayoutChatInputBackground = chLayoutChatInputBackground;
    this.chLayoutChatInputContent = chLayoutChatInputContent;
    this.chTextChatAiInformation = chTextChatAiInformation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChPluginChatTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the root's layout_ attributes have no container to resolve
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChPluginChatTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached; attaching here would make inflate return parent rather than the
    // layout root that bind needs.
    View root = inflater.inflate(R.layout.ch_plugin_chat_text_input, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChPluginChatTextInputBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves id pointing at the
    // view that was not found.
    missingId: {
      id = R.id.ch_buttonChatInputAttach;
      BezierButton chButtonChatInputAttach = ViewBindings.findChildViewById(rootView, id);
      if (chButtonChatInputAttach == null) {
        break missingId;
      }

      id = R.id.ch_buttonChatInputCommand;
      BezierButton chButtonChatInputCommand = ViewBindings.findChildViewById(rootView, id);
      if (chButtonChatInputCommand == null) {
        break missingId;
      }

      id = R.id.ch_buttonChatInputFrontAlfStop;
      BezierButton chButtonChatInputFrontAlfStop = ViewBindings.findChildViewById(rootView, id);
      if (chButtonChatInputFrontAlfStop == null) {
        break missingId;
      }

      id = R.id.ch_buttonChatInputSend;
      BezierButton chButtonChatInputSend = ViewBindings.findChildViewById(rootView, id);
      if (chButtonChatInputSend == null) {
        break missingId;
      }

      id = R.id.ch_editChatInput;
      // The found view is assigned straight to ChEditText, so a view of another class with this id
      // fails with ClassCastException rather than being reported as missing.
      ChEditText chEditChatInput = ViewBindings.findChildViewById(rootView, id);
      if (chEditChatInput == null) {
        break missingId;
      }

      id = R.id.ch_layoutChatInputBackground;
      BlurView chLayoutChatInputBackground = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutChatInputBackground == null) {
        break missingId;
      }

      id = R.id.ch_layoutChatInputContent;
      LinearLayout chLayoutChatInputContent = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutChatInputContent == null) {
        break missingId;
      }

      id = R.id.ch_textChatAiInformation;
      TextView chTextChatAiInformation = ViewBindings.findChildViewById(rootView, id);
      if (chTextChatAiInformation == null) {
        break missingId;
      }

      // Reached only after all eight checks pass, so every public field of the result is non-null;
      // the root cast assumes a LinearLayout root.
      return new ChPluginChatTextInputBinding((LinearLayout) rootView, chButtonChatInputAttach, chButtonChatInputCommand, chButtonChatInputFrontAlfStop, chButtonChatInputSend, chEditChatInput, chLayoutChatInputBackground, chLayoutChatInputContent, chTextChatAiInformation);
    }
    // Example: if only ch_buttonChatInputSend is missing, the attach, command and FrontAlfStop
    // buttons are found first, then the message ends with id/ch_buttonChatInputSend.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException with the resource name appended, not as a null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
