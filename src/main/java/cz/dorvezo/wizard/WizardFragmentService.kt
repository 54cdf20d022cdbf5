/*
 * A marker service type, registered and fetched like any other Service.
 */
package cz.dorvezo.wizard

import cz.dorvezo.startup.ApplicationServices

interface WizardFragmentService : ApplicationServices.Service
