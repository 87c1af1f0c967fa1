/*
 * Searches the text file of the book held in the cache as the current readable, and keeps a
 * per-user history of text searches. Construction pulls the book and its current text file from
 * the cache. search stores the query as a suggestion, parses the file with Jsoup, turns each
 * matching element into a SearchText and passes the list to the UIHandler. Picking a result posts
 * a NavigateByNodeIdEvent with the element id on the RxBus and switches to the reader. After every
 * search or clear, the history is re-read, sorted and trimmed.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchTextController;
import be.jalrato.daisyonlineandroid.app.core.misc.Xml;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Controller for searching text inside the current book's text file
 */
public class SearchTextController extends BaseController implements ISearchTextController {

	/**
	 * Number of recent searches shown; older ones are dropped after sorting by last use.
	 */
	private static final int MAX_HISTORY_SIZE = 5;

	private final UIHandler uiHandler;

	private final Context context;

	/**
	 * These three are set only when the cached readable is a DaisyReadable. textFile is read once
	 * here and is not refreshed afterwards.
	 */
	private AsyncDaisyBook book;
	private IFile textFile;
	private List<SearchText> results;

	public SearchTextController(Context context, UIHandler uiHandler) {
		this.uiHandler = uiHandler;
		this.context = context.getApplicationContext();
		this.init();
	}

	/**
	 * Shows the history and the current results. The results list starts empty, so on first entry
	 * the search input opens straight away.
	 */
	public void initialize() {
		updateRecentSearches();
		uiHandler.render(results);

		if (results.isEmpty()) {
			uiHandler.renderSearchActionView();
		}
	}

	public void search(String filter) {
		// Insert or update the search history item
		SearchSuggestion searchSuggestion = new SearchSuggestion(
				SessionManager.getInstance().getCurrent().getUser(),
				"text_search",
				filter,
				null
		);
		DatabaseManager.getInstance().createOrUpdate(searchSuggestion);

		// Search the current text file
		if (textFile != null) {
			Document doc;
			// The file is opened twice because the first stream is consumed while sniffing the
			// encoding. If sniffing fails, encoding stays null and Jsoup detects the charset
			// itself.
			String encoding = null;
			try (InputStream in = textFile.getInputStream(context)) {
				encoding = Xml.getEncoding(in);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try (InputStream in = textFile.getInputStream(context)) {
				doc = Jsoup.parse(
						in,
						encoding,
						textFile.getUri().toString()
				);

				Element body = doc.body();
				// Matches elements whose own text, not text inside their children, contains the
				// filter; Jsoup compares case-insensitively.
				Elements founds = body.getElementsContainingOwnText(filter);
				render(founds, filter);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Refreshes the history so the query just stored appears first.
		updateRecentSearches();
	}

	@Override
	public void selected(SearchText item) {
		// The id is the matched element's id or its nearest ancestor's id; it may be empty when no
		// ancestor has one.
		RxBus.getInstance().post(new NavigateByNodeIdEvent(item.getId()));
		uiHandler.renderReader();
	}

	public void clearHistory() {
		// Clear text search suggestions associated with the current user
		Map<String, Object> equals = new HashMap<>();
		equals.put("user", SessionManager.getInstance().getCurrent().getUser().getId());
		equals.put("search_suggestion_type", "text_search");
		DatabaseManager.getInstance().deleteEquals(SearchSuggestion.class, equals);

		updateRecentSearches();
	}

	private void init() {
		Readable readable = (Readable) Cache.get(Key.READABLE);
		if (readable instanceof DaisyReadable) {
			book = ((DaisyReadable) readable).source;
			results = new ArrayList<>();
			textFile = getCurrentTextFile();
		}
	}

	private IFile getCurrentTextFile() {
		return book.getCurrentTextFile();
	}

	private void render(Elements founds, String filter) {
		// The same list object is cleared and refilled, so each search replaces the previous hits.
		results.clear();
		
		for (Element node : founds) {
			String id = node.attr("id");
			if (TextUtils.isEmpty(id)) {
				// Fall back to the id of the nearest parent that has one
				for (Element child : node.parents()) {
					// parents() runs from the nearest ancestor outward, so the closest id wins. If
					// none has one, id stays the empty string that attr returns.
					id = child.attr("id");
					if (!TextUtils.isEmpty(id)) {
						break;
					}
				}
			}

			// Removes tab, backspace, carriage return and form feed but keeps newlines, then trims
			// the element's own text.
			results.add(new SearchText(id, node.ownText().replaceAll("\t|\b|\r|\f", "").trim(), filter));
		}

		uiHandler.render(results);
	}

	private void updateRecentSearches() {
		// Query text search suggestions associated with the current user
		Map<String, Object> equals = new HashMap<>();
		equals.put("user", SessionManager.getInstance().getCurrent().getUser().getId());
		equals.put("search_suggestion_type", "text_search");
		List<SearchSuggestion> searchSuggestions = DatabaseManager.getInstance().queryEquals(SearchSuggestion.class, equals);

		// sort it, most recently used first
		Collections.sort(searchSuggestions, new Comparator<SearchSuggestion>() {
			@Override
			public int compare(SearchSuggestion o1, SearchSuggestion o2) {
				// Returns 1 when o1 is older, which puts the newest first; equal timestamps
				// compare as 0.
				if (o1.getLastUsed().before(o2.getLastUsed())) return 1;
				if (o1.getLastUsed().after(o2.getLastUsed())) return -1;
				return 0;
			}
		});

		// trim it
		while (searchSuggestions.size() > MAX_HISTORY_SIZE) {
			// Example: seven stored queries are cut to the five most recent by two removals from
			// the end.
			searchSuggestions.remove(searchSuggestions.size() - 1);
		}

		// render it
		uiHandler.renderRecentSearches(searchSuggestions);
	}

	public static class NavigateByNodeIdEvent {
		public final String id;

		public NavigateByNodeIdEvent(String id) {
			this.id = id;
		}
	}

	/**
	 * UI handler for SearchTextController
	 */
	public interface UIHandler {
		void render(List<SearchText> filteredXmlNodes);

		void renderRecentSearches(List<SearchSuggestion> recentSearches);

		void renderSearchActionView();

		void renderReader();
	}

}
