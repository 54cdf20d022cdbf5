/*
 * The softphone's WizardFragmentService; it declares no members of its own.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.wizard.WizardFragmentService

class SoftphoneWizardFragmentService : WizardFragmentService
