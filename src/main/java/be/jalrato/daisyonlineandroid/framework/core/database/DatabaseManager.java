/*
 * Process-wide access point for ORMLite persistence over the Database passed to initialize, which
 * must run before any other call because db stays null until then. Every operation gets a DAO
 * through Database.createDao for the entity class. Each one catches SQLException, prints the stack
 * trace and returns a fallback instead of throwing: an empty list, null, the entry itself, false
 * or -1, depending on the method. Callers therefore cannot tell a failed query from an empty
 * result. The one exception is createOrUpdateWithException, which lets the exception through.
 */
package be.jalrato.daisyonlineandroid.framework.core.database;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseManager
{
    /**
     * Eagerly created singleton; the private constructor prevents any other instance.
     */
    private static DatabaseManager ourInstance = new DatabaseManager();
    private Database db;



    public static DatabaseManager getInstance()
    {
        return ourInstance;
    }

    private DatabaseManager()
    {
    }



    /* public */

    public void initialize(Database db, boolean initDefaults)
    {
        this.db = db;

        // Default system settings are seeded only when the caller asks for them.
        if (initDefaults) {
            SystemSettings.initialize(db);
        }
    }



    /* public  - QUERY */

    public <T> List<T> queryAll(Class<T> type, List<T> fallback)
    {
        try {
            return dao(type).queryForAll();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return fallback;
    }

    public <T> List<T> queryAll(Class<T> type)
    {
        // Collections.emptyList is immutable, so a caller that adds to the returned list must copy
        // it first on the error path.
        return queryAll(type, Collections.emptyList());
    }

    public <T, ID> T queryById(Class<T> type, ID id, T fallback)
    {
        try {
            // The explicit type witness fixes the DAO's ID type, so queryForId accepts id.
            return this.<Dao<T, ID>, T>dao(type).queryForId(id);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return fallback;
    }

    public <T, ID> T queryById(Class<T> type, ID id)
    {
        return queryById(type, id, null);
    }

    public <T> List<T> queryEquals(Class<T> type, String column, Object value, List<T> fallback)
    {
        try {
            Dao<T, ?> dao = dao(type);
            return dao.queryForEq(column, value);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return fallback;
    }

    public <T> List<T> queryEquals(Class<T> type, String column, Object value)
    {
        return queryEquals(type, column, value, Collections.emptyList());
    }

    public <T> List<T> queryEquals(Class<T> type, Map<String, Object> matches)
    {
        try {
            Dao<T, ?> dao = dao(type);
            QueryBuilder<T, ?> queryBuilder = dao.queryBuilder();
            Where<T, ?> whereClause = queryBuilder.where();
            Iterator<Map.Entry<String, Object>> entries = matches.entrySet().iterator();
            Map.Entry<String, Object> entry;

            while (entries.hasNext()) {
                entry = entries.next();
                // Each entry adds an equality term, and and is only inserted between terms; for
                // example {a=1, b=2} yields a = 1 AND b = 2.
                whereClause.eq(entry.getKey(), entry.getValue());

                if (entries.hasNext()) {
                    whereClause.and();
                }
            }

            return dao.query(queryBuilder.prepare());
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        // Unlike the other list queries, this fallback is a fresh, mutable list.
        return new ArrayList<>(0);
    }

    public <T> T queryFirstEquals(Class<T> type, String column, Object value, T fallback)
    {
        try {
            Dao<T, ?> dao = dao(type);
            QueryBuilder<T, ?> queryBuilder = dao.queryBuilder();

            // Gives null when no row matches, which is the same as the default fallback on error.
            return dao.queryForFirst(queryBuilder
                    .where()
                    .eq(column, value)
                    .prepare());
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return fallback;
    }

    public <T> T queryFirstEquals(Class<T> type, String column, Object value)
    {
        return queryFirstEquals(type, column, value, null);
    }

    public <T> List<T> queryNotNull(Class<T> type, String column, List<T> fallback)
    {
        try {
            Dao<T, ?> dao = dao(type);
            QueryBuilder<T, ?> queryBuilder = dao.queryBuilder();
            Where<T, ?> whereClause = queryBuilder.where();
            whereClause.isNotNull(column);

            return dao.query(queryBuilder.prepare());
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return fallback;
    }
    public <T> List<T> queryNotNull(Class<T> type, String column)
    {
        return queryNotNull(type, column, Collections.emptyList());
    }



    /* public  - CREATE */

    public <T> void create(T entry)
    {
        try {
            dao(entry).create(entry);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> void create(Class<T> type, Collection<T> data)
    {
        try {
            dao(type).create(data);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> T createIfNotExists(T entry)
    {
        try {
            // On error the unsaved entry is returned, so the result alone does not show whether it
            // was stored.
            return dao(entry).createIfNotExists(entry);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return entry;
    }



    /* public  - UPDATE */

    public <T> void update(T entry)
    {
        try {
            dao(entry).update(entry);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> void createOrUpdate(T entry)
    {
        try {
            dao(entry).createOrUpdate(entry);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> void createOrUpdateWithException(T entry) throws SQLException
    {
        // Same as createOrUpdate, but the SQLException reaches the caller.
        dao(entry).createOrUpdate(entry);
    }



    /* public - DELETE */

    public <T> void delete(T entry)
    {
        try {
            dao(entry).delete(entry);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> void delete(Class<T> type, Collection<T> data)
    {
        try {
            dao(type).delete(data);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> void deleteEquals(Class<T> type, String column, Object matches)
    {
        try {
            Dao<T, ?> dao = dao(type);
            DeleteBuilder<T, ?> deleteBuilder = dao.deleteBuilder();
            // Deletes every row whose column equals matches.
            deleteBuilder.where().eq(column, matches);
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    public <T> void deleteEquals(Class<T> type, Map<String, Object> columns)
    {
        try {
            Dao<T, ?> dao = dao(type);
            DeleteBuilder<T, ?> deleteBuilder = dao.deleteBuilder();
            Where<T, ?> whereClause = deleteBuilder.where();
            Map.Entry<String, Object> entry;
            Iterator<Map.Entry<String, Object>> entries = columns.entrySet().iterator();

            while (entries.hasNext()) {
                entry = entries.next();
                // Builds the same AND chain as the map-based queryEquals, then deletes every
                // matching row.
                whereClause.eq(entry.getKey(), entry.getValue());

                if (entries.hasNext()) {
                    whereClause.and();
                }
            }

            dao.delete(deleteBuilder.prepare());
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }



    /* public - MISC */

    public <T> boolean isTableEmpty(Class<T> clazz)
    {
        try {
            Dao<?, ?> dao = dao(clazz);
            // When counting fails, the table is reported as not empty.
            return dao.countOf() == 0L;
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return false;
    }

    public <T> int clearTable(Class<T> clazz)
    {
        try {
            // Returns the count that ORMLite reports for the cleared table, or -1 on failure.
            return TableUtils.clearTable(
                    db.getConnectionSource(),
                    clazz
            );
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        return -1;
    }

    public <T> boolean exec(Class<T> clazz, Transaction transaction)
    {
        try {
            Dao<T, ?> dao = dao(clazz);
            // Runs the commit through ORMLite's callBatchTasks; any exception from the callback or
            // the batch is caught below and turns the result into false.
            dao.callBatchTasks(() ->
            {
                transaction.commit();
                return null;
            });

            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }

    public interface Transaction
    {
        void commit();
    }



    /* private */

    private <D extends Dao<T, ?>, T> D dao(Class<T> type) throws SQLException
    {
        return db.createDao(type);
    }

    private <D extends Dao<T, ?>, T> D dao(T entry) throws SQLException
    {
        // The DAO is chosen by the entry's runtime class, so an instance of a subclass gets that
        // subclass's DAO.
        return (D) dao(entry.getClass());
    }
}
