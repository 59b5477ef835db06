/*
 * Robolectric tests that start MainActivity through its full lifecycle, then check the WebView
 * setup, the JavaScript bridge named "Android", the prompt dialog from the chrome client, the
 * double back-press exit and WebView teardown. JUnit makes a new instance for each test, so the
 * fields below give every test its own activity, WebView and bridge. The prompt helper feeds a
 * script prompt into the chrome client and then works the dialog it opens.
 */
package com.telrilin.tenguscamera

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * This expects the WebView to be the first child of the content view, so it must be set
     * directly as the content.
     */
    private val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    /**
     * Calling this bridge object directly runs the same methods that page scripts reach through
     * "Android".
     */
    private val page = shadowOf(webView).getJavascriptInterface("Android") as MainActivity.WebAppInterface

    @Test
    fun start() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        val flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
        assertEquals(flags, activity.window.decorView.systemUiVisibility and flags)
        val settings = webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.databaseEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.cacheMode)
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).lastLoadedUrl)
        // Opening the asset fails the test if the loaded page is missing from the packaged assets.
        activity.assets.open("www/index.html").close()
    }

    @Test
    fun pageShowsToast() {
        page.showToast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageSetsCloseText() {
        page.setCloseText("Bye")
        // The first back press shows the close text, so the text set above must replace the
        // default message.
        activity.onBackPressed()
        assertEquals("Bye", ShadowToast.getTextOfLatestToast())
    }

    private fun prompt(result: JsPromptResult, button: Int) {
        assertTrue(shadowOf(webView).webChromeClient!!.onJsPrompt(webView, null, "Name?", "Tengu", result))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Prompt", shadowOf(dialog).title)
        assertEquals("Name?", dialog.findViewById<TextView>(R.id.prompt_text).text.toString())
        val input = dialog.findViewById<EditText>(R.id.prompt_input)
        assertEquals("Tengu", input.text.toString())
        input.setText("Karasu")
        // Button 0 matches no dialog button, so getButton returns null and the dialog is
        // cancelled, which tests the dismiss path.
        dialog.getButton(button)?.performClick() ?: dialog.cancel()
        // Click and cancel handlers post to the main looper, so it must run idle before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun promptConfirmsOrCancels() {
        var answer: String? = null
        // On confirm, the callback gets the result, and stringResult holds the edited text
        // "Karasu" rather than the default.
        prompt(JsPromptResult { answer = (it as JsPromptResult).stringResult }, BUTTON_POSITIVE)
        assertEquals("Karasu", answer)
        for (button in listOf(BUTTON_NEGATIVE, 0)) {
            val cancelled = JsPromptResult {}
            prompt(cancelled, button)
            assertTrue(shadowOf(cancelled).wasCancelled())
        }
    }

    @Test
    fun secondBackWithinTwoSecondsCloses() {
        activity.onBackPressed()
        assertEquals("Touch again will close game\n!! Remember to save !!", ShadowToast.getTextOfLatestToast())
        // The wait is longer than the two-second window, so the next press shows a second toast
        // instead of closing. The third press comes within the window and finishes the activity.
        Thread.sleep(2100)
        activity.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun destroyDestroysWebView() {
        controller.destroy()
        // Destroying through the controller runs onDestroy, which must destroy the WebView.
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
