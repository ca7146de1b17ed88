/*
 * Wraps the inflated ch_dialog_bottom_sheet_copy_partial_text layout and exposes its eight
 * required views as non-null fields. Both inflate overloads lead to bind, and the private
 * constructor is reached only from bind after every lookup has succeeded, so a caller never sees a
 * half-filled binding. Lookups run in a fixed order from the avatar to the user text, and a miss
 * stops at the first absent id, which the failure names. The root must itself be a LinearLayout,
 * since bind casts it.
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
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

/**
 * Binding for ch_dialog_bottom_sheet_copy_partial_text: a LinearLayout root with its required descendants.
 */
public final class ChDialogBottomSheetCopyPartialTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarLayout chAvatarMessageHolder;

  @NonNull
  public final BezierButton chButtonCopyPartialTextClose;

  @NonNull
  public final LinearLayout chLayoutHostMessage;

  @NonNull
  public final LinearLayout chLayoutMessageProfile;

  @NonNull
  public final LinearLayout chLayoutUserMessage;

  @NonNull
  public final ChTextView chTextHostMessage;

  @NonNull
  public final TextView chTextMessageHolderName;

  @NonNull
  public final ChTextView chTextUserMessage;

  private ChDialogBottomSheetCopyPartialTextBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarLayout chAvatarMessageHolder,
      @NonNull BezierButton chButtonCopyPartialTextClose,
      @NonNull LinearLayout chLayoutHostMessage,
      @NonNull LinearLayout chLayoutMessageProfile,
      @NonNull LinearLayout chLayoutUserMessage,
      @NonNull ChTextView chTextHostMessage,
      @NonNull TextView chTextMessageHolderName,
      @NonNull ChTextView chTextUserMessage) {
    this.rootView = rootView;
    this.chAvatarMessageHolder = chAvatarMessageHolder;
    this.chButtonCopyPartialTextClose = chButtonCopyPartialTextClose;
    this.chLayoutHostMessage = chLayoutHostMessage;
    this.chLayoutMessageProfile = chLayoutMessageProfile;
    this.chLayoutUserMessage = chLayoutUserMessage;
    this.chTextHostMessage = chTextHostMessage;
    this.chTextMessageHolderName = chTextMessageHolderName;
    this.chTextUserMessage = chTextUserMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChDialogBottomSheetCopyPartialTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChDialogBottomSheetCopyPartialTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root itself; with true it would return
    // parent, which bind would then search and cast. The parent still supplies layout params.
    View root = inflater.inflate(R.layout.ch_dialog_bottom_sheet_copy_partial_text, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChDialogBottomSheetCopyPartialTextBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, each failed lookup breaks out with id still holding the id just
    // tried, so the code after the block can name it.
    missingId: {
      id = R.id.ch_avatarMessageHolder;
      // The search covers the views below rootView, so an id placed on the root itself would count
      // as missing.
      AvatarLayout chAvatarMessageHolder = ViewBindings.findChildViewById(rootView, id);
      if (chAvatarMessageHolder == null) {
        break missingId;
      }

      id = R.id.ch_buttonCopyPartialTextClose;
      BezierButton chButtonCopyPartialTextClose = ViewBindings.findChildViewById(rootView, id);
      if (chButtonCopyPartialTextClose == null) {
        break missingId;
      }

      id = R.id.ch_layoutHostMessage;
      LinearLayout chLayoutHostMessage = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutHostMessage == null) {
        break missingId;
      }

      id = R.id.ch_layoutMessageProfile;
      LinearLayout chLayoutMessageProfile = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutMessageProfile == null) {
        break missingId;
      }

      id = R.id.ch_layoutUserMessage;
      LinearLayout chLayoutUserMessage = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutUserMessage == null) {
        break missingId;
      }

      id = R.id.ch_textHostMessage;
      ChTextView chTextHostMessage = ViewBindings.findChildViewById(rootView, id);
      if (chTextHostMessage == null) {
        break missingId;
      }

      id = R.id.ch_textMessageHolderName;
      TextView chTextMessageHolderName = ViewBindings.findChildViewById(rootView, id);
      if (chTextMessageHolderName == null) {
        break missingId;
      }

      id = R.id.ch_textUserMessage;
      ChTextView chTextUserMessage = ViewBindings.findChildViewById(rootView, id);
      if (chTextUserMessage == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; the cast throws ClassCastException if
      // the root is some other ViewGroup.
      return new ChDialogBottomSheetCopyPartialTextBinding((LinearLayout) rootView, chAvatarMessageHolder, chButtonCopyPartialTextClose, chLayoutHostMessage, chLayoutMessageProfile, chLayoutUserMessage, chTextHostMessage, chTextMessageHolderName, chTextUserMessage);
    }
    // Example: without ch_layoutHostMessage, the avatar and close button are found, id is left at
    // R.id.ch_layoutHostMessage, and the message ends with its resource name, of the form
    // package:id/ch_layoutHostMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
