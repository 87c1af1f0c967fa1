/*
 * Singleton that holds the app's storage locations. initialize must run with a Context before the
 * instance getters return non-null values, because that is the only place the instance fields are
 * set. Most paths sit under the app's external files directory and a few under the internal cache
 * or files directories. Only the content cache, content download, TTS temp and temp HTML folders
 * are created there; the others are just paths. The expansion-file lookup scans the shared obb
 * folder and picks the highest version.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Beheer van lokale opslag voor de gehele app
 */
@SuppressWarnings("unused")
public class Storage {
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Resolved once when the class loads, independent of initialize.
     */
    public static File DOWNLOADS;
    static {
        DOWNLOADS  =  Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS);
    }

    private File contentCacheDir;
    private File contentImportedDir;
    private File contentDownloadDir;
    private File jsFile;
    private File manualDir;
    private File ttsDir;
    private File ttsTempFile;

    private File oldServersFile;
    private File oldVoicesDir;
    private File textTalkFile;

    private File obbDir;

    private File cereprocLicenseFile;
    private File cacheDir;
    private File audioNotesDir;
    private File tempZip;

    private File filesDir;
    private File tempHtmlDir;

    /*********************************************************
     * Singleton
     ********************************************************/

    private static final Storage instance = new Storage();

    public static Storage getInstance() {
        return instance;
    }

    private Storage() {

    }

    /*********************************************************
     * Methods
     ********************************************************/
    public void initialize(Context context){
        // getExternalFilesDir can return null when shared storage is unavailable. new File(null,
        // name) then gives a path relative to the working directory.
        File alternativeDir = context.getExternalFilesDir(null);
        cacheDir = new File(alternativeDir, "cached_files");
        contentCacheDir = new File(alternativeDir, "content_cache");

        contentCacheDir.mkdirs();

        contentDownloadDir = new File(alternativeDir, "content_download");

        contentDownloadDir.mkdirs();

        jsFile = new File(alternativeDir, "js");
        ttsDir = new File(alternativeDir, "tts");
        manualDir = new File(alternativeDir, "manual");
        // This is created as a directory, inside the app's internal cache rather than external
        // storage.
        ttsTempFile = new File(context.getCacheDir(), "TTS_temp_files");

        ttsTempFile.mkdirs();

        cereprocLicenseFile = new File(ttsDir, "license.lic");

        // Built as <external storage root>/Android/obb/<package name>.
        obbDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + EXP_PATH + context.getPackageName());

        audioNotesDir = new File(alternativeDir, "audio_notes");

        tempZip = new File(context.getCacheDir(), "temp.zip");

        contentImportedDir = new File(alternativeDir, "content_imported");

        filesDir = alternativeDir;
        tempHtmlDir = new File(cacheDir, "html");

        tempHtmlDir.mkdirs();

        // Any temp.zip left over from an earlier run is removed each time initialize runs.
        tempZip.delete();

        // This local hides the filesDir field, so the three legacy entries point into internal
        // storage and not into the external directory stored above.
        File filesDir = context.getFilesDir();
        this.oldServersFile = new File(filesDir, "servers.csv");
        this.oldVoicesDir = new File(filesDir, "cereproc");
        this.textTalkFile = new File(filesDir, "serverConfig_1");
    }

    public boolean isCachedFilePath(String path){
        // A leading slash is added first, then a substring check runs. This means the cache path
        // can appear anywhere in the given path, not only at its start.
        if(!path.startsWith("/")) path = "/" + path;
        return path.contains(cacheDir.getPath());
    }

    /*********************************************************
     * Getters
     ********************************************************/

    public File getContentCacheDir() {
        return contentCacheDir;
    }

    public File getContentDownloadDir() {
        return contentDownloadDir;
    }

    public File getContentImportedDir() {
        return contentImportedDir;
    }

    public File getJavascriptDir() {
        return jsFile;
    }


    public File getTtsDir() {
        return ttsDir;
    }

    public File getManualDir() {
        return manualDir;
    }

    public File getTtsTempFile() {
        // The directory is made again on each call in case it was removed after initialize.
        ttsTempFile.mkdirs();
        return ttsTempFile;
    }

    public File getCereprocLicenseFile() {
        return cereprocLicenseFile;
    }

    public File getOldServersFile() {
        return oldServersFile;
    }

    public File getOldVoicesDir() {
        return oldVoicesDir;
    }

    public File getTextTalkFile() {
        return textTalkFile;
    }

    public File getObbDir() {
        return obbDir;
    }

    public File getAudioNotesDir() {
        return audioNotesDir;
    }

    /**
     * Returns null when no expansion file is found.
     */
    public File getMostRecentObbFile(Context context) {
        String obbFilePath = getAPKExpansionFile(context);
        if (!TextUtils.isEmpty(obbFilePath)) return new File(obbFilePath);
        return null;
    }

    public File getTempZip() {
        return tempZip;
    }

    public File getFilesDir() {
        return filesDir;
    }

    public File getTempHtmlDir() {
        return tempHtmlDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    private String getAPKExpansionFile(Context ctx) {
        String packageName = ctx.getPackageName();
        String path = null;
        // External storage must be mounted and the obb folder must exist; otherwise the result is
        // null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && this.obbDir.exists()) {
            final File obbDir = this.obbDir;

            // write path - always use the highest version
            File[] files = obbDir.listFiles();
            // The version that ObbUtils extracts from each file name is compared here. If no name
            // yields a version above 0, the lookup builds the name main.0.<package>.obb.
            int highestVersion = 0;
            for (File file : files) {
                int version = ObbUtils.extractObbVersion(ctx, file.getName());
                if (version > highestVersion) {
                    highestVersion = version;
                }
            }

            // Example: highest version 12 for package p gives <obbDir>/main.12.p.obb. It is
            // returned only if it is a regular file, so only main expansion files are ever found.
            File expPath = new File(obbDir + File.separator + "main." + highestVersion + "." + packageName
                    + ".obb");
            if (expPath.isFile()) {
                path = expPath.toString();
            }
        }
        return path;
    }
}
