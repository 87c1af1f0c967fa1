/*
 * Declares an empty class with no fields or methods.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

@SuppressWarnings("NewApi")
public class DownloadJobService {
}
