package app.channel;

/**
 * Marks the object the reading system engine channel reports to.
 */
public interface PublicationInteractor {
}
