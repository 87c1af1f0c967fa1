/*
 * Presents a zip file in local storage as a bookshelf entry and looks up its stored Content by the
 * file's URI when constructed. Progress, date and last-used values come from that Content, with
 * fallbacks when there is none: -1, the current time, and the epoch. setContent replaces the
 * Content and saves it to the database.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.util.Date;

public class Zip implements LocalBookshelfController.LocalContent {

    private final DatabaseManager db = DatabaseManager.getInstance();
    private final IFile file;
    private Content content;
    /**
     * Selection is held in memory only and is not saved.
     */
    private boolean isSelected;

    public Zip(IFile file) {
        this.file = file;
        // Null when no row with this URI exists, a case the getters below cover.
        this.content = db.queryById(Content.class, file.getUri());
    }

    @Override
    public String getTitle() {
        return file.getName();
    }

    @Override
    public int getProgress() {
        return content != null ? content.getProgress() : -1;
    }

    @Override
    public Date getDate() {
        return content != null ? content.getDate() : new Date();
    }

    public void setContent(Content content) {
        this.content = content;
        db.createOrUpdate(content);
    }

    public Content getContent() {
        return content;
    }

    public IFile getFile() {
        return file;
    }

    @Override
    public Date getLastUsed() {
        return content != null ? content.getLastUsed() : new Date(0);
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String getCover() {
        return null;
    }

    @Override
    public String getCreator() {
        return null;
    }
}
