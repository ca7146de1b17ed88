/*
 * Adapts an Rx subscriber to a success/failure pair: every next value goes to onSuccess, and
 * completion is ignored.
 */
package com.dordavel.channel.plugin.android.network

import rx.Subscriber

/**
 * Gets one API response: onSuccess with the repo, or onError with the failure.
 */
abstract class RestSubscriber<T> : Subscriber<T>() {
  abstract fun onSuccess(repo: T)

  open fun onError(error: RetrofitException) {}

  override fun onNext(repo: T) = onSuccess(repo)

  /**
   * A RetrofitException passes through unchanged; any other throwable is wrapped, so overriders
   * see one type.
   */
  override fun onError(e: Throwable) = onError(e as? RetrofitException ?: RetrofitException(e))

  override fun onCompleted() {}
}
