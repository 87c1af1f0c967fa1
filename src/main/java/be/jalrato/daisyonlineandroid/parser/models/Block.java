package be.jalrato.daisyonlineandroid.parser.models;

/**
 * Has just an ID
 */
public class Block {
    /**
     * Package access only; no constructor sets this id.
     */
    String id;
}
