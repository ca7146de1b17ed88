/*
 * Registered binders stay in the list across a detach, so every attach binds each of them to this
 * view again. addBinder skips a binder already listed, so each is bound once per attach.
 */
package io.channel.plugin.android.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.BinderController
import io.channel.plugin.android.enumerate.BindingLifecycle

/**
 * A view built from a binding, which initBinding inflates into it at construction. It owns the
 * binders bound to it, releases them on detach as bindingLifecycle says and binds them again on attach.
 */
abstract class BaseView<B : ViewBinding> @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), BinderController {

  /**
   * Declared before binding so the list already exists if initBinding registers binders.
   * initBinding runs during BaseView's construction, before a subclass's own properties are
   * initialised, so an override must not read them.
   */
  private val binders = mutableListOf<Binder>()

  val binding: B = this.initBinding()

  open val bindingLifecycle: BindingLifecycle
    get() = BindingLifecycle.VIEW

  abstract fun initBinding(): B

  override fun addBinder(binder: Binder) {
    if (binder !in binders) binders.add(binder)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    binders.forEach { it.bind(this) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (bindingLifecycle == BindingLifecycle.VIEW) {
      binders.forEach { it.unbind() }
    }
  }
}
