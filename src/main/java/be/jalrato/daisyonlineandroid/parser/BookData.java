/*
 * Fixed description of a parsed book: its directory, the offline entry-point file and its format
 * Type.
 */
package be.jalrato.daisyonlineandroid.parser;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

public class BookData {

	private final IFile directory;
	private final IFile entryPointOffline;
	private final Type type;

	/**
	 * Package-private, so only classes in the parser package can create one.
	 */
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
