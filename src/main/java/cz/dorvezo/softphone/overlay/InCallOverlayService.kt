/*
 * An application service type that declares no members here.
 */
package cz.dorvezo.softphone.overlay

import cz.dorvezo.startup.ApplicationServices

class InCallOverlayService : ApplicationServices.Service
