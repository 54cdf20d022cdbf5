/*
 * A notification service type with no methods, implemented by CommonNotificationServiceImpl.
 */
package cz.dorvezo.softphone.chime.notification

import cz.dorvezo.startup.ApplicationServices

interface ChimeNotificationService : ApplicationServices.Service
