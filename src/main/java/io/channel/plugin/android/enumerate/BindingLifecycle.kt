package io.channel.plugin.android.enumerate

/**
 * When a view's binders are released: VIEW releases them when the view is detached.
 */
enum class BindingLifecycle { VIEW }
