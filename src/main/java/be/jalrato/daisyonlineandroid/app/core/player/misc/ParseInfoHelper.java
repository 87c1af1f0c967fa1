/*
 * Supplies a book's parse info, preferring the value cached on the content. Otherwise it fetches
 * the value from the book and stores it back on the content for later calls.
 */
package be.jalrato.daisyonlineandroid.app.core.player.misc;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;

import io.reactivex.Maybe;

public class ParseInfoHelper {

    public static Maybe<ParseInfo> getParseInfo(AsyncDaisyBook book, Content content) {
        return Maybe.create(emitter -> {
            ParseInfo parseInfo = content.getParseInfo();
            if (parseInfo == null) {
                parseInfo = book.getBookParseInfo();
                content.setParseInfo(parseInfo);
            }

            if (CommonUtil.notNull(parseInfo)) {
                emitter.onSuccess(parseInfo);
            }
            // When no parse info exists, the Maybe completes empty; after onSuccess, this
            // onComplete has no effect.
            emitter.onComplete();
        });
    }
}
