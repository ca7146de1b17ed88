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

/**
 * Items kept by the key that keyOf gives; get(key) finds one, get() returns a copy of all.
 */
class MapState<V>(private val keyOf: (V) -> String) : BaseState<Map<String, V>>() {
  private val map = java.util.concurrent.ConcurrentHashMap<String, V>()

  fun add(items: Collection<V>) {
    items.forEach { map[keyOf(it)] = it }
    post()
  }

  fun upsert(item: V) = add(listOf(item))

  operator fun get(key: String?): V? = key?.let { map[it] }

  override fun get(): Map<String, V> = map.toMap()

  override fun reset() {
    map.clear()
    post()
  }
}
