/*
 * Declares an empty class with no fields or methods.
 */
package be.jalrato.daisyonlineandroid.app.core.model.daisy;

public class DaisyBook {
}
