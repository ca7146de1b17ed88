package com.dordavel.channel.plugin.android.model.repo

import io.channel.plugin.android.model.api.Manager

/**
 * An API response. update() runs when it arrives, before the caller gets it, to fill the stores.
 */
abstract class BaseRepo {
  open fun update() {}
}

data class ManagersRepo(val managers: List<Manager> = emptyList()) : BaseRepo()
