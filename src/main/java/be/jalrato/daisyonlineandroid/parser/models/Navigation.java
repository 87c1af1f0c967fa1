/*
 * Navigation units; the first six are heading levels, looked up by ordinal as level minus one.
 */
package be.jalrato.daisyonlineandroid.parser.models;

public enum Navigation {
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5,
    LEVEL_6,
    ANY,
    SENTENCE,
    PAGE,
    SKIP_15_SECONDS,
    SKIP_30_SECONDS,
    SKIP_2_MINUTES
}
