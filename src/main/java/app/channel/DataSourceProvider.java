/*
 * Looks up a RandomAccessDataSource for a given integer id.
 */
package app.channel;

import com.telnetro.core.io.RandomAccessDataSource;

public interface DataSourceProvider {

    RandomAccessDataSource getDataSource(int id);
}
