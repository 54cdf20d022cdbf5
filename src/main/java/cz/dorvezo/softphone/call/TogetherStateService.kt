/*
 * Registered as an application service; the class declares no members.
 */
package cz.dorvezo.softphone.call

import cz.dorvezo.startup.ApplicationServices

class TogetherStateService : ApplicationServices.Service
