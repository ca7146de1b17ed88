// Stand-in for the chat plugin's REST API client and its server: it answers from its own directory
// of managers, which the host (or a test) fills.
package com.dordavel.channel.plugin.android.global

import com.dordavel.channel.plugin.android.model.repo.ManagersRepo
import com.dordavel.channel.plugin.android.network.ApiRequest
import io.channel.plugin.android.model.api.Manager
import rx.Observable
import java.util.concurrent.ConcurrentHashMap

object Api {
  /** The stand-in server's managers, by id. */
  @JvmField
  val managers = ConcurrentHashMap<String, Manager>()

  /** The managers with these ids that the server knows, each once. */
  @JvmStatic
  fun getManagers(managerIds: List<String>): ApiRequest<ManagersRepo> =
    ApiRequest(Observable.fromCallable { ManagersRepo(managerIds.distinct().mapNotNull { managers[it] }) })
}
