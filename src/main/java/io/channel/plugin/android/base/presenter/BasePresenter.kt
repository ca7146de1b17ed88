/*
 * Joins BinderController's binder registry with BasePresenterContract's release(), so one call
 * ends both the coroutines and the binder subscriptions.
 */
package io.channel.plugin.android.base.presenter

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.BinderController
import io.channel.plugin.android.base.contract.BasePresenterContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A presenter with a main-thread coroutine scope and the binders it owns; release() cancels and
 * unbinds them all.
 */
open class BasePresenter : BinderController, BasePresenterContract {

  /**
   * SupervisorJob keeps a failing coroutine from cancelling its siblings; after release() cancels
   * the scope, anything launched in it is cancelled at once.
   */
  protected val presenterScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /**
   * CopyOnWriteArrayList lets binders be added while release() walks the list.
   */
  private val binders = CopyOnWriteArrayList<Binder>()

  override fun addBinder(binder: Binder) {
    binders.add(binder)
  }

  override fun release() {
    presenterScope.cancel()
    binders.forEach { it.unbind() }
    binders.clear()
  }
}
