/*
 * Pairs content with an EPUB that is read from a URL instead of a local file.
 */
package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public class EpubStreamReadable extends Readable<EpubStreamReadable.EpubStreamableSource> {

    public EpubStreamReadable(Content content, EpubStreamableSource source) {
        super(content, source);
    }

    public static class EpubStreamableSource {

        /**
         * The location and size of the remote EPUB, both fixed when the source is created.
         */
        public final String url;
        public final long size;

        public EpubStreamableSource(String url, long size) {
            this.url = url;
            this.size = size;
        }
    }
}
