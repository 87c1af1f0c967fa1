/*
 * Immutable pairing of a content item with a source whose type each subclass fixes through T.
 */
package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public abstract class Readable<T> {

    public final Content content;
    public final T source;

    protected Readable(Content content, T source) {
        this.content = content;
        this.source = source;
    }
}
