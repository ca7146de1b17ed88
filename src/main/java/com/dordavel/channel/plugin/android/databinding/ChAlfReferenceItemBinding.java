/*
 * Binds the reference item card and its nine child views: three image icons, one avatar, two
 * linear layouts and three text views. inflate creates the tree and calls bind, which checks the
 * nine children in a fixed order, stores them in final fields through the private constructor and
 * returns the binding; if any is absent it throws before a binding exists, so the public fields
 * are never null for a returned instance.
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
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

import io.channel.plugin.android.view.base.ChCardView;
import io.channel.plugin.android.view.base.ChImageView;
import io.channel.plugin.android.view.base.ChLinearLayout;

public final class ChAlfReferenceItemBinding implements ViewBinding {
  @NonNull
  private final ChCardView rootView;

  /**
   * Public fields are set once in the constructor and are all non-null in any binding that bind
   * returns.
   */
  @NonNull
  public final ChImageView chIconAlfReferenceItemFallback;

  @NonNull
  public final AvatarLayout chIconAlfReferenceItemFavicon;

  @NonNull
  public final ChImageView chIconAlfReferenceItemOpenInText;

  @NonNull
  public final ChImageView chIconAlfReferenceItemOpenInUrl;

  @NonNull
  public final ChLinearLayout chLayoutAlfReferenceItemTitle;

  @NonNull
  public final ChLinearLayout chLayoutAlfReferenceItemUrl;

  @NonNull
  public final ChTextView chTextAlfReferenceItemDescription;

  @NonNull
  public final ChTextView chTextAlfReferenceItemTitle;

  @NonNull
  public final ChTextView chTextAlfReferenceItemUrl;

  /**
   * Private; bind is the only caller, after every lookup has returned a view.
   */
  private ChAlfReferenceItemBinding(@NonNull ChCardView rootView,
      @NonNull ChImageView chIconAlfReferenceItemFallback,
      @NonNull AvatarLayout chIconAlfReferenceItemFavicon,
      @NonNull ChImageView chIconAlfReferenceItemOpenInText,
      @NonNull ChImageView chIconAlfReferenceItemOpenInUrl,
      @NonNull ChLinearLayout chLayoutAlfReferenceItemTitle,
      @NonNull ChLinearLayout chLayoutAlfReferenceItemUrl,
      @NonNull ChTextView chTextAlfReferenceItemDescription,
      @NonNull ChTextView chTextAlfReferenceItemTitle,
      @NonNull ChTextView chTextAlfReferenceItemUrl) {
    this.rootView = rootView;
    this.chIconAlfReferenceItemFallback = chIconAlfReferenceItemFallback;
    this.chIconAlfReferenceItemFavicon = chIconAlfReferenceItemFavicon;
    this.chIconAlfReferenceItemOpenInText = chIconAlfReferenceItemOpenInText;
    this.chIconAlfReferenceItemOpenInUrl = chIconAlfReferenceItemOpenInUrl;
    this.chLayoutAlfReferenceItemTitle = chLayoutAlfReferenceItemTitle;
    this.chLayoutAlfReferenceItemUrl = chLayoutAlfReferenceItemUrl;
    this.chTextAlfReferenceItemDescription = chTextAlfReferenceItemDescription;
    this.chTextAlfReferenceItemTitle = chTextAlfReferenceItemTitle;
    this.chTextAlfReferenceItemUrl = chTextAlfReferenceItemUrl;
  }

  @Override
  @NonNull
  public ChCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChAlfReferenceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root gets no parent-derived layout parameters
    // and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChAlfReferenceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView below rather than by the inflater, so the returned
    // root is the card itself and not the parent; a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.ch_alf_reference_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChAlfReferenceItemBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up so a missing one can be named in the error
    int id;
    // Lookups run in field order and stop at the first miss: if both the favicon and the URL text
    // are absent, id still holds ch_iconAlfReferenceItemFavicon when the block exits, so only that
    // one is reported.
    missingId: {
      id = R.id.ch_iconAlfReferenceItemFallback;
      // findChildViewById searches below rootView, so the root itself is not matched by these ids.
      ChImageView chIconAlfReferenceItemFallback = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfReferenceItemFallback == null) {
        break missingId;
      }

      id = R.id.ch_iconAlfReferenceItemFavicon;
      AvatarLayout chIconAlfReferenceItemFavicon = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfReferenceItemFavicon == null) {
        break missingId;
      }

      id = R.id.ch_iconAlfReferenceItemOpenInText;
      ChImageView chIconAlfReferenceItemOpenInText = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfReferenceItemOpenInText == null) {
        break missingId;
      }

      id = R.id.ch_iconAlfReferenceItemOpenInUrl;
      ChImageView chIconAlfReferenceItemOpenInUrl = ViewBindings.findChildViewById(rootView, id);
      if (chIconAlfReferenceItemOpenInUrl == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfReferenceItemTitle;
      ChLinearLayout chLayoutAlfReferenceItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfReferenceItemTitle == null) {
        break missingId;
      }

      id = R.id.ch_layoutAlfReferenceItemUrl;
      ChLinearLayout chLayoutAlfReferenceItemUrl = ViewBindings.findChildViewById(rootView, id);
      if (chLayoutAlfReferenceItemUrl == null) {
        break missingId;
      }

      id = R.id.ch_textAlfReferenceItemDescription;
      ChTextView chTextAlfReferenceItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfReferenceItemDescription == null) {
        break missingId;
      }

      id = R.id.ch_textAlfReferenceItemTitle;
      ChTextView chTextAlfReferenceItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfReferenceItemTitle == null) {
        break missingId;
      }

      id = R.id.ch_textAlfReferenceItemUrl;
      ChTextView chTextAlfReferenceItemUrl = ViewBindings.findChildViewById(rootView, id);
      if (chTextAlfReferenceItemUrl == null) {
        break missingId;
      }

      // Reached only when all nine views were found; a root that is not a ChCardView fails the
      // cast with ClassCastException.
      return new ChAlfReferenceItemBinding((ChCardView) rootView, chIconAlfReferenceItemFallback,
          chIconAlfReferenceItemFavicon, chIconAlfReferenceItemOpenInText,
          chIconAlfReferenceItemOpenInUrl, chLayoutAlfReferenceItemTitle,
          chLayoutAlfReferenceItemUrl, chTextAlfReferenceItemDescription,
          chTextAlfReferenceItemTitle, chTextAlfReferenceItemUrl);
    }
    // Runs only after a break; the exception carries the full resource name of the missing id,
    // such as one ending in ch_textAlfReferenceItemUrl when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
