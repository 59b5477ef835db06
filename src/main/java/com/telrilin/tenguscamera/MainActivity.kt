/*
 * Shows a bundled HTML page from the app's assets in a full-screen landscape WebView and connects
 * it to native UI. Page scripts can call showToast and setCloseText through the object registered
 * as "Android". Their prompt() calls are answered by a native dialog from MyWebChromeClient. Back
 * presses use closeText and exitTime to ask for a second press before the activity finishes, and
 * onDestroy releases the WebView.
 */
package com.telrilin.tenguscamera

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    class WebAppInterface(private val context: MainActivity) {
        @JavascriptInterface
        fun showToast(text: String) {
            context.toast(text)
        }

        @JavascriptInterface
        fun setCloseText(text: String) {
            // Replaces the message shown on the next first back press.
            context.closeText = text
        }
    }

    class MyWebChromeClient(val context: MainActivity) : WebChromeClient() {
        override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult?
        ): Boolean {
            // Inflated with no parent, so the layout is attached only through setView below.
            val dialogView = View.inflate(context, R.layout.prompt_dialog, null)
            val promptText: TextView = dialogView.findViewById(R.id.prompt_text)
            promptText.text = message
            val inputEditText: EditText = dialogView.findViewById(R.id.prompt_input)
            inputEditText.setText(defaultValue)
            AlertDialog.Builder(context).apply {
                setTitle("Prompt")
                setView(dialogView)
                setPositiveButton(android.R.string.ok) { _, _ ->
                    result?.confirm(inputEditText.text.toString())
                }
                setNegativeButton(android.R.string.cancel) { _, _ ->
                    result?.cancel()
                }
                // Dismissing the dialog with back or an outside touch also cancels, so the page's
                // prompt() is not left waiting.
                setOnCancelListener { result?.cancel() }
            }.create().show()
            // Returning true makes the page's prompt() wait until a button or dismissing the dialog
            // calls confirm or cancel on result.
            return true
        }
    }

    private var webView: WebView? = null
    /**
     * Default message for the first back press, which the page may replace through setCloseText.
     */
    private var closeText = "Touch again will close game\n!! Remember to save !!"
    /**
     * Time in milliseconds of the last press that showed the toast; starting at 0 makes the first
     * press always show it.
     */
    private var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
        )
        webView = WebView(this).apply {
            settings.apply {
                javaScriptEnabled = true
                allowUniversalAccessFromFileURLs = true
                domStorageEnabled = true
                allowFileAccess = true
                databaseEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                allowFileAccessFromFileURLs = true
                mediaPlaybackRequiresUserGesture = false
            }
            webChromeClient = MyWebChromeClient(this@MainActivity)
            loadUrl("file:///android_asset/www/index.html")
            // Exposes the interface to page scripts under the global name Android.
            addJavascriptInterface(WebAppInterface(this@MainActivity), "Android")
        }
        setContentView(webView)
    }

    // A second press within two seconds closes the activity
    override fun onBackPressed() {
        // Example: a press at 10000 ms shows the toast and sets exitTime, a press at 11500 ms is
        // 1500 ms later and finishes, but a press at 12500 ms would show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            toast(closeText)
            exitTime = System.currentTimeMillis()
        } else finish()
    }

    override fun onDestroy() {
        // Releases the WebView before the activity's own teardown.
        webView?.destroy()
        super.onDestroy()
    }

    fun toast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
