package io.channel.plugin.android.model.api

/**
 * A web page that an ALF answer cites.
 */
data class AlfReference(
  val title: String? = null,
  val description: String? = null,
  val publishedUrl: String? = null,
  val faviconUrl: String? = null,
)
