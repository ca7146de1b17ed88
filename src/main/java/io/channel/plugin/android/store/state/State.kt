/*
 * set() compares with equals and posts only on change. reset() restores the initial value through
 * set, so it notifies only if the value differed.
 */
package io.channel.plugin.android.store.state

/**
 * A nullable value; reset() goes back to the initial value.
 */
open class State<T>(private val initialValue: T?) : BaseState<T?>() {
  private var value: T? = initialValue

  override fun get(): T? = value

  fun set(value: T?) {
    if (this.value != value) {
      this.value = value
      post()
    }
  }

  override fun reset() = set(initialValue)
}
