/*
 * Declares no members of its own; it only extends the service interface.
 */
package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

interface ActivityRouterService : ApplicationServices.Service
