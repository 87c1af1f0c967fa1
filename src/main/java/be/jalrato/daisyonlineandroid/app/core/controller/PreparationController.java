/*
 * Prepares the app before its first screen by making sure the text-to-speech voices match the
 * newest expansion (OBB) file, then routes to the next screen. initialize checks storage
 * permission and asks for it through the inherited eval flow when needed; otherwise it compares
 * the stored OBB version with the newest file on disk. When the file is newer, renewExpansionData
 * deletes old voice folders and older OBB files and unpacks the newest one on an I/O thread. It
 * then records that file's version on the main thread. Every path ends in renderNext, which
 * chooses main, onboarding, server selection or login.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.ObbUtils;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.misc.ZipUtil;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class PreparationController extends PermissionController {
    private final UIHandler uiHandler;
    private Storage storage;
    /**
     * Set once progress is shown, so a later initialize call, for example after the view is
     * rebuilt, shows the progress state again.
     */
    private boolean isLoading;
    /**
     * Guards the permission and version check so it runs on the first initialize only.
     */
    private boolean isInitialized;

    public PreparationController(UIHandler uiHandler, Context context) {
        super(uiHandler, context.getApplicationContext());

        this.uiHandler = uiHandler;
        init();
    }

    @SuppressLint("CheckResult")
    public void initialize() {
        if (isLoading)
            renderProgress();

        if (!isInitialized) {
            // Above SDK level S the write permission is not checked, and the version check runs
            // directly.
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT > Build.VERSION_CODES.S)
                // check if voices are up-to-date with current expansion file
                checkForNewExpansionData();
            else
                eval();
        }

        isInitialized = true;
    }

    private void init() {
        storage = Storage.getInstance();
    }

    private void eval() {
        // run fires once the permission is granted and goes straight to renewal, skipping the
        // version comparison; denied does nothing.
        eval(new Permissible() {
            @Override
            public void run() {
                renewExpansionData();
            }

            @SuppressLint("CheckResult")
            @Override
            public void denied() {}

            @Override
            public int getRationale() {
                // Showing the rationale also moves the user on to the next screen.
                renderNext();
                return R.string.storage_permission_rationale;
            }

            @Override
            public String getPermission() {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        });
    }

    private void checkForNewExpansionData() {
        // 0 is the fallback when no version has been stored yet.
        int obbVersionDownloaded = SystemSettings.get(SystemSetting.OBBVERSION, Integer.class, 0);

        File mostRecentObbFile = storage.getMostRecentObbFile(context);
        // A missing OBB file counts as version 0, so with nothing stored it leads to renderNext.
        // E.g. stored 3 and file version 4 triggers renewal, while stored 4 and file version 4
        // does not.
        int mostRecentObbVersion = mostRecentObbFile != null ? ObbUtils.extractObbVersion(context, mostRecentObbFile.getName()) : 0;

        if (mostRecentObbVersion > obbVersionDownloaded)
            renewExpansionData();
        else
            renderNext();
    }

    private void renewExpansionData() {
        renderProgress();

        // Runs on an I/O thread and turns a missing file into an error. Completable.create also
        // delivers an exception thrown inside, such as the wrapped IOException from unpacking, to
        // onError.
        CompletableOnSubscribe cs = emitter -> {
            File mostRecentObbFile = storage.getMostRecentObbFile(context);

            if (mostRecentObbFile != null && mostRecentObbFile.exists()) {
                cleanUpOldData();
                copyObbToExternalMemory();
                emitter.onComplete();
            }
            else
                emitter.onError(new Exception("No expansion file exists"));
        };

        Completable.create(cs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so the inherited disposal can cancel the work.
                        addDisposable(d);
                    }

                    @Override
                    public void onComplete() {
                        // The version parsed from the file name is stored after unpacking, so the
                        // next checkForNewExpansionData finds no newer file.
                        String filename = storage.getMostRecentObbFile(context).getName();
                        SystemSettings.set(SystemSetting.OBBVERSION, ObbUtils.extractObbVersion(context, filename));
                        renderNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed renewal still lets the user continue, and the stored version
                        // stays unchanged, so the next check tries again.
                        renderNext();
                    }
                });
    }

    private void cleanUpOldData() {
        // Deleting the voices first empties the TTS folder, so the non-empty check in
        // copyObbToExternalMemory does not skip the unpack.
        deleteVoices();

        String filename = storage.getMostRecentObbFile(context).getName();
        int mostRecentObbVersion = ObbUtils.extractObbVersion(context, filename);
        deleteOldObbFiles(mostRecentObbVersion);
    }

    private void deleteVoices() {
        File voicesDir = storage.getOldVoicesDir();
        File ttsDir = storage.getTtsDir();

        if (voicesDir.exists())
            Files.deleteRecursive(voicesDir, true);

        if (ttsDir.exists())
            Files.deleteRecursive(ttsDir, true);
    }

    /**
     * Removes only files whose parsed version is below the given one; e.g. with version 5 a
     * version-3 file is deleted and the version-5 file stays.
     */
    private void deleteOldObbFiles(int version) {
        File obbDir = storage.getObbDir();

        if (obbDir.exists()) {
            for (File file : obbDir.listFiles()) {
                int fileVersion = ObbUtils.extractObbVersion(context, file.getName());

                if (fileVersion < version)
                    file.delete();
            }
        }
    }

    private void copyObbToExternalMemory() {
        File ttsDir = storage.getTtsDir();

        // An existing, non-empty TTS folder is taken as already unpacked.
        if (ttsDir.exists() && ttsDir.list().length > 0)
            return;

        String path = storage.getMostRecentObbFile(context).getAbsolutePath();
        try {
            copyOverVoices(path);
        } catch (IOException e) {
            // Rethrown unchecked so it can leave the emitter lambda and reach onError.
            throw new RuntimeException(e);
        }
    }

    private void copyOverVoices(String path) throws IOException {
        File ttsDir = storage.getTtsDir();

        // Creates the folder and any missing parents before unpacking the zip into it.
        if (!ttsDir.exists())
            ttsDir.mkdirs();

        ZipUtil.unpackZip(path, ttsDir);
    }

    private void renderNext() {
        // Order of choice: the main screen if a session is restored, then onboarding only when the
        // config supports it and FIRST_RUN is still true (true when unset), then server list or
        // login by select mode.
        if (SessionManager.getInstance().tryRestoreLastSession())
            uiHandler.renderMain();
        else if (Application.getInstance().getConfig().supportsOnboarding() && SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true))
            uiHandler.renderOnboarding();
        else if (Application.getInstance().getConfig().getServerSelectMode() == ServerSelectMode.LIST)
            uiHandler.renderServerSelect();
        else
            uiHandler.renderLogin();
    }

    private void renderProgress() {
        isLoading = true;
        uiHandler.renderProgress();
    }

    public interface UIHandler extends PermissionController.UIHandler {
        void renderOnboarding();

        void renderProgress();

        void renderMain();

        void renderLogin();

        void renderServerSelect();
    }
}
