/*
 * Shows HTML fetched from a URL in a web view, with a focusable overlay view that stands in for it
 * for accessibility and takes the clicks. Each load call cancels whatever is pending, fetches the
 * page, injects colours matching the current night mode and loads the result. On failure it shows
 * the no-internet string and retries the same URL every 5 seconds until a fetch succeeds or
 * another load or dispose cancels it.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BannerWebView extends FrameLayout {

	private WebView webView;
	private View view;
	/**
	 * Holds the pending fetch or retry timer, or null once it has finished or been cancelled
	 * through dispose.
	 */
	private Disposable disposable;

	public BannerWebView(Context context) {
		super(context);
		init();
	}

	public BannerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BannerWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	public BannerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		/*inflate layout*/
		LayoutInflater.from(this.getContext()).inflate(R.layout.view_banner_webview, this, true);

		/*find views*/
		webView = findViewById(R.id.web_view);

		// The overlay view takes focus and clicks, so it reports itself to accessibility and
		// borrows the web view's content in the delegate below.
		view = findViewById(R.id.view);
		view.setFocusable(true);
		view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		view.setAccessibilityDelegate(new View.AccessibilityDelegate() {});
		ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				// Copies the web view's node info onto the overlay's node, then adds a click
				// action labelled with the navigate string.
				ViewCompat.onInitializeAccessibilityNodeInfo(webView, info);
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
						AccessibilityNodeInfoCompat.ACTION_CLICK,
						host.getContext().getString(R.string.navigate)));
			}

			@Override
			public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
				return webView.dispatchPopulateAccessibilityEvent(event);
			}

			@Override
			public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
				super.onInitializeAccessibilityEvent(host, event);
				webView.onInitializeAccessibilityEvent(event);
			}

			@Override
			public boolean performAccessibilityAction(@NonNull View host, int action, Bundle args) {
				// Every action, including the click action added above, is sent to the web view
				// rather than handled by the overlay.
				return webView.performAccessibilityAction(action, args);
			}
		});
	}

	private void dispose() {
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
	}

	public void load(String url, OnClickListener onClickListener) {
		dispose();

		disposable = NetworkUtil.get(url)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(s -> {
							// Night mode is read when the response arrives, not when load was
							// called.
							boolean isDarkMode = (getResources().getConfiguration().uiMode
												  & Configuration.UI_MODE_NIGHT_MASK)
													 == Configuration.UI_MODE_NIGHT_YES;
							String styledHtml = applyDarkModeStyle(s, isDarkMode);
							webView.loadDataWithBaseURL(null, styledHtml, "text/html", "utf-8", null);
							dispose();
						},
						throwable -> {
							webView.loadDataWithBaseURL(null, getContext().getString(R.string.error_no_internet), "text/html", "utf-8", null);
							dispose();

							// Disposing first cancels the failed subscription; the field then
							// holds the timer, so a later load or dispose also cancels the pending
							// retry.
							disposable = Observable.timer(5000L, TimeUnit.MILLISECONDS)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(aLong -> {
										dispose();
										load(url, onClickListener);
									});
						});

		// The listener is set right away, before the fetch completes, and each load call replaces
		// it.
		view.setOnClickListener(onClickListener);
	}

	private String applyDarkModeStyle(String html, boolean isDarkMode) {
		String backgroundColor = isDarkMode ? "#000000" : "#FFFFFF";
		String textColor       = isDarkMode ? "#FFFFFF" : "#000000";

		String styleTag = "<style>body { background-color: " + backgroundColor + "; color: " + textColor + "; }</style>";

		// If a head tag exists, the style goes in front of its closing tag; otherwise the fragment
		// is wrapped, so "<p>Hi</p>" becomes a full html document with the style in head and the
		// fragment in body.
		if (html.contains("<head>")) {
			html = html.replace("</head>", styleTag + "</head>");
		} else {
			html = "<html><head>" + styleTag + "</head><body>" + html + "</body></html>";
		}

		return html;
	}
}
