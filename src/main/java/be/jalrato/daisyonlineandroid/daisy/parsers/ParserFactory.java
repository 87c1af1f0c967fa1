/*
 * Picks a parser from the ending of the lowercased file path, testing .smil, ncc.html, ncx.html
 * and then .xml in that order. Any other path gives a Single that emits the INCORRECT_TYPE string
 * instead of parsed data. Because the returned Single is untyped, callers must check what it
 * emits.
 */
package be.jalrato.daisyonlineandroid.daisy.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Single;

public class ParserFactory {

	public static final String INCORRECT_TYPE = "INCORRECT_TYPE";

	public static Single parse(Context context, IFile file) {
		if (file.getPath().toLowerCase().endsWith(".smil")) {
			return SmilParser.parse(context, file);
		} else if (file.getPath().toLowerCase().endsWith("ncc.html")) {
			return NCCParser.parse(context, file);
		} else if (file.getPath().toLowerCase().endsWith("ncx.html")) {
			return NCXParser.parse(context, file);
		} else if (file.getPath().toLowerCase().endsWith(".xml")) {
			return DTParser.parse(context, file);
		}

		// Reported as a normal success value, not as an error.
		return Single.just(INCORRECT_TYPE);
	}
}
