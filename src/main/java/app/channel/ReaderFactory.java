/*
 * Creates a SyncMediaPlayerImpl for a given integer id.
 */
package app.channel;

import app.reader.SyncMediaPlayerImpl;

public interface ReaderFactory {

    SyncMediaPlayerImpl createReader(int id);
}
