/*
 * Base for every response type. update does nothing unless a subclass overrides it.
 */
package com.dordavel.channel.plugin.android.model.repo

/**
 * An API response. update() runs when it arrives, before the caller gets it, to fill the stores.
 */
abstract class BaseRepo {
  open fun update() {}
}
