/*
 * An application service that declares no members of its own.
 */
package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

class DeeplinkDispatcherService : ApplicationServices.Service
