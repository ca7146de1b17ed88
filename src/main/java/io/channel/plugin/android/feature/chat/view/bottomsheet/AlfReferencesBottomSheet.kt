/*
 * Shows a bottom sheet listing reference items, one clickable row per reference, built once when
 * the dialog is constructed. Rows are appended in list order into the contents layout, and the
 * close button dismisses the sheet.
 */
package io.channel.plugin.android.feature.chat.view.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomSheetAlfReferencesBinding
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.feature.chat.view.AlfReferenceItemView
import io.channel.plugin.android.model.api.AlfReference

internal class AlfReferencesBottomSheet(
    context: Context,
    alfReferences: List<AlfReference>,
    onAlfReferenceClick: (AlfReference) -> Unit
) : BaseBottomSheetDialog(context) {
    private val binding = ChDialogBottomSheetAlfReferencesBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        addContentView(binding.root)
        binding.chButtonAlfReferencesBottomSheetClose.setOnClickListener {
            dismiss()
        }
        // References with both title and publishedUrl null are dropped, so an empty or all-blank
        // list yields a sheet with no rows.
        alfReferences
            .filter { it.title != null || it.publishedUrl != null }
            .forEach { alfReference ->
                binding.chLayoutAlfReferencesBottomSheetContents.addView(
                    AlfReferenceItemView(context).apply {
                        setAlfReference(alfReference)
                        // Tapping a row only hands that reference to the callback; the sheet is
                        // not dismissed here.
                        setOnClickListener { onAlfReferenceClick(alfReference) }
                    }
                )
            }
    }
}
