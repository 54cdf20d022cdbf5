/*
 * A service interface with no methods, resolvable through ApplicationServices.
 */
package cz.dorvezo.softphone.push

import cz.dorvezo.startup.ApplicationServices

interface PushTokenChangeNotifier : ApplicationServices.Service
