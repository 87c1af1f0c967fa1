/*
 * Implements InputBehaviour with methods that do nothing, so navigation requests are dropped while
 * this behaviour is in use. No callback is ever invoked, so a caller waiting for a node gets no
 * result, not even NULL_NODE.
 */
package be.jalrato.daisyonlineandroid.app.core.player.behaviour;

import be.jalrato.daisyonlineandroid.app.core.player.interfaces.InputBehaviour;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

/**
 * Ignores all input calls
 */
public class IgnoreInput implements InputBehaviour {

    /**
     * Nothing is forwarded to a NodeProvider, so a request that is already pending is not
     * cancelled and can still deliver its node.
     */
    @Override
    public void play(int level, int index, Callback<Node> callback) {
        // Ignore input
    }

    @Override
    public void play(int pageNumber, Callback<Node> callback) {
        // Ignore input
    }

    @Override
    public void play(Position position, Callback<Node> callback) {
        // Ignore input
    }

    @Override
    public void play(String nodeId, ParseInfo parseInfo, Callback<Node> callback) {
        // Ignore input
    }

    @Override
    public void previous(Navigation navigation, long offset, Callback<Node> callback) {
        // Ignore input
    }

    @Override
    public void next(Navigation navigation, long offset, Callback<Node> callback) {
        // Ignore input
    }
}
