/*
 * Opens a SQLite database shipped as an app asset and exposes it to ORMLite through one connection
 * source built on this helper. createDao returns the DAO that ORMLite has already cached for the
 * class. Otherwise it builds one from a table config derived from the class's annotations or, if
 * there is none, directly from the class.
 */
package be.jalrato.daisyonlineandroid.framework.core.database;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.sql.SQLException;

public class Database extends SQLiteAssetHelper
{
    private AndroidConnectionSource connectionSource;



    /* public */

    public Database(Context context, String name, int version)
    {
        // A null cursor factory means the default cursors are used.
        super(context, name, null, version);
        this.connectionSource = new AndroidConnectionSource(this);
    }

    public <D extends Dao<T, ?>, T> D createDao(Class<T> clazz) throws SQLException
    {
        D dao = DaoManager.lookupDao(connectionSource, clazz);
        if (dao != null) {
            return dao;
        }

        DatabaseTableConfig<T> tableConfig = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);
        if (tableConfig == null) {
            return DaoManager.createDao(connectionSource, clazz);
        } else {
            return DaoManager.createDao(connectionSource, tableConfig);
        }
    }

    public AndroidConnectionSource getConnectionSource()
    {
        return connectionSource;
    }
}
