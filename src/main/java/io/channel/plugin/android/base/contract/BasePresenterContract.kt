/*
 * The teardown call every presenter has; BasePresenter implements it.
 */
package io.channel.plugin.android.base.contract

interface BasePresenterContract {
  /**
   * Stops the presenter's work; call it when its view goes away.
   */
  fun release()
}
