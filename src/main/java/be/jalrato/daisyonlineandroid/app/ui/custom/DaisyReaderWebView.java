/*
 * WebView subtype that adds no behavior. Each constructor passes its arguments straight to the
 * matching WebView constructor.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DaisyReaderWebView extends WebView {
    public DaisyReaderWebView(Context context) {
        super(context);
    }

    public DaisyReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaisyReaderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * On Android this WebView constructor, the one taking defStyleRes, exists only from API 21.
     */
    public DaisyReaderWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The privateBrowsing flag is passed through as given; the other constructors leave it to
     * WebView's own default.
     */
    public DaisyReaderWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
}
