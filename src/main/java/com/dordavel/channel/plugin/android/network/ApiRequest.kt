/*
 * Wraps an observable so the call runs on the io scheduler, and each result goes through update on
 * the main thread before it reaches the subscriber there. Requests tagged with cancelBy are
 * grouped per action in one map shared by all instances. cancel(action) ends every group member at
 * once.
 */
package com.dordavel.channel.plugin.android.network

import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.ConcurrentHashMap

/**
 * A request: run() calls it off the main thread, fills the stores (BaseRepo.update) and answers on
 * the main thread. cancelBy names the action that cancels it (see cancel).
 */
class ApiRequest<T : BaseRepo>(private val observable: Observable<T>) {
  /**
   * Null means the request joins no group and cancel cannot reach it.
   */
  private var actionType: ActionType? = null

  /**
   * Must be called before run, because run reads the tag only once. Returns this so calls can be
   * chained.
   */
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
    // getOrPut creates the group the first time an action is used; later tagged runs join the same
    // composite.
    actionType?.let { pending.getOrPut(it) { CompositeSubscription() }.add(subscription) }
    return subscription
  }

  companion object {
    private val pending = ConcurrentHashMap<ActionType, CompositeSubscription>()

    /** Cancels every pending request that named this action, e.g. SHUTDOWN when the plugin stops. */
    @JvmStatic
    fun cancel(actionType: ActionType) {
      // The group is removed before it is unsubscribed. The next tagged run therefore starts a
      // fresh composite instead of joining a dead one, which would unsubscribe it at once. If
      // nothing is pending, this does nothing.
      pending.remove(actionType)?.unsubscribe()
    }
  }
}
