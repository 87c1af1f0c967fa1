/*
 * Appends the int, then the char, to the caller's builder and returns the builder's entire
 * contents.
 */
package app.navigation2;

public final class TextUtil2 {

    public static String appendIntAndChar(StringBuilder builder, int i, char c) {
        builder.append(i);
        builder.append(c);
        return builder.toString();
    }
}
