/*
 * A functional interface, so a lambda can be passed to subscribeToProvisioningChanges.
 */
package cz.dorvezo.provisioning

fun interface ProvisioningCallback {
    fun onProvisioningSuccess()
}
