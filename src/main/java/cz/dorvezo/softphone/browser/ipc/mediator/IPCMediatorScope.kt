/*
 * Bundles what IPCMediatorImpl answers the page with: the token and use case for "hello", the
 * capabilities for other message types and the badge for "badge". The Builder copies the immutable
 * scope on each call.
 */
package cz.dorvezo.softphone.browser.ipc.mediator

import android.content.Context
import cz.dorvezo.libsoftphone.badge.BadgeAddress
import cz.dorvezo.softphone.browser.ipc.capability.IPCCapability
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase

data class IPCMediatorScope(
    val context: Context,
    val webViewToken: String = "",
    val managerUsecase: ManagerUsecase? = null,
    val capabilities: List<IPCCapability> = emptyList(),
    val badgeAddress: BadgeAddress? = null
) {
    class Builder(context: Context) {
        private var scope = IPCMediatorScope(context)

        fun withWebViewToken(token: String) = apply { scope = scope.copy(webViewToken = token) }
        fun withManagerUsecase(usecase: ManagerUsecase) = apply { scope = scope.copy(managerUsecase = usecase) }
        /**
         * Order matters: the mediator hands a type to the first added capability that lists it.
         */
        fun withIPCCapability(capability: IPCCapability) =
            apply { scope = scope.copy(capabilities = scope.capabilities + capability) }
        fun withBadgeAddress(address: BadgeAddress) = apply { scope = scope.copy(badgeAddress = address) }
        fun build() = scope
    }
}
