package be.jalrato.daisyonlineandroid.app.core.model.searchtext;

/**
 * One hit of a search in the book text: the id of the node to navigate to, the node's text and the
 * query that found it.
 */
public class SearchText {

    private final String id;
    private final String text;
    private final String query;

    public SearchText(String id, String text, String query) {
        this.id = id;
        this.text = text;
        this.query = query;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getQuery() {
        return query;
    }
}
