/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.push

import cz.dorvezo.startup.ApplicationServices

interface PushService : ApplicationServices.Service
