/*
 * Runs reader content in a WebView whose text-selection action modes outside code can watch and
 * partly take over. init turns on JavaScript and DOM storage and stops scripts from opening
 * windows. It also lets media play without a gesture, lowers the minimum font sizes and hides the
 * scrollbars. Each action mode gets a wrapper holding the two lambda properties as they were when
 * the mode started. Changing a property later does not affect a mode that is already running.
 */
package app.reader

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.telnetro.readingsystem.base.TelnetroReaderFramework

// Content WebView with reader-friendly settings.
// Both startActionMode overloads are routed through one wrapper.
internal class ContentWebView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : WebView(context, attrs, defStyleAttr) {
    /**
     * Runs after the wrapped callback has prepared the menu and receives the mode type, so the
     * menu can be changed for each type of mode.
     */
    var onPrepareActionModeCallback: ((ActionMode, Int) -> Unit)? = null
    /**
     * Gets the first look at a clicked item; returning true keeps the click from reaching the
     * wrapped callback.
     */
    var onActionItemClickedCallback: ((ActionMode, MenuItem) -> Boolean)? = null

    constructor(context: Context) : this(context, null, 0)

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.mediaPlaybackRequiresUserGesture = false
        // Minimum sizes of 1 let publication CSS set very small text without the WebView enlarging
        // it. A textZoom of 100 keeps the system font scale from resizing the content.
        settings.minimumFontSize = 1
        settings.minimumLogicalFontSize = 1
        settings.textZoom = 100
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // This WebView setting is static, so the framework's debug flag applies to every WebView
        // in the process.
        setWebContentsDebuggingEnabled(TelnetroReaderFramework.debugEnabled)
    }

    /**
     * The single-argument overload always starts a primary mode, and its wrapper records
     * TYPE_PRIMARY as the type.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode =
        super.startActionMode(ActionModeCallbackWrapper(callback, onPrepareActionModeCallback, onActionItemClickedCallback, type = ActionMode.TYPE_PRIMARY), ActionMode.TYPE_PRIMARY)

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode =
        super.startActionMode(ActionModeCallbackWrapper(callback, onPrepareActionModeCallback, onActionItemClickedCallback, type = type), type)

    class ActionModeCallbackWrapper(private val callback: ActionMode.Callback?, private val onPrepareActionMode: ((ActionMode, Int) -> Unit)?, private val onActionItemClicked: ((ActionMode, MenuItem) -> Boolean)?, private val type: Int) : ActionMode.Callback2() {
        // With no wrapped callback this returns true, so the mode is still created.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = callback?.onCreateActionMode(mode, menu) ?: true

        // The wrapped callback's return value is ignored. A non-null mode always reports the menu
        // as updated; a null mode reports false and runs neither callback.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            val safeMode = mode ?: return false
            callback?.onPrepareActionMode(safeMode, menu)
            onPrepareActionMode?.invoke(safeMode, type)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            // When the mode or the item is null, only the wrapped callback sees the click and the
            // lambda is skipped. The result is false if there is no wrapped callback.
            val safeMode = mode ?: return callback?.onActionItemClicked(null, item) ?: false
            val safeItem = item ?: return callback?.onActionItemClicked(safeMode, null) ?: false
            // The || short-circuits: the lambda is tried first, and the wrapped callback only runs
            // if the lambda is absent or returns false.
            return onActionItemClicked?.invoke(safeMode, safeItem) == true || callback?.onActionItemClicked(safeMode, safeItem) == true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            callback?.onDestroyActionMode(mode)
        }

        // Only a wrapped Callback2 can supply the content rect; otherwise outRect is left as it
        // was passed in.
        override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
            (callback as? ActionMode.Callback2)?.onGetContentRect(mode, view, outRect)
        }
    }
}
