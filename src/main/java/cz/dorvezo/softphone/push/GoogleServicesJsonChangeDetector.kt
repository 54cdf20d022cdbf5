/*
 * Registered as an application service; the class itself has no members.
 */
package cz.dorvezo.softphone.push

import cz.dorvezo.startup.ApplicationServices

class GoogleServicesJsonChangeDetector : ApplicationServices.Service
