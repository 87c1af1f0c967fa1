/*
 * Pairs a piece of content with the EPUB file it is read from, accessed through the IFile
 * abstraction.
 */
package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

public class EpubReadable extends Readable<IFile> {

    public EpubReadable(Content content, IFile source) {
        super(content, source);
    }
}
