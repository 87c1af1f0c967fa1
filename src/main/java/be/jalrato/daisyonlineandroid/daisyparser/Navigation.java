/*
 * Units passed to next and previous node lookups: levels 1 to 6, ANY, SENTENCE, PAGE, or fixed
 * time skips.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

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
    SKIP_2_MINUTES;
}
