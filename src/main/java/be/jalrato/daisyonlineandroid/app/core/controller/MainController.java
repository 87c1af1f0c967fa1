/*
 * Drives the main screen of the app. On construction it reads the config and the shared managers,
 * groups the sessions by server, builds the menu flags and subscribes to bus events for
 * announcement counts, server changes and forced logout. initialize() then renders the server
 * info, title, menu and active-server list, and takes any startup option out of the cache to open
 * local books, search or the last played content. Choosing a server either activates one of its
 * sessions or routes to onboarding or login. The manual is copied from the assets and unpacked off
 * the main thread when a newer version appears, then opened in the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.MenuItem;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RestartController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.misc.ZipUtil;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.manual.UserManual;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.startup.StartupOption;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MainController extends RestartController implements IServerSelectController {

  /**
   * Held as the application context, so an activity passed to the constructor is not kept by this
   * controller.
   */
  private final Context context;
  private final UIHandler uiHandler;

  private Config config;
  private Storage storage;
  private MenuConfig menuConfig;
  private DatabaseManager databaseManager;
  private SessionManager sessionManager;

  /**
   * Written only by renderActiveServers, so toggleActiveServers always flips the state that is
   * currently rendered.
   */
  private boolean activeServersShown;
  /**
   * Assigned only in init, with one entry per distinct server holding all of its sessions.
   */
  private List<SessionServer> sessionServers;

  public MainController(final UIHandler uiHandler, final Context context) {
    super(uiHandler);

    this.uiHandler = uiHandler;
    this.context = context.getApplicationContext();

    // init reads sessionManager.getCurrent().getServer() for the menu, so a current session must
    // already exist when the controller is built.
    init();
  }

  public void initialize() {
    // Requires a current session, like init; the startup branches below check for null again
    // before using it.
    uiHandler.renderServerInfo(sessionManager.getCurrent().getServer());
    renderTitle(sessionManager.getCurrent().getServer());
    uiHandler.renderMenu(menuConfig);

    if (config.getServerSelectMode() != ServerSelectMode.LIST || "readwell".equals("booknook")) {
      uiHandler.renderSingleActiveServer();
    }
    renderActiveServers(activeServersShown);

    // check if the app was started in a certain mode..
    StartupOption startupOption = Cache.remove(Key.STARTUP_OPTION);
    if (startupOption != null) {
      switch (startupOption.getType()) {
        case FILE:
          // The option is put back before local books are rendered, so it stays in the cache after
          // the removal above.
          Cache.put(Key.STARTUP_OPTION, startupOption);
          uiHandler.renderLocalBooks();
          break;
        case SEARCH:
          // Search opens only if the current server supports it. The query reaches the search
          // screen through the cache, and a null or empty query does nothing.
          if (SessionManager.getInstance().getCurrent() != null && SessionManager.getInstance().getCurrent().getServer().supports(Feature.SEARCH)) {
            String query = (String) startupOption.getData();
            if (!TextUtils.isEmpty(query)) {
              Cache.put(Key.SEARCH_QUERY, query);
              uiHandler.renderSearch();
            }
          }
          break;
        case PLAYER:
          if (SessionManager.getInstance().getCurrent() != null) {
            // The setting defaults to "", which counts as no last played content. An id with no
            // matching Content row also leaves the screen unchanged.
            String lastPlayedId = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.LAST_PLAYED_CONTENT_ID, String.class, "");
            if (!TextUtils.isEmpty(lastPlayedId)) {
              Content lastPlayed = DatabaseManager.getInstance().queryById(Content.class, lastPlayedId);
              if (lastPlayed != null) {
                renderContent(lastPlayed);
              }
            }
          }
          break;
      }
    }
  }

  public void requestLogout(Context context) {
    // Logout runs only when the confirmation calls the action back.
    uiHandler.renderLogoutConfirmation((Action) () -> logout());
  }

  public void setServer(final String serverType) {
    // Does nothing if the current server already has this type, or if no stored server has it.
    if (!sessionManager.getCurrent().getServer().is(serverType)) {

      final Server server = databaseManager.queryFirstEquals(Server.class, "type", serverType);
      if (server != null) {
        // Collects every open session on the target server. For example, with two sessions on it,
        // select() activates the first of them.
        final List<Session> serverSessions =
            Stream.of(sessionManager.getSessions())
                  .filter((item) -> item.getServer()
                                        .equals(server))
                  .toList();
        if (!serverSessions.isEmpty()) {
          select(new SessionServer(server, serverSessions));
        } else {
          // FIRST_RUN defaults to true when unset, so a fresh install with onboarding support goes
          // to onboarding rather than login.
          if (config.supportsOnboarding() && SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true)) {
            uiHandler.renderOnboarding();
          } else {
            // The chosen server is handed to the login screen through the cache.
            Cache.put(Key.SELECTED_SERVER, server);
            uiHandler.renderLogin();
          }
        }
      }
    }
  }

  @Override
  public void select(final SessionServer sessionServer) {
    // Takes the first session of the group, so the list must not be empty; setServer only calls
    // this with a non-empty list.
    setActiveSession(sessionServer.getSessions().get(0));
    uiHandler.renderActiveServerSelected();
  }

  public void toggleActiveServers() {
    renderActiveServers(!activeServersShown);
  }

  public void openManual() {
    // Runs on an io thread and emits the manual version. The stored version defaults to 0, so the
    // first open copies any manual whose version is above 0. For example, stored 2 and manual 3
    // deletes the old files, copies, and emits 3; stored 3 and manual 3 copies nothing and still
    // emits 3.
    Single.fromCallable(() -> {
      int version = SystemSettings.get(SystemSetting.MANUALVERSION, Integer.class, 0);
      final UserManual userManual = Application.getInstance().getUserManual(context);

      if (userManual != null) {
        final int serverVersion = userManual.getVersion();
        if (serverVersion > version) {
          deleteManual();
          copyOver(userManual);
        }
        return serverVersion;
      }

      // With no manual the error path is taken, and it still calls renderManual on whatever is in
      // the manual directory.
      throw new Exception("Manual not found");
    }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SingleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
              // Registers the subscription with the controller's disposables.
              addDisposable(d);
            }

            @Override
            public void onSuccess(Integer version) {
              // The version is saved only on success. A failed copy reaches onError instead, so
              // the copy is tried again on the next open.
              SystemSettings.set(SystemSetting.MANUALVERSION, version);
              renderManual();
            }

            @Override
            public void onError(Throwable e) {
              e.printStackTrace();
              renderManual();
            }
          });
  }

  public void navigationItemSelected(MenuItem navigationItem) {
    AnalyticsManager.getInstance().log("sidebar navigation", navigationItem.getTitle().toString(), "earshot");
  }

  @SuppressWarnings("ConstantConditions")
  private void init() {
    config = Application.getInstance().getConfig();
    storage = Storage.getInstance();
    databaseManager = DatabaseManager.getInstance();
    sessionManager = SessionManager.getInstance();
    // Grouping relies on Server equality, the same check setServer uses to match sessions to a
    // server.
    sessionServers =
        Stream.of(SessionManager.getInstance().getSessions())
              .groupBy(Session::getServer)
              .map((item) -> new SessionServer(item.getKey(), item.getValue()))
              .toList();
    menuConfig = new MenuConfig(config, sessionManager.getCurrent().getServer());

    RxBus rxBus = RxBus.getInstance();

    // Each bus registration is kept through addRxBusDisposable.
    addRxBusDisposable(
      rxBus.register(UpdateAnnouncementCountEvent.class, (event) ->
             uiHandler.renderAnnouncementCount(event.announcementCount))
    );

    addRxBusDisposable(
        rxBus.register(ChangeServerEvent.class, (event) ->
                             setServer(event.serverType))
    );

    addRxBusDisposable(
        RxBus.getInstance()
             .register(ForceLogout.class, (logout) -> logout())
    );
  }

  private void renderTitle(final Server server) {
    // The server's own name is shown only when more than one server is stored; with exactly one,
    // the generic bookshelf label is used.
    int numServers = databaseManager.queryAll(Server.class).size();
    if (numServers > 1) {
      uiHandler.renderTitle(server.getName(context));
    } else {
      uiHandler.renderTitle(R.string.label_bookshelf);
    }
  }

  @SuppressWarnings("ConstantConditions")
  private void logout() {

    // The server logout is sent only when online, and its result is only logged on error. The
    // local teardown below runs at once without waiting. The current session is read here, before
    // disposeCurrent removes it.
    if (NetworkManager.getInstance().online()) {
      DisposableUtil.addToComposite(
          ServiceManager.getInstance().requestLogout(sessionManager.getCurrent()), getCompositeDisposable()).subscribe(() -> {
      }, (throwable) -> {
        throwable.printStackTrace();
      });
    }
    // Playback and downloads are stopped before the session is disposed.
    DaisyPlayer.stop();
    DownloadManager.getInstance().cancelAll();
    sessionManager.disposeCurrent();

    // In LIST mode this always returns to the start screen, even when other sessions remain.
    if (sessionManager.isSessionAvailable() && config.getServerSelectMode() != ServerSelectMode.LIST) {
      setActiveSession(sessionManager.getSessions().get(0));
      uiHandler.renderActiveServerSelected();
    } else {
      renderStart();
    }
  }

  private void setActiveSession(final Session session) {
    final Session currentSession = sessionManager.getCurrent();
    // Re-selecting the current session is a no-op, so nothing is re-rendered or posted.
    if (currentSession != null && currentSession.equals(session)) {
      return;
    }

    sessionManager.setCurrent(session);

    final Server server = session.getServer();
    // The menu is rebuilt because its feature flags depend on the new server.
    menuConfig = new MenuConfig(config, server);
    uiHandler.renderServerInfo(server);
    renderTitle(server);
    uiHandler.renderMenu(menuConfig);
    // The count is reset to 0 until an UpdateAnnouncementCountEvent arrives for the new session.
    uiHandler.renderAnnouncementCount(0);
    RxBus.getInstance().post(new ActiveSessionChangedEvent(session));
  }

  private void renderActiveServers(boolean show) {
    if (show) {
      uiHandler.renderActiveServers(sessionServers);
    } else {
      // Passing null tells the UI to hide the list.
      uiHandler.renderActiveServers(null);
    }
    activeServersShown = show;
  }

  private void renderManual() {
    final IoFile storageFile = new IoFile(storage.getManualDir());
    final Content content = new Content(storageFile, context.getString(R.string.manual), null);
    // The manual is registered as Content for its storage directory if no record exists yet.
    databaseManager.createIfNotExists(content);
    final AsyncDaisyBook book = new AsyncDaisyBook(context, content.getDirectory());
    final List<Volume> volumes = book.getVolumes();
    // Null volumes means the book is read directly. Otherwise the user picks a volume, and the
    // last-used time is set only when that pick is made.
    if (volumes != null) {
      uiHandler.renderVolumeSelection(volumes, (Volume volume) -> {
        book.setVolume(volume);
        content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));
        content.setLastUsed(new Date(System.currentTimeMillis()));
        renderReader(new DaisyReadable(content, book));
      });
    } else {
      content.setLastUsed(new Date(System.currentTimeMillis()));
      renderReader(new DaisyReadable(content, book));
    }
  }

  /**
   * The asset with the manual's file name is copied to the app's external files directory, then
   * unpacked into the manual directory. IOExceptions are logged and rethrown unchecked, so the new
   * version is not stored.
   */
  private void copyOver(UserManual object) {
    final AssetManager assetManager = context.getAssets();
    String filename = object.getFile().getName();

    try (InputStream stream = assetManager.open(filename, AssetManager.ACCESS_BUFFER)) {
      File file = new File(context.getExternalFilesDir(null), filename);
      inputStreamToFile(stream, file);
      stream.close();
      unpackManual(file);

    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  private void inputStreamToFile(InputStream inputStream, File toFile) throws IOException {
    try (FileOutputStream outputStream = new FileOutputStream(toFile)) {
      int read;
      // Copies in 1024-byte chunks until read returns -1, writing only the bytes read. For
      // example, 2500 bytes are written as 1024, 1024 and 452.
      byte[] bytes = new byte[1024];

      while ((read = inputStream.read(bytes)) != -1) {
        outputStream.write(bytes, 0, read);
      }
    }
  }

  private void unpackManual(File object) throws IOException {
    File fileToWriteTo = storage.getManualDir();

    // The manual directory is created if it is missing, since deleteManual may have removed it.
    if (!fileToWriteTo.exists()) {
      fileToWriteTo.mkdirs();
    }

    ZipUtil.unpackZip(object.getAbsolutePath(), fileToWriteTo);
    // The extracted zip is deleted only after unpacking succeeds; if unpackZip throws, the copied
    // zip is left in place.
    Files.deleteRecursive(object, true);
  }

  private void deleteManual() {
    File folder = storage.getManualDir();
    // delete() is called on a Content built with the same directory and title that renderManual
    // uses, and then the files are removed.
    Content content = new Content(new IoFile(folder), context.getString(R.string.manual), null);
    content.delete();
    if (folder.exists()) {
      Files.deleteRecursive(folder, true);
    }
  }

  private void renderReader(Readable readable) {
    // The readable is also put into the cache under READABLE before the reader is rendered.
    Cache.put(Key.READABLE, readable);
    uiHandler.renderReader(readable);
  }

  private void renderContent(Content content) {
    // Content opens when online or when it is marked "FULLY_AVAILABLE"; otherwise the offline
    // error is shown.
    if (NetworkManager.getInstance().online() || content.is("FULLY_AVAILABLE")) {

      // When the directory holds an epub file, only the player is stopped and no reader is
      // rendered here.
      if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
        DaisyPlayer.stop();
      } else {
        final AsyncDaisyBook book = new AsyncDaisyBook(context, content.getDirectory());
        final List<Volume> volumes = book.getVolumes();

        if (volumes != null) {
          uiHandler.renderVolumeSelection(volumes, (Volume volume) -> {
            book.setVolume(volume);
            content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));
            renderReader(new DaisyReadable(content, book));
          });
        } else {
          renderReader(new DaisyReadable(content, book));
        }
      }
    } else {
      uiHandler.renderError(R.string.error_offline_open);
    }
  }

  /**
   * Matches only the directory's direct children, ignoring case, so "Book.EPUB" matches "epub".
   * Files without an extension are skipped, and a path that is not a directory gives an empty
   * list.
   */
  private List<IFile> getFilesByExtension(IFile directory, final String extension) {
    if (directory.isDirectory()) {
      return Stream.of(directory.listFiles())
                   .filter((file) -> {
                     String fileExtension = file.getExtension();
                     return !TextUtils.isEmpty(fileExtension) && fileExtension
                         .equalsIgnoreCase(extension);
                   })
                   .toList();
    }
    return Collections.emptyList();
  }

  /**
   * Callbacks the controller uses to render the main screen.
   */
  public interface UIHandler extends RestartController.UIHandler {
    void renderError(int text);

    void renderVolumeSelection(List<Volume> list, Callback<Volume> responder);

    void renderTitle(int resource);

    void renderServerInfo(Server server);

    void renderAnnouncementCount(int count);

    void renderMenu(MenuConfig menuConfig);

    void renderActiveServers(List<SessionServer> servers);

    void renderReader(Readable readable);

    void renderSingleActiveServer();

    void renderActiveServerSelected();

    @Override
    void renderOnboarding();

    void renderSearch();

    void renderLogin();

    void renderLogoutConfirmation(Action action);

    void renderLocalBooks();
  }

  /**
   * Visibility flags for the navigation menu. The first five come from the app config and the rest
   * from the features the given server supports; a new instance is built on every session switch.
   */
  public static class MenuConfig {

    public boolean showServers;
    public boolean showNewspaper;
    public boolean showLocalBooks;
    public boolean showUserManual;
    public boolean showHelpLink;
    public boolean showSearch;
    public boolean showAnnouncements;
    public boolean showWishlist;
    public boolean showReservations;
    public boolean showContentDiscovery;
    public boolean showMostRead;
    public boolean showBrowseDedicon;
    public boolean showFeedBack;
    public boolean showSubscription;

    public MenuConfig(final Config config, final Server server) {
      // The server list entry is shown only in LIST select mode.
      showServers = config.getServerSelectMode() == ServerSelectMode.LIST;
      showNewspaper = config.supportsNewspaperBookshelf();
      showLocalBooks = config.supportsLocalBookshelf();
      showUserManual = config.isSupportsUserManual();
      showHelpLink = config.supportsHelpLink();

      showSearch = server.supports(Feature.SEARCH);
      showAnnouncements = server.supports(Feature.ANNOUNCEMENTS);
      showWishlist = server.supports(Feature.WISHLIST);
      showReservations = server.supports(Feature.RESERVATIONS);
      showContentDiscovery = server.supports(Feature.BROWSE);
      showMostRead = server.supports(Feature.MOST_READ);
      showBrowseDedicon = server.supports(Feature.BROWSE_DEDICON);
      showFeedBack = server.supports(Feature.FEEDBACK);
      showSubscription = server.supports(Feature.SUBSCRIPTION);
    }
  }

  /**
   * Posted by setActiveSession; its private constructor means only this class creates it.
   */
  public static class ActiveSessionChangedEvent {
    public final Session session;

    private ActiveSessionChangedEvent(final Session session) {
      this.session = session;
    }
  }

  /**
   * Handled in init by passing the count to the UI.
   */
  public static class UpdateAnnouncementCountEvent {
    public final int announcementCount;

    public UpdateAnnouncementCountEvent(int count) {
      this.announcementCount = count;
    }
  }

  /**
   * Handled in init by calling setServer with the type.
   */
  public static class ChangeServerEvent {
    public final String serverType;

    public ChangeServerEvent(final String serverType) {
      this.serverType = serverType;
    }
  }

  /**
   * A marker event with no data; receiving it logs out without confirmation.
   */
  public static class ForceLogout {}


}
