/*
 * An application service that declares no members of its own.
 */
package cz.dorvezo.notification

import cz.dorvezo.startup.ApplicationServices

class NotificationsChannelsService : ApplicationServices.Service
