/*
 * Features as distinct single-bit flags, each a power of two, so several combine into one long
 * with OR and are tested with AND.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum Feature {

    WISHLIST(0x01),
    SEARCH(0x02),
    BROWSE(0x04),
    ANNOUNCEMENTS(0x08),
    DYNAMIC_RETURN_CONTENT(0x10),
    RETURN_CONTENT(0x20),
    RESERVATIONS(0x40),
    EPUB_STREAMING(0x80),
    MOST_READ(0x100),
    BROWSE_DEDICON(0x200),
    FEEDBACK(0x400),
    SUBSCRIPTION(0x800);

    /**
     * For example SEARCH | BROWSE is 0x06, and masking that with 0x04 shows BROWSE is set.
     */
    public final long flag;

    Feature(long flag) {
        this.flag = flag;
    }
}
