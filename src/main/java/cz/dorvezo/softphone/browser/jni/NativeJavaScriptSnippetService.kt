package cz.dorvezo.softphone.browser.jni

import cz.dorvezo.softphone.browser.data.WebTabUseCase

/**
 * The "http" prefix covers https too. For example, a use case named X injects
 * window.dorvezoWebTab='X'.
 */
object NativeJavaScriptSnippetService {
    /** A script telling a web page at [url] which web tab shows it; none for other pages. */
    fun getJavaScriptForInjection(url: String, useCase: WebTabUseCase): String? =
        if (url.startsWith("http")) "window.dorvezoWebTab='${useCase.name}'" else null
}
