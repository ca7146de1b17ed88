/*
 * Wraps a mutable set as an observable state. Single add and remove calls notify observers through
 * post(), and only when the set actually changes. get() hands out a copied snapshot. The bulk
 * methods, clear(), reset() and the returned iterator change the backing set directly, without
 * calling post().
 */
package io.channel.plugin.android.store.state

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The default backing set is a key view of a ConcurrentHashMap, so it allows concurrent access and
 * rejects null elements.
 */
internal open class SetStore<T : Any>(
  private val set: MutableSet<T> = Collections.newSetFromMap(
    ConcurrentHashMap()
  )
) : BaseState<Set<T>>(), MutableSet<T> {

  override fun add(element: T): Boolean {
    val isAdded = set.add(element)
    if (isAdded) post()
    return isAdded
  }

  override fun remove(element: T): Boolean {
    if (element == null) return false
    val isRemoved = set.remove(element)
    if (isRemoved) post()
    return isRemoved
  }

  /**
   * The copy means a later add or remove does not change a Set already given to an observer.
   */
  override fun get(): Set<T> {
    return set.toSet()
  }

  override fun reset() {
    set.clear()
  }

  override fun addAll(elements: Collection<T>): Boolean {
    return set.addAll(elements)
  }

  override val size: Int
    get() = set.size

  override fun clear() {
    set.clear()
  }

  override fun contains(element: T): Boolean {
    if (element == null) return false
    return set.contains(element)
  }

  override fun containsAll(elements: Collection<T>): Boolean {
    return set.containsAll(elements)
  }

  override fun isEmpty(): Boolean {
    return set.isEmpty()
  }

  override fun iterator(): MutableIterator<T> {
    return set.iterator()
  }

  override fun removeAll(elements: Collection<T>): Boolean {
    return set.removeAll(elements)
  }

  override fun retainAll(elements: Collection<T>): Boolean {
    return set.retainAll(elements)
  }
}
