/*
 * Wraps a WebView to run reader scripts inside the loaded page: highlighting the text node being
 * read, applying layout and font settings, and finding the elements under a point. Scripts that
 * change the page go through a queue that holds each one until the page reports readiness through
 * notifyReady, and reset closes that gate again. Queries with a result callback skip the queue and
 * run at once. The handler remembers the current highlight and the CSS settings string, so it can
 * undo and redraw the highlight whenever preferences change, and dispose stops the queue.
 */
package be.jalrato.daisyonlineandroid.app.ui.helper;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import be.jalrato.daisyonlineandroid.daisyparser.Node;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class JavascriptHandler implements Disposable {

  private final WebView view;
  private final PublishSubject<String> source = PublishSubject.create();
  /**
   * Holds the latest readiness state; as a BehaviorSubject it replays its current value to each
   * new waiter, so while it is true, queued scripts pass straight through.
   */
  private final BehaviorSubject<Boolean> valve = BehaviorSubject.create();
  private final Disposable subscription;
  private Node highlight;
  private String mHighlightForegroundColour = "blue",
      mHighlightBackgroundColour = "yellow";

  private String userSettings;
  private boolean isReady = false;

  public JavascriptHandler(WebView view) {
    this.view = view;
    this.view.getSettings().setJavaScriptEnabled(true);

    // Queued scripts are held back until the page has signalled it is ready.
    this.subscription = source.delay(suggestion -> valve.filter(ready -> ready))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(script -> exec(script, null), throwable -> {
        });
  }

  public void notifyReady() {
    // reset closes the valve but does not clear this flag.
    isReady = true;
    valve.onNext(true);
  }

  public void reset() {
    valve.onNext(false);
  }

  public void highlight(Node highlight) {
    // Nodes are compared by reference, so passing the same node again sends nothing; a different
    // node's script first removes the old highlight, and removeHighlightScript yields an empty
    // string when there is none.
    if (this.highlight != highlight) {
      exec(String.format("%shighlight('%s', '%s', '" + mHighlightForegroundColour + "','" + mHighlightBackgroundColour + "');",
          removeHighlightScript(),
          highlight.getTextReference(),
          highlight.getNextTextReference()));
      this.highlight = highlight;
    }
  }

  public void getElementsIds(float x, float y, ValueCallback<String> callback) {
    // This goes straight to the WebView, so it runs even while the valve is closed; with x = 10.5
    // and y = 20 the script is getElementIDAtPoint('10.5', '20.0');.
    exec(String.format("getElementIDAtPoint('%s', '%s');", x, y), callback);
  }

  public void setUserPreferences(int fontSize, String fontFamily, String fontFaceURL,
      String highlightBackgroundColour, String highlightForegroundColour,
      String backgroundColour, String textColour, float lineHeight) {
    // Zero or negative sizes and empty strings add nothing; for example fontSize 18 and lineHeight
    // 1.5 with the strings empty yield ;font-size:18px !important;line-height:1.5 !important;.
    StringBuilder sb = new StringBuilder(";");
    if (fontSize > 0) {
      sb.append("font-size:").append(fontSize).append("px !important;");
    }

    if (!TextUtils.isEmpty(fontFamily)) {
      sb.append("font-family:").append(fontFamily).append(" !important;");
    }

    if (!TextUtils.isEmpty(backgroundColour)) {
      sb.append("background:").append(backgroundColour)
          .append(" !important;background-color:")
          .append(backgroundColour).append(" !important;");
    }

    if (!TextUtils.isEmpty(textColour)) {
      sb.append("color:").append(textColour).append(" !important;");
    }

    if (lineHeight > 0) {
      sb.append("line-height:").append(lineHeight).append(" !important;");
    }

    this.mHighlightForegroundColour = highlightForegroundColour;
    this.mHighlightBackgroundColour = highlightBackgroundColour;

    String injectFontFaceString = String.format("injectFontFace('%s','%s')", fontFamily,
        fontFaceURL);
    // userSettings is stored before removeHighlightScript runs, so the removal script already
    // carries the new settings.
    userSettings = sb.toString();

    if (this.highlight != null) {
      String removeHighlightScript = removeHighlightScript();
      exec(removeHighlightScript);
    }

    exec(String.format("setDocLayout('%s');", userSettings) + injectFontFaceString);

    // Clearing highlight first gets past the same-node check in highlight, so the old node is
    // drawn again with the new colours.
    Node tmp = highlight;
    if (tmp != null) {
      highlight = null;

      highlight(tmp);
    }
  }

  @Override public void dispose() {
    subscription.dispose();
  }

  @Override public boolean isDisposed() {
    return subscription.isDisposed();
  }

  public boolean isReady() {
    return isReady;
  }

  private String removeHighlightScript() {
    // The removal script carries both text references of the current highlight and the settings
    // string.
    if (highlight != null) {
      return String.format("removeHighlight('%s', '%s', '%s');",
          highlight.getTextReference(),
          highlight.getNextTextReference(),
          userSettings);
    }

    return "";
  }

  private  void saveDefaults() {
    String savePreferencesScript = String.format(
        "splitDocumentAndSaveLayoutAndSetDocLayout('%s','%d')", "", -1);
    exec(savePreferencesScript, null);
  }

  private void exec(String websiteSpecificScript) {
    // Queued through the subject, so the script waits for readiness and runs on the main thread.
    source.onNext(websiteSpecificScript);
  }

  private void exec(String websiteSpecificScript, ValueCallback<String> callback) {
    view.evaluateJavascript(websiteSpecificScript, callback);
  }
}
