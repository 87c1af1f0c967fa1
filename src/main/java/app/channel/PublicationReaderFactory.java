package app.channel;

import reader.EpubReaderPublicationBase;

public interface PublicationReaderFactory {

    /**
     * Builds an EpubReaderPublicationBase for the given int id.
     */
    EpubReaderPublicationBase createReader2(int id);
}
