// Stand-in DAISY Online server for local runs and tests; the users, their lists and bookmarks, and the announcements (kept in memory).
package stubs.daisyonline;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * users.properties: for each user NAME, NAME.password and optionally the starting content of
 * the lists as comma-separated content ids: NAME.new, NAME.issued, NAME.wishes,
 * NAME.reservations, NAME.subscriptions (periodical ids).
 * announcements.properties: for each announcement ID, ID.text and optionally ID.type
 * (INFORMATION, WARNING, ERROR, SYSTEM) and ID.priority (1 high to 3 low).
 * Without the files there is one user, demo/demo, with empty lists, and one announcement.
 */
final class Accounts {

    static final class User {
        final String name;
        final String password;
        final Set<String> fresh = new LinkedHashSet<>();      // the "new" list: offered, not yet issued
        final Set<String> issued = new LinkedHashSet<>();
        final Set<String> wishes = new LinkedHashSet<>();
        final Set<String> reservations = new LinkedHashSet<>();
        final Set<String> subscriptions = new LinkedHashSet<>();
        final Map<String, String> issuedOn = new HashMap<>();  // content id -> yyyy-MM-dd
        final Map<String, String> bookmarks = new HashMap<>(); // content id -> bookmarkSet XML
        final Set<String> readAnnouncements = new TreeSet<>();
        final List<String> feedback = new ArrayList<>();

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    static final class Announcement {
        final String id;
        final String type;
        final int priority;
        final String text;

        Announcement(String id, String type, int priority, String text) {
            this.id = id;
            this.type = type;
            this.priority = priority;
            this.text = text;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Announcement> announcements = new ArrayList<>();
    /** Times each content item was issued, over all users: the "mostread" order. */
    final Map<String, Integer> issueCounts = new HashMap<>();

    Accounts(Path dataDir) throws IOException {
        Properties u = load(dataDir == null ? null : dataDir.resolve("users.properties"));
        if (u == null) {
            u = new Properties();
            u.setProperty("demo.password", "demo");
        }
        for (String key : new TreeSet<>(u.stringPropertyNames())) {
            if (!key.endsWith(".password")) continue;
            String name = key.substring(0, key.length() - ".password".length());
            User user = new User(name, u.getProperty(key));
            fill(user.fresh, u.getProperty(name + ".new"));
            fill(user.issued, u.getProperty(name + ".issued"));
            fill(user.wishes, u.getProperty(name + ".wishes"));
            fill(user.reservations, u.getProperty(name + ".reservations"));
            fill(user.subscriptions, u.getProperty(name + ".subscriptions"));
            for (String id : user.issued) {
                issueCounts.merge(id, 1, Integer::sum);
                user.issuedOn.put(id, LocalDate.now().toString());
            }
            users.put(name, user);
        }

        Properties a = load(dataDir == null ? null : dataDir.resolve("announcements.properties"));
        if (a == null) {
            a = new Properties();
            a.setProperty("welcome.text", "Welcome to the stand-in library.");
        }
        for (String key : new TreeSet<>(a.stringPropertyNames())) {
            if (!key.endsWith(".text")) continue;
            String id = key.substring(0, key.length() - ".text".length());
            announcements.add(new Announcement(id, a.getProperty(id + ".type", "INFORMATION"),
                    Integer.parseInt(a.getProperty(id + ".priority", "3").trim()), a.getProperty(key)));
        }
    }

    User check(String name, String password) {
        User user = name == null ? null : users.get(name);
        return user != null && user.password.equals(password) ? user : null;
    }

    private static void fill(Set<String> set, String csv) {
        if (csv == null) return;
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) set.add(s.trim());
    }

    private static Properties load(Path file) throws IOException {
        if (file == null || !Files.exists(file)) return null;
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }
}
