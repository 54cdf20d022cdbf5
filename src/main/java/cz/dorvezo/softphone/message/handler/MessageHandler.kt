/*
 * An application service type that declares no members of its own.
 */
package cz.dorvezo.softphone.message.handler

import cz.dorvezo.startup.ApplicationServices

class MessageHandler : ApplicationServices.Service
