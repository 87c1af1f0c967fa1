/*
 * Lists two input kinds: USERNAME and PASSWORD.
 */
package be.jalrato.daisyonlineandroid.app.core.model.input;

public enum InputType {
    USERNAME,PASSWORD;
}
