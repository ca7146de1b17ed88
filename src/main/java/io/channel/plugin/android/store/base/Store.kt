/*
 * Keeps one instance per store class in a shared map. Each is made by reflection through its
 * no-argument constructor on the first getInstance call, and each subclass's reset() clears its
 * own state.
 */
package io.channel.plugin.android.store.base

import java.util.concurrent.ConcurrentHashMap

/**
 * A process-wide store: one instance per class, made on first use.
 */
abstract class Store {
  abstract fun reset()

  companion object {
    private val instances = ConcurrentHashMap<Class<*>, Store>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Store> getInstance(storeClass: Class<T>): T =
      instances.getOrPut(storeClass) { storeClass.getDeclaredConstructor().newInstance() } as T
  }
}
