/*
 * Bundles a Content item with its page count, reader navigation data and an EPUB flag, all set
 * once in the constructor and read through getters.
 */
package be.jalrato.daisyonlineandroid.app.core.model.telnetro;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import com.telnetro.readingsystem.base.ReaderPublicationNavigation;

public class TelnetroModel {
    private final Content content;
    private final ReaderPublicationNavigation navigationData;
    private final int pages;
    private final boolean isEpub;

    public TelnetroModel(Content content, int pages, ReaderPublicationNavigation navigationData, boolean isEpub) {
        this.content = content;
        this.navigationData = navigationData;
        this.pages = pages;
        this.isEpub = isEpub;
    }

    public Content getContent() {
        return content;
    }
    public String getContentId() {
        // Delegates to content.getContentId, so a null content passed to the constructor fails
        // here rather than when the model is built.
        return content.getContentId();
    }

    public ReaderPublicationNavigation getNavigationData() {
        return navigationData;
    }

    public int getPages() {
        return pages;
    }
    public boolean isEpub() {
        return isEpub;
    }
}
