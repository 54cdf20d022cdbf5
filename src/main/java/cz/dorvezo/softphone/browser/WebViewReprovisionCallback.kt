package cz.dorvezo.softphone.browser

import cz.dorvezo.provisioning.ProvisioningCallback

internal class WebViewReprovisionCallback(
        private val onGetNewBaseUrl: () -> String,
        private val webViewOwner: WebViewOwner,
) : ProvisioningCallback {
    /**
     * When the provisioning is done successfully, we check if the new
     * WebView base URL is different from the one before provisioning. If so, we replace
     * our current url with the new URL and reload it.
     */
    override fun onProvisioningSuccess() {
        val newUrl = onGetNewBaseUrl()
        // Reload only when the base URL actually changed, so a reprovisioning that leaves the URL
        // as it was keeps the current page and its navigation state.
        if (webViewOwner.baseUrl != newUrl) {
            WebViewOwner.LOG.info("Browser Tab reload due to reprovisioning success")
            webViewOwner.baseUrl = newUrl
            // The stored base URL is assigned first, so this load uses the new value.
            webViewOwner.loadUrl(webViewOwner.baseUrl)
        }
    }

}
