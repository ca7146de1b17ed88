/*
 * Pairs a reaction with one manager whose id that reaction lists.
 */
package io.channel.plugin.android.feature.chat.dialog

import com.dordavel.channel.plugin.android.model.rest.Reaction

import io.channel.plugin.android.model.api.Manager

internal data class ReactionManager(val reaction: Reaction, val manager: Manager)
