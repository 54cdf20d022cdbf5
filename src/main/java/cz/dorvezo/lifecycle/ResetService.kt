/*
 * An application service that declares no members of its own.
 */
package cz.dorvezo.lifecycle

import cz.dorvezo.startup.ApplicationServices

class ResetService : ApplicationServices.Service
