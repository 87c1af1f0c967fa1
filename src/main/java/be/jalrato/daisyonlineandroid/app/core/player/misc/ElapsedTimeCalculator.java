/*
 * Computes the playback time elapsed in the whole book, in seconds. It adds the start time of the
 * current navigation element, the book's relative playback time and the offset inside the current
 * clip.
 */
package be.jalrato.daisyonlineandroid.app.core.player.misc;

import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.ParseTime;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class ElapsedTimeCalculator {

    public static Single<Double> calculateElapsedTime(ParseInfo parseInfo, AsyncDaisyBook book, long position) {
        if (parseInfo != null) {
            return book.getCurrentNode()
                    .observeOn(Schedulers.single())
                    .map(node -> {
                        // Position and clipBegin are treated as milliseconds, so a position of
                        // 12500 with clipBegin 10000 gives 2500 and adds 2.5 seconds.
                        long localPosition = position - node.getClipBegin();

                        // An empty parse-time list, or an index outside it, yields 0 instead of
                        // throwing.
                        if (parseInfo.getParseTimes().size() > 0
                                && book.getCurrentNavigationElementIndex() > -1
                                && book.getCurrentNavigationElementIndex() < parseInfo.getParseTimes().size()) {
                            return ((ParseTime) parseInfo.getParseTimes().get(book.getCurrentNavigationElementIndex()))
                                    .getStartTime() + book.getCurrentRelativePlayBackTime() + (localPosition / 1000.0);
                        }

                        return 0D;
                    });
        } else {
            return Single.just(0D);
        }
    }
}
