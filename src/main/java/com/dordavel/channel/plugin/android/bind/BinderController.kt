/*
 * Receives every Binder at the moment bind starts it.
 */
package com.dordavel.channel.plugin.android.bind

/**
 * The owner of binders (a view or a presenter); it unbinds them when it is released.
 */
interface BinderController {
  fun addBinder(binder: Binder)
}
