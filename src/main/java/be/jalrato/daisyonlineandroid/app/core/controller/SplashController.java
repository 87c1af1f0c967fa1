/*
 * Drives the start-up screen: it records what the app was launched to do, checks Google Play for
 * an app update, then restores or starts a user session. initialize turns launch extras and an
 * opened file into a StartupOption in the cache on an IO thread, then asks Play for update info.
 * If an update is offered, the UI shows it. Otherwise, and also when the user declines through
 * completeUpdate, either a preparation step runs for the CEREPROC TTS engine or the session flow
 * begins. A new session may be seeded from old credential files before falling back to the start
 * screen.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RestartController;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.startup.StartupOption;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashController extends RestartController {

	private final Bundle extras;
	private final Context context;
	private final UIHandler uiHandler;
	private final Uri uri;
	private final AppUpdateManager appUpdateManager;
	private InstallStateUpdatedListener installStateUpdatedListener;

	private Config config;
	private SessionManager sessionManager;
	private DatabaseManager databaseManager;
	private int disposable = 0;
	private Storage storage;

	public SplashController(UIHandler uiHandler, Context context, Uri uri, Bundle extras) {
		super(uiHandler);
		this.extras = extras;
		this.context = context.getApplicationContext();
		this.uiHandler = uiHandler;
		this.uri = uri;

		appUpdateManager = AppUpdateManagerFactory.create(context);
		// The listener is kept in a field so destroy can unregister it. It tells the UI once an
		// update reaches the DOWNLOADED status.
		appUpdateManager.registerListener(installStateUpdatedListener = state -> {
			Log.e("sensoupdate", String.valueOf(state.installStatus()));
			if (state.installStatus() == InstallStatus.DOWNLOADED) {
				uiHandler.renderUpdateReady();
			}
		});

		this.init();
	}

	@Override
	protected void destroy() {
		super.destroy();
		if (appUpdateManager != null && installStateUpdatedListener != null) {
			appUpdateManager.unregisterListener(installStateUpdatedListener);
		}
	}

	@Override
	protected void resume() {
		super.resume();
	}

	public void initialize() {
		// Extras and the URI are handled inside the Single before the update check, so any
		// StartupOption is cached before the UI moves on, and file copying runs on the IO
		// scheduler.
		addSingleDisposable(disposable, Single.create(new SingleOnSubscribe<Object>() {
			@Override
			public void subscribe(SingleEmitter<Object> emitter) throws Exception {
				if (extras != null) {
					handleExtras(extras);
				}
				if (uri != null) {
					handleOpenUri(uri);
				}
				emitter.onSuccess(new Object());
			}
		}).flatMap(o -> checkForUpdate())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorReturnItem(new Pair<>(false, null))
				.subscribe(
				pair -> {
					// pair.first is true only when checkForUpdate found an allowed update, and
					// pair.second then carries its info.
					if (pair.first) {
						Log.e("sensoupdate", "update available launching");
						uiHandler.renderUpdateAvailable(appUpdateManager, pair.second);
					} else {
						Log.e("sensoupdate", "no update available launching");
						// With the CEREPROC engine the UI runs a preparation step instead of
						// starting the session here.
						if (config.getTtsEngine().equals(TtsEngine.CEREPROC)) {
							uiHandler.renderPreparation();
						} else {
							startSession();
						}
					}
				},
				error -> {
					error.printStackTrace();
				}
		));
	}

	/**
	 * Called after the UI has offered the update. true completes the downloaded update; false
	 * continues startup exactly as when no update exists.
	 */
	public void completeUpdate(boolean userAgrees) {
		if (userAgrees) {
			appUpdateManager.completeUpdate();
		} else {
			if (config.getTtsEngine().equals(TtsEngine.CEREPROC)) {
				uiHandler.renderPreparation();
			} else {
				startSession();
			}
		}
	}

	private void init() {
		this.storage = Storage.getInstance();
		this.config = Application.getInstance().getConfig();
		this.databaseManager = DatabaseManager.getInstance();
		this.sessionManager = SessionManager.getInstance();
	}

	private void handleExtras(Bundle extras) {
		String feature;

		// "thing" takes priority over "feature". A feature becomes a PLAYER start only if some
		// entry of the play-query array contains its lowercased form as a substring. The cached
		// value keeps the original case.
		if (extras.containsKey("thing")) {
			Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.SEARCH, extras.getString("thing")));
		} else if (extras.containsKey("feature")) {
			feature = extras.getString("feature").toLowerCase();
			String[] playQueries = context.getResources().getStringArray(R.array.va_play_queries);
			for (String playQuery : playQueries) {
				if (playQuery.contains(feature)) {
					Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.PLAYER, extras.getString("feature")));
					break;
				}
			}
		}
	}

	private void handleOpenUri(Uri uri) {
		File cacheDir = Storage.getInstance().getContentImportedDir();
		cacheDir.mkdirs();
		// getName keeps only the last segment of the reported name. The canonical check then
		// rejects any name that still resolves outside the imported-content directory.
		String fileName = new File(getFileName(uri)).getName();
		File cacheFile = new File(Storage.getInstance().getContentImportedDir(), fileName);
		if (!isInsideDir(cacheDir, cacheFile)) {
			return;
		}
		// An existing copy with the same name is reused without copying again.
		if (cacheFile.exists()) {
			Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.FILE, cacheFile));
		}

		if (!cacheFile.exists()) {
			ContentResolver resolver = context.getContentResolver();
			try (InputStream input = resolver.openInputStream(uri);
				 OutputStream output = new FileOutputStream(cacheFile)) {

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[8192];
				int length;
				// Copies in 8 KB chunks until the end of the stream.
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}

				// Closing the input/output file
				input.close();
				output.close();

				Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.FILE, cacheFile));
			} catch (FileNotFoundException e) {
				// A failed open or copy deletes the partial file and sets no startup option.
				cacheFile.delete();
			} catch (IOException e) {
				cacheFile.delete();
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as imported2/x from matching a dir named
			// imported, and a path equal to dir itself also fails.
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String getFileName(Uri uri) {
		String result = null;
		// Content URIs use the provider's display name. Otherwise, or when none is returned, the
		// last segment of the URI path is used, e.g. /files/book.zip gives book.zip.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	/**
	 * Imports saved accounts from a delimited file, one account per row. A nine-field row gives
	 * username from field 7, password from field 8 and server URL from field 3. A three-field row
	 * gives username from field 1 and password from field 2, with a fixed server URL. Returns true
	 * if any row was imported. The file name is then deleted from app storage whether or not
	 * reading succeeded.
	 */
	private boolean getOldCredentials(File file, String regex) {
		BufferedReader reader;
		boolean oldCredentials = false;
		try {
			reader = new BufferedReader(new FileReader(file));

			String row;
			while ((row = reader.readLine()) != null) {
				String[] cell = row.split(regex);

				if (cell.length == 9 && !TextUtils.isEmpty(cell[8]) && !TextUtils.isEmpty(cell[7]) && !TextUtils.isEmpty(cell[3])) {
					Log.i("debug", "New Credential found:  [username= " + cell[7] + " , URL=" + cell[3] + "]");
					this.renew(cell[7], cell[8], cell[3]);
					oldCredentials = true;
				}
				if (cell.length == 3 && !TextUtils.isEmpty(cell[0]) && !TextUtils.isEmpty(cell[1]) && !TextUtils.isEmpty(cell[2])) {
					Log.i("debug", "New TextTalk Credential:  [username= " + cell[1] + " , URL=" + cell[0] + "]");
					this.renew(cell[1], cell[2], "https://daisyonline.textalk.se/service.php/");
					oldCredentials = true;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		context.deleteFile(file.getName());

		return oldCredentials;
	}

	private void renew(String username, String password, String url) {
		// Needs a stored Server whose URL equals the given one exactly; get() on an empty result
		// throws.
		Server server = Stream.of(databaseManager.queryAll(Server.class))
				.filter(server1 -> server1.getUrl().equals(url))
				.findFirst().get();
		BasicUser user = new BasicUser(server, username);
		user.setPassword(password);
		// The user is persisted and the new session becomes current; with several rows, the last
		// one imported stays current.
		BasicSession session = new BasicSession(user, password);
		databaseManager.createOrUpdate(user);
		sessionManager.setCurrent(session);
	}

	private void startSession() {
		// A restored last session goes straight to main; only otherwise are old credentials
		// considered.
		if (sessionManager.tryRestoreLastSession()) {
			uiHandler.renderMain();
		} else {
			startNewSession();
		}
	}

	private void startNewSession() {
		boolean openID = config.useOpenIDConnectAuthorization();
		File oldServers = storage.getOldServersFile();
		File textTalk = storage.getTextTalkFile();
		boolean oldOrTextTalkImported;
		// Import is skipped under OpenID Connect authorization or when neither file exists. Each
		// split pattern matches its delimiter only outside double-quoted text, so quoted fields
		// may contain commas or semicolons.
		if (openID || (!oldServers.exists() && !textTalk.exists())) {
			oldOrTextTalkImported = false;
		} else {
			// Both files are always read, so a non-short-circuit or is used
			oldOrTextTalkImported =
					getOldCredentials(oldServers, ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")
							| getOldCredentials(textTalk, ";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		}

		// Main screen if any account was imported, otherwise the start screen.
		if (oldOrTextTalkImported) {
			uiHandler.renderMain();
		} else {
			renderStart();
		}
	}

	private Single<Pair<Boolean, AppUpdateInfo>> checkForUpdate() {
		Log.e("sensoreader", "checking for update");
		// Wraps the Play update task in a Single that never errors, since cancellation and failure
		// both emit (false, null). An update counts only if it is available and the flexible or
		// immediate type is allowed.
		return Single.create(emitter -> appUpdateManager
				.getAppUpdateInfo()
				.addOnSuccessListener(
						appUpdateInfo -> {
							if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
									&& (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) || appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))) {
								Log.e("sensoupdate", "update available");
								emitter.onSuccess(new Pair<Boolean, AppUpdateInfo>(true, appUpdateInfo));
							} else {
								Log.e("sensoupdate", "no update available");
								emitter.onSuccess(new Pair<Boolean, AppUpdateInfo>(false, appUpdateInfo));
							}
						}).addOnCanceledListener(() -> emitter.onSuccess(new Pair<Boolean, AppUpdateInfo>(false, null)))
				.addOnFailureListener(e -> emitter.onSuccess(new Pair<Boolean, AppUpdateInfo>(false, null))));
	}

	/**
	 * UI handler for SplashController
	 */
	public interface UIHandler extends RestartController.UIHandler {
		void renderMain();

		void renderPreparation();

		void renderUpdateReady();

		void renderUpdateAvailable(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo);
	}

}
