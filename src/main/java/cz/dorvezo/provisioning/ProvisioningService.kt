/*
 * The contract for provisioning state. It covers test-build checks, the provisioning XML, the
 * cloud id and troubleshooting setting, subscription to changes, and clearing, redoing or
 * completing provisioning.
 */
package cz.dorvezo.provisioning

import cz.dorvezo.ali.Xml
import cz.dorvezo.commons.Disposable
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.util.TroubleshootingSetting

interface ProvisioningService : ApplicationServices.Service {
    fun isTestBuild(): Boolean
    fun isTestProvisioning(): Boolean
    fun getTroubleshootingSetting(): TroubleshootingSetting?
    fun isProvisioned(): Boolean
    fun getProvisioningXml(): Xml?
    fun getCurrentCloudId(): String
    /**
     * The returned Disposable ends the subscription.
     */
    fun subscribeToProvisioningChanges(callback: ProvisioningCallback): Disposable
    fun clearProvisioning()
    fun reprovision()
    fun onProvisioned(extProv: Xml?, globalExtProv: Xml?)
}
