/*
 * Binds the reference layout, a bordered root holding two avatars and a fallback icon. inflate
 * builds the tree and hands it to bind, which looks each child up by id under the root and returns
 * a binding only when all three are found; otherwise it throws naming the first missing one.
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
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;
import com.dordavel.channel.plugin.android.view.layout.ChBorderLayout;

import io.channel.plugin.android.view.base.ChImageView;

public final class ChAlfReferenceBinding implements ViewBinding {
  @NonNull
  private final ChBorderLayout rootView;

  @NonNull
  public final AvatarLayout chAvatarAlfReferenceFirst;

  @NonNull
  public final AvatarLayout chAvatarAlfReferenceSecond;

  @NonNull
  public final ChImageView chIconAlfReferenceFallback;

  /**
   * Private, so every instance comes from bind after all three lookups succeeded.
   */
  private ChAlfReferenceBinding(@NonNull ChBorderLayout rootView,
      @NonNull AvatarLayout chAvatarAlfReferenceFirst,
      @NonNull AvatarLayout chAvatarAlfReferenceSecond,
      @NonNull ChImageView chIconAlfReferenceFallback) {
    this.rootView = rootView;
    this.chAvatarAlfReferenceFirst = chAvatarAlfReferenceFirst;
    this.chAvatarAlfReferenceSecond = chAvatarAlfReferenceSecond;
    this.chIconAlfReferenceFallback = chIconAlfReferenceFallback;
  }

  @Override
  @NonNull
  public ChBorderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChAlfReferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChAlfReferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so bind receives the inflated root itself; with attachToParent
    // true the parent must be non-null.
    View root = inflater.inflate(R.layout.ch_alf_reference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChAlfReferenceBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up so a missing one can be named in the error
    int id;
    // Each failed lookup breaks out of this block past the return, leaving id set to that view, so
    // the code after it can report it; if the first avatar is found but the second is not, the
    // error names ch_avatarAlfReferenceSecond.
    missingId: {
      id = R.id.ch_avatarAlfReferenceFirst;
      AvatarLayout chAvatarAlfReferenceFirst = ViewBindings.findChildViewById(rootView, id);
      if (chAvatarAlfReferenceFirst == null) {
        break missingId;
      }

      id = R.id.ch_avatarAlfReferenceSecond;
      AvatarLayout chAvatarAlfReferenceSecond = ViewBindings.findChildViewById(rootView, id);
      if (chAvatarAlfReferenceSecond == null) {
        break missingId;
      }

      id = R.id.ch_iconAlfReferenceFallback;
      ChImageView chIconAlfReferenceFallback = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfReferenceFallback == null) {
        break missingId;
      }

      return new ChAlfReferenceBinding((ChBorderLayout) rootView, chAvatarAlfReferenceFirst,
          chAvatarAlfReferenceSecond, chIconAlfReferenceFallback);
    }
    // getResourceName gives the full package:type/entry name of the id, which goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
