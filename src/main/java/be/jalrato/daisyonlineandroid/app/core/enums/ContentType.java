/*
 * Plain set of content categories with no attached data, one constant per category.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum ContentType {
    ISSUED, NEW, EXPIRED, WISHES, RESERVATIONS, MOSTREAD, PERIODICALS, SUBSCRIPTIONS, BOOKS, RADIOPLAYS, LECTURES
}
