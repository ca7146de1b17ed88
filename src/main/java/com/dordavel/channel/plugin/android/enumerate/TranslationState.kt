package com.dordavel.channel.plugin.android.enumerate

/**
 * ORIGIN shows the original text; TRANSLATED shows the translation.
 */
enum class TranslationState { ORIGIN, TRANSLATED }
