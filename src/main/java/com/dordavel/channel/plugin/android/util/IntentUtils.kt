/*
 * Opens a URL with an ACTION_VIEW intent, started through a small builder.
 */
package com.dordavel.channel.plugin.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.app.Activity

object IntentUtils {
  @JvmStatic
  fun setUrl(context: Context, url: String): IntentBuilder =
    IntentBuilder(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

  class IntentBuilder(private val context: Context, private val intent: Intent) {
    fun startActivity() {
      // A context that isn't an activity has no task to start into, so Android requires NEW_TASK
      // there.
      if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }
}
