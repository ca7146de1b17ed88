/*
 * Holds one alf progress step; Gson fills defaultTitle from the JSON title field.
 */
package io.channel.plugin.android.model.api

import com.google.gson.annotations.SerializedName
import io.channel.plugin.android.store.SettingsStore

data class MessageAlfProgress(
  val plainText: String?,
  val step: String,

  @SerializedName("title")
  val defaultTitle: String,
  val titleI18nMap: Map<String, String>?,

  val completed: Boolean,
  val iconName: String?,
) {
  val title: String
    get() {
      val language = SettingsStore.get().language.get().toString()
      // If there is no map or no entry for the current language, defaultTitle is used.
      return titleI18nMap?.get(language) ?: defaultTitle
    }
}
