/*
 * The single failure type that subscribers receive, wrapping whatever error ended the call.
 */
package com.dordavel.channel.plugin.android.network

class RetrofitException(cause: Throwable) : RuntimeException(cause)
