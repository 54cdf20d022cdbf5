/*
 * An application service that declares no members of its own.
 */
package cz.dorvezo.font

import cz.dorvezo.startup.ApplicationServices

class FontService : ApplicationServices.Service
