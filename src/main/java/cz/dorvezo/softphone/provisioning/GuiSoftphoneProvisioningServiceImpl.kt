/*
 * Serves a fixed provisioning state. It reports itself provisioned with an empty cloud id, and it
 * ignores change subscriptions, clearing, reprovisioning and provisioning results. The only real
 * data is the provisioning XML, which is read from a bundled app asset through the AssetService.
 * The test flags and the troubleshooting setting keep their defaults, false and null, because
 * nothing here assigns them.
 */
package cz.dorvezo.softphone.provisioning

import cz.dorvezo.ali.Log
import cz.dorvezo.ali.Xml
import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.support.service.AssetService
import cz.dorvezo.provisioning.ProvisioningCallback
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.Embryo
import cz.dorvezo.util.TroubleshootingSetting

open class GuiSoftphoneProvisioningServiceImpl : ApplicationServices.ServiceImpl(), ProvisioningService {
    private var isTestBuild = false
    private var isTestProvisioning = false
    private var troubleshootingSetting: TroubleshootingSetting? = null
    private val isProvisioned = true

    override fun isTestBuild(): Boolean = isTestBuild

    override fun isTestProvisioning(): Boolean = isTestProvisioning

    override fun getTroubleshootingSetting(): TroubleshootingSetting? = troubleshootingSetting

    override fun isProvisioned(): Boolean = isProvisioned

    /**
     * Nothing is cached, so every call reopens and reparses the asset.
     */
    override fun getProvisioningXml(): Xml? = findLocalProvisioning()

    override fun getCurrentCloudId(): String = ""

    /**
     * The handle returned is already disposed, so the callback is neither kept nor called.
     */
    override fun subscribeToProvisioningChanges(callback: ProvisioningCallback): Disposable =
        Disposable.disposed()

    override fun clearProvisioning() {}

    override fun reprovision() {}

    override fun onProvisioned(extProv: Xml?, globalExtProv: Xml?) {}

    // Reads the provisioning bundled in the app assets; null when it is missing.
    private fun findLocalProvisioning(): Xml? {
        // Only a failure to get the service or open the asset is logged and becomes null;
        // Result.map rethrows anything thrown by Xml.parse.
        return runCatching {
            Embryo.getService(AssetService::class.java)
                .open(PROVISIONING_FILE_NAME)
        }.onFailure {
            LOG.error("No local provisioning found : $it.")
        }.map { stream -> stream.use { Xml.parse(it) } }.getOrNull()
    }

    companion object {
        private val LOG: Log = Log(GuiSoftphoneProvisioningServiceImpl::class.java)

        /**
         * The class is open and this is protected, so subclasses can reuse the asset name.
         */
        @JvmStatic
        protected val PROVISIONING_FILE_NAME = "provisioning.xml"
    }
}
