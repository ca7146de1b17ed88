/*
 * Fills one reference row from an AlfReference: a title line, a description and a URL line, each
 * shown or hidden depending on which fields are null. Each section's visibility is set on every
 * call, so a reused view keeps nothing from a previous reference.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.databinding.ChAlfReferenceItemBinding

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.api.AlfReference

internal class AlfReferenceItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChAlfReferenceItemBinding>(context, attrs, defStyleAttr) {

    override fun initBinding() = ChAlfReferenceItemBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    fun setAlfReference(alfReference: AlfReference) {
        val hasTitle = alfReference.title != null

        // Title
        binding.run {
            chLayoutAlfReferenceItemTitle.run {
                // The open-in icon sits beside the title only when there is both a title and a
                // published URL; with no title it moves to the URL line, so at most one of the two
                // ever shows.
                if (hasTitle) {
                    visibility = View.VISIBLE
                    chTextAlfReferenceItemTitle.text = alfReference.title
                    // open in icon
                    chIconAlfReferenceItemOpenInText.visibility =
                        if (alfReference.publishedUrl != null) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                } else {
                    visibility = View.GONE
                }
            }

            // Description
            chTextAlfReferenceItemDescription.run {
                // A description needs a title too: with the title null it stays hidden even when a
                // description exists.
                if (hasTitle && alfReference.description != null) {
                    visibility = View.VISIBLE
                    text = alfReference.description ?: ""
                } else {
                    visibility = View.GONE
                }
            }

            // Url
            chLayoutAlfReferenceItemUrl.run {
                if (alfReference.publishedUrl != null) {
                    visibility = View.VISIBLE
                    chTextAlfReferenceItemUrl.text = alfReference.publishedUrl
                    // Exactly one of the favicon and the fallback icon shows whenever the URL line
                    // does.
                    chIconAlfReferenceItemFavicon.run {
                        if (alfReference.faviconUrl != null) {
                            visibility = View.VISIBLE
                            chIconAlfReferenceItemFavicon.set(alfReference.faviconUrl)
                        } else {
                            visibility = View.GONE
                        }
                    }
                    chIconAlfReferenceItemFallback.run {
                        if (alfReference.faviconUrl == null) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                    chIconAlfReferenceItemOpenInUrl.run {
                        // Counterpart to the title's open-in icon, shown here only when there is
                        // no title line to carry it.
                        if (alfReference.title == null) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                } else {
                    // Without a published URL the whole line hides, so any stale state of its
                    // inner icons stays out of sight.
                    visibility = View.GONE
                }
            }
        }
    }
}
