/*
 * One process-wide subject carries the events. publish hands an event only to subscribers attached
 * at that moment; nothing is replayed. bind wraps one subscribe step and one unsubscribe step in a
 * Binder for a controller.
 */
package com.dordavel.channel.plugin.android.global

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.BinderController
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

/**
 * The bus that carries socket objects (messages, deltas) to their subscribers on the main thread.
 */
object RxBus {
  /**
   * Serialized so publish may be called from several threads at once without breaking the
   * subject's ordering rules.
   */
  private val bus = PublishSubject.create<Any>().toSerialized()

  @JvmStatic
  fun publish(event: Any) = bus.onNext(event)

  /**
   * The subscription lasts until the controller unbinds it.
   */
  @JvmStatic
  fun bind(action: (Any) -> Unit, controller: BinderController): Binder {
    // Both lambdas share this variable: the first stores the subscription and the second ends it.
    // If unbinding runs before binding, the ?. makes it a no-op.
    var subscription: Subscription? = null
    return Binder(
      { subscription = bus.observeOn(AndroidSchedulers.mainThread()).subscribe { action(it) } },
      { subscription?.unsubscribe() },
    ).bind(controller)
  }
}
