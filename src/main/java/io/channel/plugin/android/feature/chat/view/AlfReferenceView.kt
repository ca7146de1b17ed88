/*
 * Shows a compact summary of a list of references: hidden entirely when the list is empty,
 * otherwise up to two favicons taken from the references, or a fallback icon when none of them has
 * one.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.dordavel.channel.plugin.android.databinding.ChAlfReferenceBinding

import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.api.AlfReference

internal class AlfReferenceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChAlfReferenceBinding>(context, attrs, defStyleAttr) {

    override fun initBinding() = ChAlfReferenceBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    fun setAlfReferences(alfReferences: List<AlfReference>) {
        if (alfReferences.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }

        // Favicons are taken in list order, skipping references without one. Example: favicons
        // null, x, y, z give [x, y], so x fills the first avatar and y the second; all null gives
        // an empty list and only the fallback shows.
        alfReferences.mapNotNull { it.faviconUrl }
            .take(2)
            .run {
                // Cleared first, so a second call leaves no icon from the first.
                binding.chIconAlfReferenceFallback.visibility = View.GONE
                binding.chAvatarAlfReferenceFirst.visibility = View.GONE
                binding.chAvatarAlfReferenceSecond.visibility = View.GONE
                // This also runs for an empty reference list, where the fallback is set visible
                // inside a view that is already gone.
                if (isEmpty()) {
                    binding.chIconAlfReferenceFallback.visibility = View.VISIBLE
                } else {
                    forEachIndexed { index, favicon ->
                        when (index) {
                            0 -> binding.chAvatarAlfReferenceFirst
                            1 -> binding.chAvatarAlfReferenceSecond
                            else -> null
                        }?.run {
                            visibility = View.VISIBLE
                            set(favicon)
                        }
                    }
                }
            }
    }
}
