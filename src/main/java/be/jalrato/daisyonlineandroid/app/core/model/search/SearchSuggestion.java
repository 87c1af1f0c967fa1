/*
 * ORMLite row remembering a query a user has searched for, tagged as a book or text search and
 * with an optional SearchType. Identity comes only from the query and the user id. Equals,
 * hashCode and the primary key therefore treat two suggestions with the same query from the same
 * user as one, whatever their types. lastUsed is stamped when an instance is built.
 */
package be.jalrato.daisyonlineandroid.app.core.model.search;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

@DatabaseTable(tableName = "search_suggestion")
public class SearchSuggestion {

    public static final String COLUMN_USER = "user";
    public static final String COLUMN_SEARCH_TYPE = "search_type";
    public static final String COLUMN_SEARCH_SUGGESTION_TYPE = "search_suggestion_type";
    public static final String COLUMN_QUERY = "search_query";
    public static final String COLUMN_LAST_USED = "last_used";

    /**
     * Limits searchSuggestionType to BOOK_SEARCH or TEXT_SEARCH at compile time through lint; the
     * column itself accepts any string.
     */
    @StringDef({ SearchSuggestion.BOOK_SEARCH, SearchSuggestion.TEXT_SEARCH })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchSuggestionType {}
    public static final String BOOK_SEARCH = "book_search";
    public static final String TEXT_SEARCH = "text_search";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = SearchSuggestion.COLUMN_USER, index = true)
    private String userId;

    @DatabaseField(columnName = SearchSuggestion.COLUMN_SEARCH_TYPE)
    private String searchType;

    @DatabaseField(columnName = SearchSuggestion.COLUMN_SEARCH_SUGGESTION_TYPE)
    private String searchSuggestionType;

    @DatabaseField(columnName = SearchSuggestion.COLUMN_QUERY)
    private String query;

    @DatabaseField(columnName = SearchSuggestion.COLUMN_LAST_USED, dataType = DataType.DATE)
    private Date lastUsed;

    /**
     * Empty constructor used by ORMLite when it loads rows.
     */
    public SearchSuggestion() {
    }

    public SearchSuggestion(
            User user,
            @SearchSuggestionType String searchSuggestionType,
            String query,
            SearchType searchType
    ) {
        this.id = SearchSuggestion.generateId(user, query);
        // A missing search type is stored as an empty string, which getSearchType turns back into
        // null.
        this.searchType = searchType != null ? searchType.toString() : "";
        this.userId = user.getId();
        this.searchSuggestionType = searchSuggestionType;
        this.query = query;
        this.lastUsed = new Date();
    }

    public SearchType getSearchType() {
        if (TextUtils.isEmpty(this.searchType)) return null;
        // valueOf needs the stored text to be one of the constant names, as written by the
        // constructor through toString.
        return SearchType.valueOf(this.searchType);
    }

    @SearchSuggestionType
    public String getSearchSuggestionType() {
        return this.searchSuggestionType;
    }

    public String getQuery() {
        return this.query;
    }

    public Date getLastUsed() {
        return this.lastUsed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || this.getClass() != obj.getClass()) return false;
        SearchSuggestion that = (SearchSuggestion) obj;
        return this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    /**
     * Puts the query first, unlike ScopedStorageRecord: the query cats from user u1 gives
     * cats::u1.
     */
    private static String generateId(User user, String query) {
        return String.format("%s::%s", query, user.getId());
    }
}
