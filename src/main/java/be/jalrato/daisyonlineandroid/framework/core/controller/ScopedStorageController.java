/*
 * Records document access granted through the storage access framework so that it persists and is
 * tied to the signed-in user. The UI handler shows the picker through renderScopedStorageRequest.
 * The chosen documents come back to onScopedStorageResult, which persists access to each URI and
 * stores a record for the current session's user. getScopedStorageRecords reads back that user's
 * records.
 */
package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.scoped_storage.ScopedStorageRecord;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.util.List;

public abstract class ScopedStorageController extends BaseController
{
    private final UIHandler uiHandler;

    protected final Context context;



    public ScopedStorageController(ScopedStorageController.UIHandler uiHandler, Context context)
    {
        this.uiHandler = uiHandler;
        // Keeps the application context, so the controller holds no reference to the caller's own
        // context.
        this.context = context.getApplicationContext();
    }



    /* public */

    public void onScopedStorageResult(List<Uri> uris, boolean write)
    {
        User user = SessionManager.getInstance()
                .getCurrent()
                .getUser();

        for (Uri uri : uris) {
            // Read and write access are both requested for every URI whatever the write flag says;
            // the flag is only stored in the record.
            persistUriAccess(uri);

            ScopedStorageRecord record = new ScopedStorageRecord(user, uri, write);
            // createIfNotExists inserts only when no row with the record's id already exists.
            DatabaseManager.getInstance().createIfNotExists(record);
        }
    }

    public void onError()
    {
        uiHandler.renderError(R.string.error_general);
    }



    /* protected */

    protected void renderScopedStorageRequest(boolean write, String[] mimeTypes)
    {
        uiHandler.renderScopedStorageRequest(write, mimeTypes);
    }

    protected List<ScopedStorageRecord> getScopedStorageRecords()
    {
        User user = SessionManager.getInstance()
                .getCurrent()
                .getUser();

        // Filters on the user_id column, so only records created for the current user are
        // returned.
        return DatabaseManager.getInstance()
                .queryEquals(ScopedStorageRecord.class, "user_id", user.getId());
    }



    /* private */

    private void persistUriAccess(Uri uri)
    {
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ContentResolver resolver = context.getContentResolver();
        resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }



    /* public */

    public interface UIHandler
    {
        void renderScopedStorageRequest(boolean write, String[] mimeTypes);
        void renderError(int titleRes);
    }
}
