/*
 * set() posts only when the value changes, so reset() on an unchanged state notifies nobody.
 */
package io.channel.plugin.android.store.state

class BooleanState(private val initialValue: Boolean) : BaseState<Boolean>() {
  private var value = initialValue

  override fun get(): Boolean = value

  fun set(value: Boolean) {
    if (this.value != value) {
      this.value = value
      post()
    }
  }

  override fun reset() = set(initialValue)
}
