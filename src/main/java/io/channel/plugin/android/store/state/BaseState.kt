/*
 * Observers are lambdas removed by identity, and observe() does not send the current value. post()
 * reads the value once and iterates a snapshot of the observers, so adding or removing one
 * meanwhile causes no error.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.CopyOnWriteArrayList

/**
 * An observable value: post() hands the current value to every observer.
 */
abstract class BaseState<T> {
  private val observers = CopyOnWriteArrayList<(T) -> Unit>()

  abstract fun get(): T

  abstract fun reset()

  fun observe(observer: (T) -> Unit) {
    observers.add(observer)
  }

  fun removeObserver(observer: (T) -> Unit) {
    observers.remove(observer)
  }

  protected fun post() {
    val value = get()
    observers.forEach { it(value) }
  }
}
