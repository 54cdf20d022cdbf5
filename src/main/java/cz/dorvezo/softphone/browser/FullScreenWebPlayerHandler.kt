package cz.dorvezo.softphone.browser

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebChromeClient.CustomViewCallback
import androidx.fragment.app.FragmentActivity
import cz.dorvezo.widget.DorvezoWebView

/** Shows the page's full-screen view (a video) over the whole window in place of the web view. */
class FullScreenWebPlayerHandler(private val webView: DorvezoWebView, private val activity: FragmentActivity) {
    private var customView: View? = null
    private var callback: CustomViewCallback? = null

    fun show(view: View, callback: CustomViewCallback) {
        // A second show first removes the earlier view and tells its callback.
        hide()
        customView = view
        this.callback = callback
        (activity.window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // INVISIBLE keeps the web view laid out, so it comes back at its size.
        webView.visibility = View.INVISIBLE
    }

    fun hide() {
        // When not in full screen this does nothing, so hide may be called freely.
        val view = customView ?: return
        (activity.window.decorView as ViewGroup).removeView(view)
        customView = null
        webView.visibility = View.VISIBLE
        // Called after the view is removed, so the page leaves full screen.
        callback?.onCustomViewHidden()
    }

    /** Leaves full screen when the tab is left. */
    fun onPaused() = hide()
}
