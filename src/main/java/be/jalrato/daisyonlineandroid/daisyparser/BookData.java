/*
 * Immutable record of a book's directory, offline entry point and type. DocumentParser looks files
 * up in the directory and passes the type to DaisyUtil. Only this package can construct it.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

public class BookData {
    private final IFile directory;
    private final IFile entryPointOffline;
    private final Type type;

    BookData(IFile directory, IFile entryPointOffline, Type type) {
        this.directory = directory;
        this.entryPointOffline = entryPointOffline;
        this.type = type;
    }

    public IFile getDirectory() {
        return directory;
    }

    public IFile getEntryPointOffline() {
        return entryPointOffline;
    }

    public Type getType() {
        return type;
    }
}
