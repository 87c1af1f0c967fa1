/*
 * Abstract base for persisted users: holds the id, server and username columns, and lazily loads
 * and caches the user's content, periodicals and subscriptions through the shared DatabaseManager.
 * Content rows for the user are split by subscription id: rows without one are plain content, rows
 * with one are periodicals. The list setters replace the stored rows wholesale. Removing a
 * subscription first deletes its periodicals. Equality and hashing use only the id.
 */
package be.jalrato.daisyonlineandroid.app.core.model.user.base;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class User {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "server", foreign = true, foreignAutoRefresh = true)
    private Server server;
    @DatabaseField
    private String username;

    /**
     * An empty list doubles as "not loaded", so a user with no matching rows re-queries the
     * database on every getter call.
     */
    private List<Content> contentList = Collections.emptyList();
    private List<Subscription> subscriptionList = Collections.emptyList();
    private List<Content> periodicalsList = Collections.emptyList();

    private UserSettings settings;
    /**
     * One manager instance shared by every User object.
     */
    private static final DatabaseManager db = DatabaseManager.getInstance();

    /**
     * The id joins oid and server URL, e.g. oid "alice" on server URL U gives "alice::U", so the
     * same oid on two servers yields two distinct users; server must be non-null.
     */
    protected User(Server server, String oid, String username) {
        this.id = generateId(server, oid);
        this.server = server;
        this.username = username;
    }

    // Required by ORMLite
    protected User() {
        //do nothing
    }

    /**
     * Receives the constructor's oid, despite the parameter name.
     */
    private String generateId(Server server, String username) {
        return String.format("%s::%s", username, server.getUrl());
    }

    public String getId() {
        return id;
    }
    public Server getServer() {
        return server;
    }
    public String getUsername() {
        return username;
    }

    /**
     * Queries Content rows whose "user" column equals this id and keeps those with a non-empty
     * subscription id; the result stays cached while it is non-empty.
     */
    public List<Content> getPeriodicalsList() {
        if(periodicalsList.isEmpty()) {
            Stream<Content> stream = Stream.of(db.queryEquals(Content.class, "user", id));
            // filter on all periodicals
            periodicalsList = stream.filter(content -> !TextUtils.isEmpty(content.getSubscriptionId())).toList();
        }
        return periodicalsList;
    }

    public List<Content> getContentList() {
        // Same query as getPeriodicalsList, keeping only rows with an empty or null subscription
        // id.
        if(contentList.isEmpty()) {
            Stream<Content> stream = Stream.of(db.queryEquals(Content.class, "user", id));
            // filter on all content not belonging to a subscription
            contentList = stream.filter(content -> TextUtils.isEmpty(content.getSubscriptionId())).toList();
        }
        return contentList;
    }

    /**
     * Calling getContentList first loads any stored rows so they are deleted too; the given list
     * then becomes the cache and its rows are inserted.
     */
    public void setContentList(List<Content> newContentList) {
        if(!getContentList().isEmpty()) {
            db.delete(Content.class, contentList);
        }
        contentList = newContentList;
        db.create(Content.class, newContentList);
    }

    public List<Subscription> getSubscriptionList() {
        if(subscriptionList.isEmpty()) {
            subscriptionList = db.queryEquals(Subscription.class, "user", id);
        }
        return subscriptionList;
    }

    /**
     * Example: old {A, B}, new {B, C}: A matches no new subscription, so A and its periodicals are
     * removed; then the remaining old row B is deleted and B and C are inserted, so kept
     * subscriptions are re-created rather than left in place.
     */
    public void setSubscriptionList(List<Subscription> newSubscriptionList) {
        if(!getSubscriptionList().isEmpty()) {
            // Orphans are gathered into a separate list because removeSubscription removes from
            // subscriptionList, which must not change while it is being iterated.
            List<Subscription> orphanedSubscriptions = new ArrayList<>();
            for(Subscription oldSubscription : subscriptionList) {
                boolean orphaned = true;
                for(Subscription newSubscription : newSubscriptionList) {
                    // Matching relies on Subscription.equals.
                    if(newSubscription.equals(oldSubscription)) {
                        orphaned = false;
                        break;
                    }
                }
                if(orphaned) {
                    orphanedSubscriptions.add(oldSubscription);
                }
            }
            for(Subscription oldSubscription : orphanedSubscriptions) {
                removeSubscription(oldSubscription);
            }

            db.delete(Subscription.class, subscriptionList);
        }
        subscriptionList = newSubscriptionList;
        db.create(Subscription.class, newSubscriptionList);
    }

    /**
     * Empties the cached list object in place so the next getContentList queries the database
     * again.
     */
    public void clearContentCache() {
        contentList.clear();
    }

    public UserSettings getSettings() {
        // Created on first use and reused for the life of this object.
        if(settings == null) {
            settings = new UserSettings(this);
        }
        return settings;
    }

    public void appendPeriodicalsList(Content content) {
        // contains uses Content.equals; a row is inserted only for content not already in the
        // loaded list.
        if(!getPeriodicalsList().contains(content)) {
            periodicalsList.add(content);
            db.create(content);
        }
    }

    public void removePeriodical(Content content) {
        content.delete();
        periodicalsList.remove(content);
    }

    public void removeSubscription(Subscription subscription) {
        // delete related content
        Stream<Content> stream = Stream.of(getPeriodicalsList());
        // Loads the periodicals list first, so stored periodicals are removed even when nothing
        // was cached.
        List<Content> results = stream.filter(content -> content.getSubscriptionId().equals(subscription.getContentId())).toList();
        // results is a separate filtered list, so removePeriodical can shrink periodicalsList
        // without disturbing this loop.
        for(int i = results.size() - 1; i > -1; i--) {
            removePeriodical(results.get(i));
        }

        // delete the subscription
        subscription.delete();
        subscriptionList.remove(subscription);
    }

    public void removeContent(Content content) {
        content.delete();
        contentList.remove(content);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a BasicUser and an OpenIDConnectUser with the same id are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return Objects.equals(id, user.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
