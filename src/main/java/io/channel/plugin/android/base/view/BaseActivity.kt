/*
 * Sets up an activity whose views come from a view binding: onCreate builds the binding, makes its
 * root the content view, then calls onActivityCreate, so that method can already use binding and
 * its views.
 */
package io.channel.plugin.android.base.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * An activity whose content is a binding. The binding is made by its class's static
 * inflate(LayoutInflater) unless initBinding is overridden; onActivityCreate returning false finishes.
 */
abstract class BaseActivity<B : ViewBinding> : Activity() {

  protected lateinit var binding: B
    private set

  abstract fun onActivityCreate(savedInstanceState: Bundle?): Boolean

  @Suppress("UNCHECKED_CAST")
  open fun initBinding(): B {
    // The default reads B from the generic superclass, so the runtime class must extend
    // BaseActivity directly with a concrete binding class; otherwise override initBinding.
    val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
    return bindingClass.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as B
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = initBinding()
    setContentView(binding.root)
    if (!onActivityCreate(savedInstanceState)) finish()
  }
}
