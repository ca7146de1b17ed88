package com.dordavel.channel.plugin.android.network

import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.ConcurrentHashMap

class RetrofitException(cause: Throwable) : RuntimeException(cause)

/**
 * Gets one API response: onSuccess with the repo, or onError with the failure.
 */
abstract class RestSubscriber<T> : Subscriber<T>() {
  abstract fun onSuccess(repo: T)

  open fun onError(error: RetrofitException) {}

  override fun onNext(repo: T) = onSuccess(repo)

  override fun onError(e: Throwable) = onError(e as? RetrofitException ?: RetrofitException(e))

  override fun onCompleted() {}
}

/**
 * A request: run() calls it off the main thread, fills the stores (BaseRepo.update) and answers on
 * the main thread. cancelBy names the action that cancels it (see cancel).
 */
class ApiRequest<T : BaseRepo>(private val observable: Observable<T>) {
  private var actionType: ActionType? = null

  fun cancelBy(actionType: ActionType): ApiRequest<T> {
    this.actionType = actionType
    return this
  }

  fun run(subscriber: RestSubscriber<T>): Subscription {
    val subscription = observable
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext { it.update() }
      .subscribe(subscriber)
    actionType?.let { pending.getOrPut(it) { CompositeSubscription() }.add(subscription) }
    return subscription
  }

  companion object {
    private val pending = ConcurrentHashMap<ActionType, CompositeSubscription>()

    /** Cancels every pending request that named this action, e.g. SHUTDOWN when the plugin stops. */
    @JvmStatic
    fun cancel(actionType: ActionType) {
      pending.remove(actionType)?.unsubscribe()
    }
  }
}
