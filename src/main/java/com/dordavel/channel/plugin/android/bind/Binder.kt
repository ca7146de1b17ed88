/*
 * Runs onBind and onUnbind at most once per bound period, guarded by isBound; a later bind starts
 * it again.
 */
package com.dordavel.channel.plugin.android.bind

/**
 * A subscription that an owner holds: bind() starts it and registers it with the owner, which calls
 * unbind() when it is done.
 */
class Binder(private val onBind: () -> Unit, private val onUnbind: () -> Unit = {}) {
  var isBound = false
    private set

  fun bind(controller: BinderController): Binder {
    if (!isBound) {
      // Set first, so a nested bind from addBinder or onBind returns at once.
      isBound = true
      controller.addBinder(this)
      onBind()
    }
    return this
  }

  fun unbind() {
    if (isBound) {
      isBound = false
      onUnbind()
    }
  }
}
