/*
 * Shows a circular image. The view clips itself to an oval the size of its bounds, and one
 * ImageView fills it. Every set first restores the placeholder drawable. Then, when a url is
 * present and the image loader is initialized, it asks the loader to replace the placeholder. url
 * records the last address requested, or null.
 */
package com.dordavel.channel.plugin.android.view.layout

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.dordavel.channel.plugin.android.R
import com.nostra13.universalimageloader.core.ImageLoader
import io.channel.plugin.android.model.api.Profile

/**
 * A round avatar: the image at url, loaded by the host's image loader once it is set up, over a
 * placeholder circle.
 */
class AvatarLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

  private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

  var url: String? = null
    private set

  init {
    addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    // The oval follows the current width and height, so a non-square view becomes an ellipse.
    // clipToOutline cuts the child image to it.
    outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
    }
    clipToOutline = true
    // Starts on the placeholder with no url.
    show(null)
  }

  fun set(url: String) = show(url)

  fun set(entity: Profile?) = show(entity?.avatarUrl)

  private fun show(url: String?) {
    this.url = url
    // Reset before every load, so a previous image is cleared while the new one loads, and
    // whenever the url is null or the loader isn't set up.
    imageView.setImageResource(R.drawable.ch_shape_avatar)
    if (url != null && ImageLoader.getInstance().isInited) ImageLoader.getInstance().displayImage(url, imageView)
  }
}
