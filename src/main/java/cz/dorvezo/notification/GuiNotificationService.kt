/*
 * Extends the service interface and adds no members of its own.
 */
package cz.dorvezo.notification

import cz.dorvezo.startup.ApplicationServices

interface GuiNotificationService : ApplicationServices.Service
