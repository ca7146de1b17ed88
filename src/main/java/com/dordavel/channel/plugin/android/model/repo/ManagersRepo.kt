/*
 * A response listing managers, empty by default, with no update of its own.
 */
package com.dordavel.channel.plugin.android.model.repo

import io.channel.plugin.android.model.api.Manager

data class ManagersRepo(val managers: List<Manager> = emptyList()) : BaseRepo()
