package cz.dorvezo.util

import android.content.Intent
import android.net.Uri

/** Lets the user pick files with the chooser [intent] starts; [onChosen] gets them, null when cancelled. */
fun interface FileChooser {
    fun choose(intent: Intent, onChosen: (Array<Uri>?) -> Unit)
}

interface FileChooserOwner {
    /**
     * Null means there is no chooser; callers check before use.
     */
    val fileChooser: FileChooser?
}
