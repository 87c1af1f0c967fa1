package app.channel;

import app.reader.ReaderPublicationImpl;

public interface PublicationReaderFactory {

    /**
     * Builds a ReaderPublicationImpl for the given int id.
     */
    ReaderPublicationImpl createReader2(int id);
}
