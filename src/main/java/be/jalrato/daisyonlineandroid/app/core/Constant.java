/*
 * Shared constants for SOAP requests, HTTP headers, the local database and bundled web scripts.
 * Each SOAP_ACTION value holds a whole header line, name and value together, rather than a bare
 * action name, so it can be sent as it is.
 */
package be.jalrato.daisyonlineandroid.app.core;

public class Constant {

    // SOAPACTIONS
    public final static String SOAP_ACTION_GET_CONTENT_LIST = "SOAPAction: /getContentList";
    public final static String SOAP_ACTION_GET_SERVICE_ATTRIBUTES = "SOAPAction: /getServiceAttributes";
    public final static String SOAP_ACTION_LOGON = "SOAPAction: /logOn";
    public final static String SOAP_ACTION_LOGOFF = "SOAPAction: /logOff";
    public final static String SOAP_ACTION_GET_BOOKMARKS = "SOAPAction: /getBookmarks";
    public final static String SOAP_ACTION_SET_BOOKMARKS = "SOAPAction: /setBookmarks";
    public final static String SOAP_ACTION_GET_QUESTIONS = "SOAPAction: /getQuestions";
    public final static String SOAP_ACTION_SET_READING_SYSTEM_ATTRIBUTES = "SOAPAction: /setReadingSystemAttributes";
    public final static String SOAP_ACTION_GET_CONTENT_RESOURCES = "SOAPAction: /getContentResources";
    public final static String SOAP_ACTION_GET_CONTENT_METADATA = "SOAPAction: /getContentMetadata";
    public final static String SOAP_ACTION_RETURN_CONTENT = "SOAPAction: /returnContent";
    public final static String SOAP_ACTION_GET_SERVICE_ANNOUNCEMENTS = "SOAPAction: /getServiceAnnouncements";
    public final static String SOAP_ACTION_MARK_ANNOUNCEMENTS_AS_READ = "SOAPAction: /markAnnouncementsAsRead";
    public final static String SOAP_ACTION_ISSUE_CONTENT = "SOAPAction: /issueContent";

    // HEADERS
    public final static String COOKIE_HEADER = "Cookie";
    public final static String SET_COOKIE_HEADER = "Set-Cookie";
    public final static String USER_AGENT_HEADER = "User-Agent";
    /**
     * Unlike the bare header names beside it, this holds a whole header line, name plus value with
     * charset.
     */
    public final static String CONTENT_TYPE_HEADER = "Content-Type: text/xml;charset=UTF-8";
    public final static String AUTHORIZATION_HEADER = "Authorization";
    public final static String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";

    // FILETYPES
    public final static String MIMETYPE_EPUB = "application/epub+zip";

    // GENERIC
    public final static String DATABASE_NAME = "daisy.db";
    /**
     * Passed with DATABASE_NAME to DaisyDatabase when App starts.
     */
    public final static int DATABASE_VERSION = 14;
    public final static String DUMMY_BASE_URL = "http://localhost/";

    /**
     * Script file names held in arrays, so they keep a fixed order; COMIC_SCRIPT holds a single
     * name.
     */
    public final static String[] SCRIPTS = new String[]{ "jquery-3.4.1.js", "main.js" };
    public final static String[] COMIC_SCRIPT = new String[]{ "comic.js" };

    /**
     * Expressed in milliseconds, so the delay is 300 ms.
     */
    public final static long SEARCH_PREDICTION_DELAY_MS = 300L;
}
