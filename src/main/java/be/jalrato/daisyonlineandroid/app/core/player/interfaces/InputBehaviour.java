package be.jalrato.daisyonlineandroid.app.core.player.interfaces;

import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

/**
 * InputBehaviour for DaisyPlayer.
 */
public interface InputBehaviour {

    /**
     * Plays from the given {@link Position}
     *
     * @param position - {@link Position} of the given content
     * @param callback - {@link Callback} receiving the resulting {@link Node}
     */
    void play(Position position, Callback<Node> callback);

    /**
     * Plays the given book
     *
     * @param id - book id
     * @param parseInfo - {@link ParseInfo} object associated with book
     * @param callback - {@link Callback} receiving the resulting {@link Node}
     */
    void play(String id, ParseInfo parseInfo, Callback<Node> callback);

    /**
     * Plays the currently loaded book
     *
     * @param callbackEventType - event type
     * @param callbackPosition - position
     * @param callback - {@link Callback} receiving the resulting {@link Node}
     */
    void play(int callbackEventType, int callbackPosition, Callback<Node> callback);

    /**
     * Plays the currently loaded book from the given point
     *
     * @param seconds - position from beginning to start the book from
     * @param callback - {@link Callback} receiving the resulting {@link Node}
     */
    void play(int seconds, Callback<Node> callback);

    /**
     * Jumps to the next available position
     *
     * @param navigation - type of {@link Navigation}
     * @param nav - position to continue from
     * @param callback - {@link Callback} receiving the resulting {@link Node}
     */
    void next(Navigation navigation, long nav, Callback<Node> callback);

    /**
     * Jumps to the previous available position
     *
     * @param navigation - type of {@link Navigation}
     * @param nav - position to continue from
     * @param callback - {@link Callback} receiving the resulting {@link Node}
     */
    void previous(Navigation navigation, long nav, Callback<Node> callback);
}
