/*
 * Maps one row of the ORMLite "subscription" table, linking a content id and title to a user id.
 * The row key is built from the content id and the user id, so a user holds at most one row per
 * content id. The user column is indexed, which speeds up queries that filter rows by user.
 */
package be.jalrato.daisyonlineandroid.app.core.model.subscriptions;

import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(tableName = "subscription")
public class Subscription {

    public static final String USER = "user";
    public static final String CONTENT_ID = "content_id";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = CONTENT_ID)
    private String contentId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = USER, index = true)
    private String userId;

    /**
     * ORMLite uses this no-argument constructor to build objects from table rows, then fills the
     * fields itself.
     */
    public Subscription() {
    }

    public Subscription(String contentId, String title, User user) {
        // The user must be non-null, because both the id and userId are read from it.
        this.id = generateId(contentId, user);
        this.contentId = contentId;
        this.title = title;
        this.userId = user.getId();
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Removes this row through the shared DatabaseManager instance, using the object's id.
     */
    public void delete() {
        DatabaseManager.getInstance().delete(this);
    }

    /**
     * Two subscriptions are equal when their ids match, so the same content for the same user
     * counts as one entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription subscription = (Subscription) o;
        return id.equals(subscription.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Joins the two ids with "::". For example, content "c7" and user "u1" give "c7::u1".
     */
    private static String generateId(String contentId, User user) {
        return String.format("%s::%s", contentId, user.getId());
    }

}
