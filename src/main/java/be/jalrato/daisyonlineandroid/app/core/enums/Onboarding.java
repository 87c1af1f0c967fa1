/*
 * Onboarding steps: a key features screen followed by four numbered pages, as declared.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum Onboarding {
    KEY_FEATURES,
    PAGE_1,
    PAGE_2,
    PAGE_3,
    PAGE_4
}
