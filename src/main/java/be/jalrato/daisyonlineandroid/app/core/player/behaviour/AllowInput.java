/*
 * Forwards each play, previous and next call to the matching AsyncDaisyBook lookup, and passes the
 * resulting Single to the shared NodeProvider. The provider delivers the node to the callback on
 * the main thread.
 */
package be.jalrato.daisyonlineandroid.app.core.player.behaviour;

import be.jalrato.daisyonlineandroid.app.core.player.NodeProvider;
import be.jalrato.daisyonlineandroid.app.core.player.interfaces.InputBehaviour;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

/**
 * Allows all input calls and forwards them to the book.
 */
public class AllowInput implements InputBehaviour {

    private final AsyncDaisyBook book;
    /**
     * All six methods share this provider, so a new request cancels any earlier one still pending,
     * and only the latest call reaches its callback.
     */
    private final NodeProvider nodeProvider;

    public AllowInput(AsyncDaisyBook book, NodeProvider nodeProvider) {
        this.book = book;
        this.nodeProvider = nodeProvider;
    }

    @Override
    public void play(int level, int index, Callback<Node> callback) {
        // If the lookup yields NULL_NODE, the provider builds the node from the current SMIL file
        // instead. If it fails, the callback gets NULL_NODE.
        nodeProvider.getNode(book.getNode(level, index), callback);
    }

    @Override
    public void play(int pageNumber, Callback<Node> callback) {
        nodeProvider.getNode(book.getNodeFromPage(pageNumber), callback);
    }

    @Override
    public void play(Position position, Callback<Node> callback) {
        nodeProvider.getNode(book.getNodeFromPosition(position), callback);
    }

    @Override
    public void play(String nodeId, ParseInfo parseInfo, Callback<Node> callback) {
        nodeProvider.getNode(book.getNodeById(nodeId, parseInfo), callback);
    }

    @Override
    public void previous(Navigation navigation, long offset, Callback<Node> callback) {
        // The offset is passed to the book as is. What it measures is up to
        // AsyncDaisyBook.getPreviousNode and getNextNode.
        nodeProvider.getNode(book.getPreviousNode(navigation, offset), callback);
    }

    @Override
    public void next(Navigation navigation, long offset, Callback<Node> callback) {
        nodeProvider.getNode(book.getNextNode(navigation, offset), callback);
    }
}
