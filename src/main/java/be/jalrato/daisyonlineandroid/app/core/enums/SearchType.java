/*
 * Search kinds, each with the request parameter name sent with a search and the string resource id
 * of its label.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum SearchType {

		SIMPLESEARCH("simplesearch", R.string.search),
		/**
		 * The parameter names depend on the build's SERVER value, fixed once when the enum loads:
		 * the passendlezen build uses named parameters, any other build q3, q4 and q5.
		 * SIMPLESEARCH uses the same name in every build.
		 */
		KEYWORD(be.jalrato.daisyonlineandroid.BuildConfig.SERVER.equals("passendlezen") ? "search_fulltext" : "q3", R.string.search_filter_keyword),
		TITLE(be.jalrato.daisyonlineandroid.BuildConfig.SERVER.equals("passendlezen") ? "search_title" : "q4", R.string.search_filter_title),
		AUTHOR(be.jalrato.daisyonlineandroid.BuildConfig.SERVER.equals("passendlezen") ? "search_author" : "q5", R.string.search_filter_author);

	private final String requestParameter;
	private final int labelRes;

	SearchType(String requestParameter, int labelRes) {
		this.requestParameter = requestParameter;
		this.labelRes = labelRes;
	}

	public String getRequestParameter() {
		return requestParameter;
	}

	public int getLabel() {
		return labelRes;
	}
}
