/*
 * Brings startup up to Ready, then checks which instances Embryo serves. The three notification
 * interfaces must resolve to one shared object, and so must the call activity lifecycle service
 * and its notifier. The provisioning service must be the GUI softphone implementation.
 */
package cz.dorvezo.softphone.app

import android.content.ComponentName
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.softphone.call.CallActivityLifecycleService
import cz.dorvezo.softphone.call.CallActivityLifecycleServiceNotifier
import cz.dorvezo.softphone.chime.notification.ChimeNotificationService
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.softphone.provisioning.GuiSoftphoneProvisioningServiceImpl
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupLifecycle
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuiSoftphoneServiceRegistrarTest {
    @Test
    fun readyAppServesRegisteredInstancesWithSharedOnesShared() {
        val app = RuntimeEnvironment.getApplication()
        // Services are only looked up after this upgrade; the component name ties the request to
        // this test class.
        Embryo.getStartupHandler().requireLifecycleUpgrade(StartupLifecycle.State.Ready, ComponentName(app, javaClass))

        // This instance is the reference object that the other notification interfaces are
        // compared against.
        val notifications = Embryo.getService(SoftphoneNotificationService::class.java)
        assertSame(notifications, Embryo.getService(ChimeNotificationService::class.java))
        assertSame(notifications, Embryo.getService(GuiNotificationService::class.java))
        assertSame(
            Embryo.getService(CallActivityLifecycleService::class.java),
            Embryo.getService(CallActivityLifecycleServiceNotifier::class.java)
        )
        assertTrue(Embryo.getService(ProvisioningService::class.java) is GuiSoftphoneProvisioningServiceImpl)
    }
}
