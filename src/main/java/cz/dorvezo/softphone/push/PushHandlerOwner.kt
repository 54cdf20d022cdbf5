/*
 * An application service type; its class body declares nothing.
 */
package cz.dorvezo.softphone.push

import cz.dorvezo.startup.ApplicationServices

class PushHandlerOwner : ApplicationServices.Service
