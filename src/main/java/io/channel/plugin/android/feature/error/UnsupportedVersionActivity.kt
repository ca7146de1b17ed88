/*
 * Shows a full-screen error in the unsupported-version state. Refresh opens the Play Store in a
 * viewer for ACTION_VIEW and closes this screen. Close only finishes the screen.
 */
package io.channel.plugin.android.feature.error

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dordavel.channel.plugin.android.databinding.ChActivityUnsupportedVersionBinding
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.view.error.ChFullScreenErrorView
import io.channel.plugin.android.view.error.ChannelErrorView

internal class UnsupportedVersionActivity : BaseActivity<ChActivityUnsupportedVersionBinding>() {

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        with(binding.chFullScreenErrorView) {
            setState(ChFullScreenErrorView.State(
                ChannelErrorView.State.UnsupportedVersion,
                true
            ))
            setOnRefreshClickListener {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store")
                startActivity(intent)
                // The screen closes right after the store intent is sent.
                finish()
            }
            setOnCloseButtonClickListener {
                finish()
            }
        }
        return true
    }
}
