/*
 * Pairs a piece of content with the asynchronous DAISY book parsed for it, held as the readable's
 * source.
 */
package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;

public class DaisyReadable extends Readable<AsyncDaisyBook> {

    public DaisyReadable(Content content, AsyncDaisyBook source) {
        super(content, source);
    }
}
