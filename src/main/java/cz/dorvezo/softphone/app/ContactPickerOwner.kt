package cz.dorvezo.softphone.app

/** Lets the user pick a contact; [pickContact] hands over its phone number, null when cancelled. */
fun interface ContactPicker {
    /**
     * The picker hands back the picked number, or null when cancelled.
     */
    fun pickContact(onPicked: (String?) -> Unit)
}

interface ContactPickerOwner {
    val contactPicker: ContactPicker
}
