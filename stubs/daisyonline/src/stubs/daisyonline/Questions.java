// Stand-in DAISY Online server for local runs and tests; getQuestions (dynamic menus): search, suggestions, advanced search, browse, book lists, editions, book actions, feedback.
package stubs.daisyonline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Answers the userResponses of one getQuestions call with the inside of the questions element.
 * Question ids (questionID = value):
 * <ul>
 * <li>default = bookLists, or main = bookLists: the book lists (question "bookLists");
 * default = anything else: the main menu (question "main").</li>
 * <li>bookLists = newest | mostread | categories | category:SLUG: a contentListRef, or for
 * "categories" the category lists.</li>
 * <li>main = acquisitions: the categories to browse (question "acquisitions");
 * acquisitions = SLUG: the books of that category as choices.</li>
 * <li>main = subscriptions: the user's periodicals (question "editions");
 * editions = PERIODICAL: its editions as choices, newest first.</li>
 * <li>getUserBookData = CONTENT: the actions on that item (question "bookActions");
 * bookActions = ACTION:CONTENT: does it and answers with a label.</li>
 * <li>removeFromBookshelf = CONTENT: returns it and answers with a label.</li>
 * <li>userfeedback = TEXT: kept with the user, answers with a label.</li>
 * <li>autocomplete = TEXT: titles and authors containing it (question "autocomplete").</li>
 * <li>advancedSearch: the advanced search form: input question "advancedQuery" and the choice
 * questions "format", "language", "category" (values sent back joined with ";").</li>
 * <li>simplesearch (title or author), q3 / search_fulltext (any field), q4 / search_title,
 * q5 / search_author, advancedQuery (+ format, language, category): a contentListRef to the
 * results, kept in the session.</li>
 * </ul>
 */
final class Questions {

    private final DaisyOnlineServer server;
    private final DaisyOnlineServer.Session session;
    private final Accounts.User user;

    Questions(DaisyOnlineServer server, DaisyOnlineServer.Session session) {
        this.server = server;
        this.session = session;
        this.user = session.user;
    }

    String answer(Element getQuestions) throws DaisyOnlineServer.Fault {
        Element responses = Xml.child(getQuestions, "userResponses");
        Map<String, String> answers = new LinkedHashMap<>();
        for (Element r : responses == null ? List.<Element>of() : Xml.children(responses, "userResponse")) {
            String id = Xml.attr(r, "questionID");
            String value = Xml.attr(r, "value");
            if (value == null) value = Xml.text(r, "data");
            if (id != null) answers.put(id, value == null ? "" : value);
        }
        if (answers.isEmpty()) throw new DaisyOnlineServer.Fault("invalidParameterFault", "getQuestions needs userResponses");
        String question = answers.keySet().iterator().next();
        String value = answers.get(question);
        switch (question) {
            case "default":
                return value.equals("bookLists") ? bookLists() : mainMenu();
            case "main":
                switch (value) {
                    case "acquisitions": return categories();
                    case "subscriptions": return subscriptions();
                    case "bookLists": return bookLists();
                    default: throw unknown(question, value);
                }
            case "bookLists":
                return bookList(value);
            case "acquisitions":
                return category(value);
            case "editions":
                return editions(value);
            case "getUserBookData":
                return bookActions(value);
            case "bookActions":
                return doAction(value);
            case "removeFromBookshelf":
                return label(server.giveBack(user, known(value)) ? title(value) + " was returned." : title(value) + " was not on your bookshelf.");
            case "userfeedback":
                user.feedback.add(value);
                return label("Thank you for your feedback.");
            case "autocomplete":
                return suggestions(value);
            case "advancedSearch":
                return advancedSearchForm();
            case "simplesearch":
            case "q3":
            case "q4":
            case "q5":
            case "search_fulltext":
            case "search_title":
            case "search_author":
            case "advancedQuery":
                return search(answers);
            // A response to "search" or "back" also lands here and gets invalidParameterFault,
            // unlike the DAISY Online protocol, which reserves those questionIDs (with "default")
            // for the search menu and for going back one step.
            default:
                throw new DaisyOnlineServer.Fault("invalidParameterFault", "unknown question " + question);
        }
    }

    private static DaisyOnlineServer.Fault unknown(String question, String value) {
        return new DaisyOnlineServer.Fault("invalidParameterFault", "no choice " + value + " in question " + question);
    }

    // ------------------------------------------------------------ menus

    private String mainMenu() {
        return choiceQuestion("main", "What would you like to do?", false, List.of(
                new String[]{"acquisitions", "Browse the catalogue"},
                new String[]{"bookLists", "Book lists"},
                new String[]{"subscriptions", "My newspapers and magazines"}));
    }

    private String bookLists() {
        return choiceQuestion("bookLists", "Book lists", false, List.of(
                new String[]{"newest", "Newest titles"},
                new String[]{"mostread", "Most read"},
                new String[]{"categories", "By category"}));
    }

    private String bookList(String id) throws DaisyOnlineServer.Fault {
        switch (id) {
            case "newest": return contentListRef("booklist-newest");
            case "mostread": return contentListRef("mostread");
            case "categories": {
                List<String[]> choices = new ArrayList<>();
                for (String s : server.library.subjects()) choices.add(new String[]{"category:" + slug(s), s});
                return choiceQuestion("bookLists", "Categories", false, choices);
            }
            default:
                if (id.startsWith("category:") && server.library.subjects().stream().anyMatch(s -> slug(s).equals(id.substring(9)))) {
                    return contentListRef("category-" + id.substring(9));
                }
                throw unknown("bookLists", id);
        }
    }

    private String categories() {
        List<String[]> choices = new ArrayList<>();
        for (String s : server.library.subjects()) choices.add(new String[]{slug(s), s});
        return choiceQuestion("acquisitions", "Categories", false, choices);
    }

    private String category(String key) throws DaisyOnlineServer.Fault {
        List<String[]> choices = new ArrayList<>();
        String name = null;
        for (Library.Book b : server.library.catalogue()) {
            if (slug(b.subject).equals(key)) {
                choices.add(new String[]{b.id, b.title});
                name = b.subject;
            }
        }
        if (name == null) throw unknown("acquisitions", key);
        return choiceQuestion("acquisitionContent", name, false, choices);
    }

    private String subscriptions() {
        List<String[]> choices = new ArrayList<>();
        for (String id : user.subscriptions) {
            Library.Periodical p = server.library.periodical(id);
            if (p != null) choices.add(new String[]{p.id, p.title});
        }
        return choiceQuestion("editions", "My newspapers and magazines", false, choices);
    }

    private String editions(String periodicalId) throws DaisyOnlineServer.Fault {
        Library.Periodical p = server.library.periodical(periodicalId);
        if (p == null) throw unknown("editions", periodicalId);
        List<String[]> choices = new ArrayList<>();
        for (Library.Book e : p.editions) choices.add(new String[]{e.id, e.title});
        return choiceQuestion("edition", p.title, false, choices);
    }

    // ------------------------------------------------------------ actions

    private String bookActions(String contentId) throws DaisyOnlineServer.Fault {
        known(contentId);
        List<String[]> choices = new ArrayList<>();
        if (server.library.periodical(contentId) != null) {
            choices.add(user.subscriptions.contains(contentId)
                    ? new String[]{"unsubscribe:" + contentId, "Cancel subscription"}
                    : new String[]{"subscribe:" + contentId, "Subscribe"});
        } else if (!server.library.book(contentId).isEdition()) {
            boolean issued = user.issued.contains(contentId);
            choices.add(issued ? new String[]{"removeFromBookshelf:" + contentId, "Return from my bookshelf"}
                    : new String[]{"addToBookshelf:" + contentId, "Add to my bookshelf"});
            choices.add(user.wishes.contains(contentId) ? new String[]{"removeFromWishlist:" + contentId, "Remove from wishlist"}
                    : new String[]{"addToWishlist:" + contentId, "Add to wishlist"});
            if (!issued) {
                choices.add(user.reservations.contains(contentId) ? new String[]{"cancelReservation:" + contentId, "Cancel reservation"}
                        : new String[]{"reserve:" + contentId, "Reserve"});
            }
        }
        return choiceQuestion("bookActions", "What would you like to do with " + title(contentId) + "?", false, choices);
    }

    private String doAction(String value) throws DaisyOnlineServer.Fault {
        int colon = value.indexOf(':');
        if (colon < 0) throw unknown("bookActions", value);
        String action = value.substring(0, colon);
        String id = known(value.substring(colon + 1));
        String title = title(id);
        switch (action) {
            case "addToBookshelf":
                server.issue(user, id);
                return label(title + " is on your bookshelf.");
            case "removeFromBookshelf":
                return label(server.giveBack(user, id) ? title + " was returned." : title + " was not on your bookshelf.");
            case "addToWishlist":
                user.wishes.add(id);
                return label(title + " was added to your wishlist.");
            case "removeFromWishlist":
                user.wishes.remove(id);
                return label(title + " was removed from your wishlist.");
            case "reserve":
                user.reservations.add(id);
                return label(title + " is reserved for you.");
            case "cancelReservation":
                user.reservations.remove(id);
                return label("Your reservation of " + title + " was cancelled.");
            case "subscribe":
                server.issue(user, id);
                return label("You are subscribed to " + title + ".");
            case "unsubscribe":
                server.giveBack(user, id);
                return label("Your subscription to " + title + " was cancelled.");
            default:
                throw unknown("bookActions", value);
        }
    }

    // ------------------------------------------------------------ search

    private String suggestions(String text) {
        Set<String> found = new LinkedHashSet<>();
        String q = text.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            for (Library.Book b : server.library.catalogue()) {
                if (b.title.toLowerCase(Locale.ROOT).contains(q)) found.add(b.title);
                for (String c : b.creators) if (c.toLowerCase(Locale.ROOT).contains(q)) found.add(c);
            }
        }
        List<String[]> choices = new ArrayList<>();
        for (String s : found) {
            if (choices.size() == 10) break;
            choices.add(new String[]{s, s});
        }
        return choiceQuestion("autocomplete", "Suggestions", false, choices);
    }

    private String advancedSearchForm() {
        StringBuilder b = new StringBuilder();
        b.append("<inputQuestion id=\"advancedQuery\"><inputTypes><input type=\"TEXT_ALPHANUMERIC\"/></inputTypes>")
                .append("<label lang=\"en\"><text>Search for</text></label></inputQuestion>");
        List<String[]> formats = List.of(new String[]{"daisy202", "DAISY 2.02"}, new String[]{"daisy3", "DAISY 3"},
                new String[]{"epub", "EPUB"}, new String[]{"pdf", "PDF"});
        b.append(choiceQuestion("format", "Format", true, formats));
        List<String[]> languages = new ArrayList<>();
        for (String l : server.library.languages()) languages.add(new String[]{l, new Locale(l).getDisplayLanguage(Locale.ENGLISH)});
        b.append(choiceQuestion("language", "Language", true, languages));
        List<String[]> categories = new ArrayList<>();
        for (String s : server.library.subjects()) categories.add(new String[]{slug(s), s});
        b.append(choiceQuestion("category", "Category", true, categories));
        return b.toString();
    }

    private String search(Map<String, String> answers) {
        List<String> ids = new ArrayList<>();
        for (Library.Book b : server.library.catalogue()) {
            if (matches(b, answers)) ids.add(b.id);
        }
        String ref = "search-" + session.nextRef++;
        session.results.put(ref, ids);
        return contentListRef(ref);
    }

    private static boolean matches(Library.Book b, Map<String, String> answers) {
        for (Map.Entry<String, String> a : answers.entrySet()) {
            String value = a.getValue().trim();
            switch (a.getKey()) {
                case "simplesearch":
                    if (!containsAll(b.title + " " + String.join(" ", b.creators), value)) return false;
                    break;
                case "q3":
                case "search_fulltext":
                case "advancedQuery":
                    if (!containsAll(String.join(" ", b.title, String.join(" ", b.creators), b.subject, b.description, b.publisher), value)) return false;
                    break;
                case "q4":
                case "search_title":
                    if (!containsAll(b.title, value)) return false;
                    break;
                case "q5":
                case "search_author":
                    if (!containsAll(String.join(" ", b.creators), value)) return false;
                    break;
                case "format":
                    if (!oneOf(value, b.kind == Library.Kind.DAISY202 ? "daisy202" : b.kind == Library.Kind.DAISY3 ? "daisy3"
                            : b.kind == Library.Kind.EPUB ? "epub" : "pdf")) return false;
                    break;
                case "language":
                    if (!oneOf(value, b.language)) return false;
                    break;
                case "category":
                    if (!oneOf(value, slug(b.subject))) return false;
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private static boolean containsAll(String haystack, String words) {
        String h = haystack.toLowerCase(Locale.ROOT);
        for (String w : words.toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty() && !h.contains(w)) return false;
        return true;
    }

    private static boolean oneOf(String selection, String value) {
        if (selection.isEmpty()) return true;
        for (String s : selection.split(";")) if (s.trim().equalsIgnoreCase(value)) return true;
        return false;
    }

    // ------------------------------------------------------------ helpers

    private String known(String id) throws DaisyOnlineServer.Fault {
        if (server.library.book(id) == null && server.library.periodical(id) == null) {
            throw new DaisyOnlineServer.Fault("invalidParameterFault", "no content with id " + id);
        }
        return id;
    }

    private String title(String id) {
        Library.Book b = server.library.book(id);
        if (b != null) return b.title;
        Library.Periodical p = server.library.periodical(id);
        return p != null ? p.title : id;
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static String contentListRef(String ref) {
        return "<contentListRef>" + Xml.esc(ref) + "</contentListRef>";
    }

    private static String label(String text) {
        return "<label lang=\"en\"><text>" + Xml.esc(text) + "</text></label>";
    }

    private static String choiceQuestion(String id, String label, boolean multiple, List<String[]> choices) {
        StringBuilder b = new StringBuilder();
        b.append("<multipleChoiceQuestion id=\"").append(Xml.esc(id)).append('"');
        if (multiple) b.append(" allowMultipleSelections=\"true\"");
        b.append('>').append(label(label)).append("<choices>");
        for (String[] c : choices) {
            b.append("<choice id=\"").append(Xml.esc(c[0])).append("\">").append(label(c[1])).append("</choice>");
        }
        b.append("</choices></multipleChoiceQuestion>");
        return b.toString();
    }
}
