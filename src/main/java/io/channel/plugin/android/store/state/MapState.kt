/*
 * add() stores each item under keyOf, and a later item replaces one with the same key. It posts
 * once per call, even for an empty collection; get(null) gives null.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.ConcurrentHashMap

/**
 * Items kept by the key that keyOf gives; get(key) finds one, get() returns a copy of all.
 */
class MapState<V>(private val keyOf: (V) -> String) : BaseState<Map<String, V>>() {
  private val map = ConcurrentHashMap<String, V>()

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
