/*
 * Checks that ProvisioningService parses the provisioning XML bundled in the app's assets: the
 * root tag is provisioning, and the first account element has the id default. It then swaps the
 * SDK's context for one whose AssetManager is empty and expects null instead of an exception.
 */
package cz.dorvezo.softphone.provisioning

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.res.AssetManager
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GuiSoftphoneProvisioningServiceImplTest {
    @Test
    fun readsTheBundledProvisioningAndNullWhenItIsMissing() {
        val app = RuntimeEnvironment.getApplication()
        // Services are only handed out once the startup level has been raised.
        Embryo.getStartupHandler().requireLifecycleUpgrade(StartupLifecycle.State.Ready, ComponentName(app, javaClass))
        val provisioning = Embryo.getService(ProvisioningService::class.java)

        val xml = provisioning.getProvisioningXml()!!
        assertEquals("provisioning", xml.root.tagName)
        // item() returns a Node, so it is cast to Element to read the attribute.
        assertEquals("default", (xml.root.getElementsByTagName("account").item(0) as org.w3c.dom.Element).getAttribute("id"))

        // A process whose assets hold no provisioning file.
        val noAssets = ReflectionHelpers.callConstructor(AssetManager::class.java)
        // Overwrites the static sContext field of SDKServices through reflection. The wrapper
        // passes everything to app except getAssets, which returns the empty AssetManager.
        ReflectionHelpers.setStaticField(SDKServices::class.java, "sContext", object : ContextWrapper(app) {
            override fun getAssets() = noAssets
        })
        assertNull(provisioning.getProvisioningXml())
    }
}
