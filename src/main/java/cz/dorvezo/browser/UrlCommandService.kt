package cz.dorvezo.browser

import android.net.Uri

object UrlCommandService {
    /** A page of the web tab that a command asks for: [path] below the base URL, with [parameters]. */
    class URLCommand(private val path: String, private val parameters: Map<String, String> = emptyMap()) {
        fun mergeWithBaseline(baseline: Uri): Uri = baseline.buildUpon().apply {
            // Empty segments from doubled or edge slashes are dropped; appendPath encodes each
            // segment.
            path.split('/').filter { it.isNotEmpty() }.forEach { appendPath(it) }
            parameters.forEach { (name, value) -> appendQueryParameter(name, value) }
        }.build()
    }
}
