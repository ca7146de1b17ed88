/*
 * A web page attached to a message; its url may be null.
 */
package com.dordavel.channel.plugin.android.model.rest

data class WebPage(val url: String?)
