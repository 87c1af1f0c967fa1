/*
 * Represents one content item for one user. The item is stored as two ORMLite rows: a Content row
 * holding identity and user, and a Delegate row holding metadata, availability, progress, the
 * working directory and the zip password. Items are built from a server list entry, a
 * subscription, or a local file or directory. setMetadata then fills the delegate from a metadata
 * response and saves both rows. Resource lists live only in memory and point either into the
 * content directory or into a download folder with the same directory name. The zip methods pack
 * those files into content.zip with the delegate's password. Items created as subscriptions never
 * write to the database, except through getPassword.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.parser.Parser;
import be.jalrato.daisyonlineandroid.app.core.persister.FilePersister;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;

import com.annimon.stream.Stream;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "content")
public class Content implements LocalBookshelfController.LocalContent, MultipleSelectionModel {

	public static final String ZIPPED_FILE_NAME = "content.zip";
	/**
	 * Progress value that means never opened. It is the delegate's starting progress.
	 */
	public static final int UNREAD_PROGRESS = -1;
	public static final String FULLY_AVAILABLE = "FULLY_AVAILABLE";
	public static final String PARTIALLY_AVAILABLE = "PARTIALLY_AVAILABLE";
	public static final String UNAVAILABLE = "UNAVAILABLE";

	/**
	 * These strings equal column names used by this class and Delegate, so callers can name
	 * columns without repeating literals.
	 */
	public static final String AUDIENCE = "audience";
	public static final String AUDIO_DURATION = "audio_duration";
	public static final String CATEGORIES = "categories";
	public static final String CONTENT_ID = "content_id";
	public static final String CREATORS = "creators";
	public static final String IDENTIFIER = "identifier";
	public static final String LANGUAGES = "languages";
	public static final String NARRATORS = "narrators";
	public static final String PUBLISHER = "publisher";
	public static final String TRANSLATOR = "translator";
	public static final String USER = "user";

	/**
	 * Primary key. It is contentId::userId for user-bound items, the Uri string for a local file,
	 * the directory path for a local directory, and the raw content id for a bare list entry.
	 * equals and hashCode compare only this key.
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * Shared metadata row. Nearly every getter reads through it. Only getTitle, getCreator,
	 * getLastUsed, getSubscriptionId and setDate check it for null.
	 */
	@DatabaseField(columnName = "delegate", foreign = true, foreignAutoRefresh = true)
	private Delegate delegate;

	@Getter
	@DatabaseField(columnName = "content_id")
	private String contentId;

	/**
	 * Set by setMetadata to the response id, or to contentId when that id is empty. It stays null
	 * for local files, and isLocal relies on that.
	 */
	@DatabaseField(columnName = "identifier")
	private String identifier;

	@DatabaseField(columnName = "user",index=true)
	private String userId;

	/**
	 * UI selection state. It has no column, so it resets to false whenever the row is loaded
	 * again.
	 */
	@Getter
	private boolean isSelected;

	private final Storage storage = Storage.getInstance();
	private final DatabaseManager db = DatabaseManager.getInstance();
	/**
	 * None of these lists are persisted. They start empty after a load until setResources,
	 * setDownloadResources or setActions runs again.
	 */
	private List<Resource> resources = Collections.emptyList();
	private List<Resource> downloadResources = Collections.emptyList();
	private List<Resource> zippedResources = Collections.emptyList();
	private List<Action> actions = Collections.emptyList();

	@Getter
	@Setter
	private boolean pendingDownload = false;
	/**
	 * Not a column. When it is set, parse info is read from and written to this volume instead of
	 * the delegate.
	 */
	private Volume currentVolume;

	// For persistence only
	Content() {}

	/**
	 * The delegate here is keyed by the raw contentId. The constructor taking a
	 * ContentListResponse item and a User keys it by the composite id instead. Its directory is a
	 * new random folder under the content cache directory.
	 */
	public Content(String contentId, String title, User user) {
		this.id = generateId(user,contentId);
		this.contentId = contentId;
		this.userId = user.getId();
		// The object returned by createIfNotExists replaces the new delegate. The title set next
		// changes only that in-memory object until a later update.
		this.delegate = db.createIfNotExists(new Delegate(contentId, new IoFile(storage.getContentCacheDir(), UUID.randomUUID()
		                                                                                                          .toString())));
		this.delegate.title = title;
	}

	/**
	 * Builds the composite key "contentId::userId". For example, content "42" and user "u1" give
	 * "42::u1".
	 */
	public static String generateId(User user, String contentId) {
		return String.format("%s::%s", contentId, user.getId());
	}

	/**
	 * Builds a lightweight item from a list entry with no user. The id is the bare content id,
	 * userId stays null, and the delegate has no directory and is never written to the database
	 * here.
	 */
	public Content(ContentListResponse.ContentItem contentItem) {
		this.id = contentItem.id;
		this.contentId = contentItem.id;
		this.delegate = new Delegate(contentId, null);
		this.delegate.title = contentItem.title;
		if (!TextUtils.isEmpty(contentItem.date)) {
			// The list date is parsed as yyyy-MM-dd. On failure the date stays null, while the
			// subscription constructor and setMetadata put epoch 0 in that case.
			Date date = Parser.date(contentItem.date, DATE_PATTERN);
			if (date != null) {
				this.delegate.date = date;
			}
		}
	}

	/**
	 * User-bound list item. Its delegate is keyed by the composite id, so the same content for two
	 * users gets two separate delegate rows.
	 */
	public Content(ContentListResponse.ContentItem contentItem, User user) {
		this.id = generateId(user, contentItem.id);
		this.contentId = contentItem.id;
		this.userId = user.getId();
		this.delegate = db.createIfNotExists(new Delegate(id, new IoFile(storage.getContentCacheDir(), UUID.randomUUID()
		                                                                                                   .toString())));
		this.delegate.title = contentItem.title;
		if (!TextUtils.isEmpty(contentItem.date)) {
			Date date = Parser.date(contentItem.date, DATE_PATTERN);
			if (date != null) {
				this.delegate.date = date;
			}
		}
	}

	/**
	 * Subscription items set isSubscription. Because of that, setMetadata, setProgress,
	 * setAvailability, setParseInfo, setLastUsed and setSubscriptionId skip their database writes.
	 */
	public Content(Subscription subscription, User user) {
		this.id=generateId(user,subscription.getContentId());
		this.contentId = subscription.getContentId();

		this.userId = user.getId();
		this.isSubscription = true;
		this.delegate = new Delegate(contentId, null);
		this.delegate.title = subscription.getTitle();
		// A new Delegate always starts with a null date, so this always sets epoch 0. Date-sorted
		// lists then never see null.
		if (delegate.date == null)
			delegate.date = new Date(0);
	}

	/**
	 * Content loaded from local file
	 *
	 */
	public Content(IFile file, Uri uri, String title) {
		// The Uri string is both the Content id and the delegate id. The delegate's directory is
		// the given file, and the item is marked fully available at once.
		this.id = uri.toString();
		this.delegate = db.createIfNotExists(new Delegate(id, file));
		this.delegate.directory = file;
		this.delegate.availability = FULLY_AVAILABLE;
		this.delegate.title = title;
	}

	public Content(IFile directory, String path, String displayName) {
		// The directory path is the key. The path argument becomes the title, and displayName
		// becomes the first creator, which getCreator returns.
		this.id = directory.getPath();
		this.delegate = db.createIfNotExists(new Delegate(id, directory));
		this.delegate.availability = FULLY_AVAILABLE;
		this.delegate.title = path;
		// Adds to the creators list. If createIfNotExists hands back an already stored delegate,
		// the name is appended to that delegate's existing list.
		this.delegate.creators.add(displayName);
	}

	public String getId() {
		return id;
	}

	public String getContentId() {
		return contentId;
	}

	@Override
	public String getTitle() {
		return delegate != null ? delegate.title : "";
	}

	public String getSample() {
		return delegate.sample;
	}

	public String getCategory() {
		return delegate.category;
	}

	/**
	 * Null or empty categories are returned as they are. Inside the labelled branch, the codes
	 * BOOK, MAGAZINE, LECTURE and RADIOPLAY map to Dutch labels, and every other code falls
	 * through to the raw category.
	 */
	public String getTranslatedCategory() {
		if (TextUtils.isEmpty(delegate.category))
			return delegate.category;

		boolean useBelgiumLabels = "readerclient".equals("libraryclient");
		if (useBelgiumLabels) {
			switch (delegate.category) {
				case "BOOK":
					return "Boeken";
				case "MAGAZINE":
					return "Abonnementen";
				case "LECTURE":
					return "Hoorcolleges";
				case "RADIOPLAY":
					return "Hoorspelen";
				default:
					break;
			}
		}
		return delegate.category;
	}

	public boolean requiresReturn() {
		return delegate.requiresReturn;
	}

	public String getFormat() {
		return delegate.format;
	}

	@Override
	public Date getDate() {
		return delegate.date;
	}

	public void setDate(Date date) {
		if (delegate != null)
			delegate.date = date;
	}

	public String getDescription() {
		return delegate.description;
	}

	public ArrayList<String> getLanguages() {
		return delegate.languages;
	}

	public ArrayList<String> getCreators() {
		return delegate.creators;
	}

	public ArrayList<String> getNarrators() {
		return delegate.narrators;
	}

	public String getTranslator() {
		return delegate.translator;
	}

	public String getPublisher() {
		return delegate.publisher;
	}

	public long getSize() {
		return delegate.size;
	}

	public boolean isAudio() {
		return delegate.audio;
	}

	public boolean isText() {
		return delegate.text;
	}

	public Date getExpirationDate() {
		return delegate.expirationDate;
	}

	public String getAudience() {
		return delegate.audience;
	}

	public String getCategories() {
		return delegate.categories;
	}

	public int getAudioDuration() {
		return delegate.audioDuration;
	}

	/**
	 * @return used for passing a url to image of cover
	 */
	@Override
	public String getCover() {
		return delegate.cover;
	}

	/**
	 * @return the first creator, or an empty string
	 */
	@Override
	public String getCreator() {
		return delegate != null && delegate.creators != null && !delegate.creators.isEmpty() ? delegate.creators.get(0) : "";
	}

	public String getISBN() {
		return delegate.ISBN;
	}

	public String getPublishedYear() {
		return delegate.publishedYear;
	}

	public String getAvailableDate() {
		return delegate.availableDate;
	}

	public String getUnderProduction() {
		return delegate.underProduction;
	}

	public String getDtbProducer() {
		return delegate.dtbProducer;
	}

	public String getPages() {
		return delegate.pages;
	}

	public String getSubtitle() {
		return delegate.subtitle;
	}

	public String getEdition() {
		return delegate.edition;
	}

	public String getKeywords() {
		return delegate.keywords;
	}

	public String getBibNot() {
		return delegate.bibNot;
	}

	public String getBackCoverId(){
		return delegate.backCoverId;
	}

	public String getIdentifier() {
		return identifier;
	}

	private static final String EXTRA_COVER = "cover";
	private static final String EXTRA_COVER_FALLBACK = "coverimage_url";
	private static final String EXTRA_COVER_FALLBACK2 = "coverUrl";
	private static final String EXTRA_LANGUAGE = "Language";
	private static final String EXTRA_AUDIO = "includesAudio";
	private static final String EXTRA_TEXT = "includesText";
	private static final String EXTRA_AUDIO_DURATION = "audioDuration";
	private static final String EXTRA_AUDIO_DURATION_FALLBACK = "dtbTotalTime";
	private static final String EXTRA_AUDIO_DURATION_FALLBACK2 = "meta/dtbTotalTime";
	private static final String EXTRA_EXPIRE = "expireDate";
	private static final String EXTRA_LASTREAD = "user:lastRead";
	private static final String EXTRA_AUDIENCE = "audience";
	private static final String EXTRA_CATEGORIES = "categories";
	private static final String EXTRA_TRANSLATOR = "translator";
	private static final String EXTRA_ISBN = "ISBN";
	private static final String EXTRA_PUBLISHED = "publishedYear";
	private static final String EXTRA_AVAILABLE = "availableDate";
	private static final String EXTRA_UNDER_PRODUCTION = "underProductionTxt";
	private static final String EXTRA_DTB_PRODUCER = "dtbProducer";
	private static final String EXTRA_PAGE = "pages";
	private static final String EXTRA_SUBTITLE = "subTitle";
	private static final String EXTRA_EDITION = "edition";
	private static final String EXTRA_AGE = "age";
	public static final String EXTRA_AGE_FALLBACK = "meta/age";
	private static final String EXTRA_KEYWORDS = "keywords";
	private static final String EXTRA_BIB_NOT = "bibNot";
	private static final String EXTRA_READING_TYPE = "prod:readingType";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_BACKCOVERID = "prod:backCoverId";
	private static final String EXTRA_CONTENTADDED = "user:contentAdded";
	private static final SimpleDateFormat LAST_READ_DATEFORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	private static final String DATE_PATTERN = "yyyy-MM-dd";


	/**
	 * Copies a metadata response into the delegate field by field. For many fields it falls back
	 * through a chain of extra keys, then saves both rows unless this is a subscription. Fields
	 * missing from the response are written as null, overwriting earlier values. Exceptions are
	 * title, publishedYear and availableDate, which keep their existing values, and lastUsed,
	 * which only moves forward.
	 */
	public void setMetadata(ContentMetadataResponse.Body body) {
		if (body.sample != null)
			delegate.sample = body.sample.id;

		String id = body.id;
		if (!TextUtils.isEmpty(id))
			identifier = id;
		else
			identifier = contentId;

		if (!TextUtils.isEmpty(body.title))
			delegate.title = body.title;

		delegate.category = body.category;
		delegate.requiresReturn = body.requiresReturn;
		delegate.format = body.format;

		// Tries a full yyyy-MM-dd date first and then a bare year, so "2015" can still give a
		// date.
		if (!TextUtils.isEmpty(body.date)) {
			delegate.date = Parser.date(body.date, DATE_PATTERN);
			if (delegate.date == null)
				delegate.date = Parser.date(body.date, "yyyy");
		}

		// The contentAdded extra fills the date only when both patterns above failed. It always
		// replaces availableDate with its raw text, and the availableDate fallback further down
		// then leaves that text in place.
		if (body.extraExists(EXTRA_CONTENTADDED)) {
			if (delegate.date == null) {
				try {
					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					Date date = format.parse(body.getExtra(EXTRA_CONTENTADDED));
					delegate.date = date;
				} catch (ParseException e) { }
			}
			delegate.availableDate = body.getExtra(EXTRA_CONTENTADDED);
		}

		if (delegate.date == null)
			delegate.date = new Date(0);

		if (body.extraExists(EXTRA_LANGUAGE)) {
			// Specific language for this edition
			delegate.languages.clear();
			delegate.languages.add(body.getExtra(EXTRA_LANGUAGE));
		}
		else {
			delegate.languages = new ArrayList<>(body.languages);
		}
		delegate.description = body.description;
		delegate.creators = new ArrayList<>(body.creators);
		delegate.narrators = new ArrayList<>(body.narrators);
		delegate.publisher = body.publisher;
		delegate.size = body.size;

		// If either includesAudio or includesText exists, both flags are parsed. A missing one
		// then parses as false. Otherwise a reading type of "dc" is labelled Daisy audio and any
		// other value Daisy XML, with both flags false.
		if (body.extraExists(EXTRA_AUDIO) || body.extraExists(EXTRA_TEXT)) {
			delegate.audio = Boolean.parseBoolean(body.getExtra(EXTRA_AUDIO));
			delegate.text = Boolean.parseBoolean(body.getExtra(EXTRA_TEXT));
		} else if (body.extraExists(EXTRA_READING_TYPE)) {
			delegate.audio = false;
			delegate.text = false;
			delegate.readingType = body.getExtra(EXTRA_READING_TYPE).equals("dc") ? "Daisy audio" : "Daisy XML";
		}

		// The expiry extra is parsed with yyyy-MM-dd. It is written on every call, so a response
		// without it clears an earlier expiry.
		delegate.expirationDate = Parser.date(body.getExtra(EXTRA_EXPIRE), DATE_PATTERN);


		String audioDuration = body.getExtra(EXTRA_AUDIO_DURATION);
		if (!CommonUtil.isNullOrEmpty(audioDuration)) {
			// Only a plain integer count is read. Another form, such as a clock time, leaves the
			// duration unset, as the fallback below does, and the rest is still saved.
			try {
				delegate.audioDuration = Integer.parseInt(audioDuration);
			} catch (NumberFormatException ignore) {
			}
		} else if (body.extraExists(EXTRA_AUDIO_DURATION_FALLBACK) || body.extraExists(EXTRA_AUDIO_DURATION_FALLBACK2)) {
			try {
				String duration = body.extraExists(EXTRA_AUDIO_DURATION_FALLBACK) ?
						body.getExtra(EXTRA_AUDIO_DURATION_FALLBACK) :
						body.getExtra(EXTRA_AUDIO_DURATION_FALLBACK2);
				// Pairs of "<number> <unit>", e.g. "1 uur 20 minuten"
				String[] parts = duration.split(" ");

				// The total is reset before the loop. If a number fails to parse part-way through,
				// the seconds summed so far are kept, so "1 uur x minuten" leaves 3600.
				delegate.audioDuration = 0;
				// Steps over token pairs. An unpaired last token is skipped, and a unit other than
				// uur, minuten or seconden adds nothing. For "1 uur 20 minuten", the steps are
				// 3600 + 20 * 60 = 4800.
				for (int i = 0; i < parts.length - 1; i += 2) {
					int value = Integer.parseInt(parts[i]);
					if (parts[i + 1].equals("uur"))
						delegate.audioDuration += value * 3600;
					else if (parts[i + 1].equals("minuten"))
						delegate.audioDuration += value * 60;
					else if (parts[i + 1].equals("seconden"))
						delegate.audioDuration += value;
				}
			} catch (NumberFormatException ignore) {
			}
		}

		delegate.audience = body.getExtra(EXTRA_AUDIENCE);
		delegate.categories = body.getExtra(EXTRA_CATEGORIES);
		delegate.translator = body.getExtra(EXTRA_TRANSLATOR);
		// The cover URL is taken from cover, then coverimage_url, then coverUrl, stopping at the
		// first that is not null. An empty string still counts as found.
		delegate.cover = body.getExtra(EXTRA_COVER);
		if (delegate.cover == null) {
			delegate.cover = body.getExtra(EXTRA_COVER_FALLBACK);
			if (delegate.cover == null)
				delegate.cover = body.getExtra(EXTRA_COVER_FALLBACK2);
		}

		delegate.ISBN = body.getExtra(EXTRA_ISBN);
		// Filled only while still null, so a value saved earlier is never replaced by a later
		// response.
		if (delegate.publishedYear == null)
			delegate.publishedYear = body.getExtra(EXTRA_PUBLISHED);
		if (delegate.availableDate == null)
			delegate.availableDate = body.getExtra(EXTRA_AVAILABLE);

		delegate.underProduction = body.getExtra(EXTRA_UNDER_PRODUCTION);

		delegate.bookNumber = body.getExtra("meta/BookNumber");
		delegate.subject = body.getExtra("meta/Subject");
		delegate.originalTitle = body.getExtra("meta/originalTitle");

		// Here the type field is translated through getGenre. Otherwise meta/Genre is used, then
		// the raw type extra when meta/Genre is empty.
		if ("readerclient".equals("libraryclient") && !TextUtils.isEmpty(body.type)) {
			delegate.genre = getGenre(body.type);
		} else {
			delegate.genre = body.getExtra("meta/Genre");
			if (TextUtils.isEmpty(delegate.genre))
				delegate.genre = body.getExtra("type");
		}

		delegate.series = body.getExtra("meta/Series");
		delegate.voice = body.getExtra("meta/Voice");
		delegate.originalLanguage = body.getExtra("meta/OriginalLanguage");
		delegate.originalPublisher = body.getExtra("meta/OriginalPublisher");

		// The last-read extra only moves lastUsed forward. An earlier or unparseable value leaves
		// the stored date as it is.
		if (body.extraExists(EXTRA_LASTREAD)) {
			try {
				Date date = LAST_READ_DATEFORMAT.parse(body.getExtra(EXTRA_LASTREAD));
				if (delegate.lastUsed == null || delegate.lastUsed.before(date))
					delegate.lastUsed = date;
			} catch (ParseException e) {
			}
		}


		delegate.dtbProducer = body.getExtra(EXTRA_DTB_PRODUCER);
		delegate.pages = body.getExtra(EXTRA_PAGE);
		delegate.subtitle = body.getExtra(EXTRA_SUBTITLE);
		delegate.edition = body.getExtra(EXTRA_EDITION);
		// Audience falls back from audience to age to meta/age, each step taken only while the
		// value is still null or empty.
		if (TextUtils.isEmpty(delegate.audience)) {
			delegate.audience = body.getExtra(EXTRA_AGE);
		}
		if (TextUtils.isEmpty(delegate.audience)) {
			delegate.audience = body.getExtra(EXTRA_AGE_FALLBACK);
		}
		delegate.keywords = body.getExtra(EXTRA_KEYWORDS);
		delegate.bibNot = body.getExtra(EXTRA_BIB_NOT);

		delegate.backCoverId = body.getExtra(EXTRA_BACKCOVERID);

		// The delegate is written first, then this row, which refers to it through the delegate
		// column. Subscriptions are kept only in memory.
		if (!isSubscription) {
			db.update(delegate);
			db.update(this);
		}

	}

	/**
	 * Maps four-letter genre codes to Dutch genre names. getGenre uses it to turn space-separated
	 * code lists into readable labels.
	 */
	public static Map<String, String> PASSENDLEZEN_GENRE_MAP = new HashMap<String, String>() {
		{
			put("avon", "Avonturenroman");
			put("bybl", "Bijbelse roman");
			put("biog", "Biografie");
			put("chri", "Christelijk milieu");
			put("dete", "Detective");
			put("dier", "Dierenleven");
			put("dokt", "Doktersroman");
			put("erot", "Erotisch verhaal");
			put("fami", "Familieroman");
			put("fant", "Fantasy");
			put("filo", "Filosofische roman");
			put("grie", "Griezelverhaal");
			put("hist", "Historische roman");
			put("humo", "Humoristische roman");
			put("indo", "Indonesisch milieu");
			put("isla", "Islamitisch milieu");
			put("jepr", "Jeugdproblemen");
			put("jood", "Joods milieu");
			put("kers", "Kerstverhaal");
			put("kind", "Kinderleven");
			put("lief", "Liefdesroman");
			put("lite", "Literaire roman");
			put("meis", "Meisjesroman");
			put("oorl", "Oorlogsroman");
			put("oudm", "Oudere meisjesroman");
			put("niet", "Overige romans (niet ingedeeld)");
			put("paas", "Paasverhaal");
			put("poli", "Politieke roman");
			put("porn", "Pornografische roman");
			put("prot", "Protestants milieu");
			put("psyc", "Psychologische roman");
			put("real", "Realistische roman");
			put("reis", "Reisverhaal");
			put("dial", "Roman in dialect");
			put("blin", "Roman over blinden/slechtzienden");
			put("geha", "Roman over gehandicapten");
			put("rass", "Roman over het rassenvraagstuk");
			put("homc", "Roman over homoseksualiteit");
			put("kath", "Rooms-katholiek milieu");
			put("scho", "Schoolverhaal");
			put("sfic", "Science fiction");
			put("sint", "Sinterklaasverhaal");
			put("soci", "Sociale roman");
			put("spio", "Spionage roman");
			put("spor", "Sportroman");
			put("spro", "Sprookje");
			put("strk", "Streek- en boerenroman");
			put("thri", "Thriller");
			put("verh", "Verhalen en novellen");
			put("vrou", "Vrouwenleven");
			put("waar", "Waargebeurd");
			put("west", "Wild-west roman");
			put("zeel", "Zeeleven");
		}
	};

	/**
	 * Converts space-separated genre codes to readable genre names;
	 * returns the input unchanged if any code is unknown
	 */
	private static String getGenre(String name) {
		// For example, "dete thri" becomes "Detective; Thriller". "dete xyz" is returned
		// unchanged, because one unknown code cancels the whole translation.
		String[] parts = name.split(" ");
		StringBuilder builder = new StringBuilder();
		for (String s : parts) {
			if (!PASSENDLEZEN_GENRE_MAP.containsKey(s))
				return name;
			
			if (builder.length() != 0)
				builder.append("; ");
			
			builder.append(PASSENDLEZEN_GENRE_MAP.get(s));
		}

		return builder.toString();
	}

	public Volume getCurrentVolume() {
		return currentVolume;
	}

	public void setCurrentVolume(Volume volume) {
		// Keeps the object returned by createIfNotExists. getParseInfo and setParseInfo then work
		// on that volume instead of the delegate.
		currentVolume = db.createIfNotExists(volume);
	}

	/**
	 * Creates the content directory first. Each resource is then bound to a file path inside it,
	 * and these are the paths getResources and getZipFile later work with.
	 */
	public void setResources(List<ContentResourcesResponse.Resource> resources) {
		delegate.directory.mkdirs();
		// Works only when the delegate has a directory. The list-entry and subscription
		// constructors leave it null.
		this.resources = Stream.of(resources).map(r -> new Resource(r, new File(delegate.directory.getPath()))).toList();
	}

	public List<Resource> getResources() {
		try {
			// Once a zip exists, resources are served from inside it. The zip lies in the content
			// directory, or, when fully available, possibly still in the download folder. The list is built
			// on first use and then reused, and the entry for content.zip itself is left out. If
			// the zip cannot be opened, the plain resources are returned.
			if (new File(getZipPath(is(FULLY_AVAILABLE))).exists() || new File(getZipPath(false)).exists()) {
				// The content.zip entry is skipped here. Each wrapped resource also calls
				// getZipFile, which may move the download-folder zip into the content directory
				// the first time it runs.
				if (zippedResources.isEmpty()) {
					zippedResources = new ArrayList<>(resources.size());
					for (int i = 0; i < resources.size(); i++) {
						if (!resources.get(i).getFile().getPath().contains(ZIPPED_FILE_NAME))
							zippedResources.add(new Resource(resources.get(i), getZipFile()));
					}
				}
				return zippedResources;
			}
		} catch (IOException ignore) { }
		return resources;
	}

	public void setDownloadResources(List<ContentResourcesResponse.Resource> resources) {
		// The download folder for this item is <download dir>/<name of the content directory>.
		// getZipPath(true), buildDownloadedContentZipFile, delete and deleteAudioFiles all find it
		// through that shared name.
		File parentDir = new File(storage.getContentDownloadDir(), delegate.directory.getName());
		parentDir.mkdirs();
		downloadResources = Stream.of(resources).map(r -> new Resource(r, parentDir)).toList();
	}

	public List<Resource> getDownloadResources() {
		return downloadResources;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public boolean hasResources() {
		return !resources.isEmpty();
	}

	public String getReadingType() {
		return delegate.readingType;
	}

	public String getDownloadId() {
		return delegate.downloadId;
	}

	public List<Bookmark> getBookmarks() {
		// Bookmarks and volumes are looked up by the Content id in their content column. They
		// therefore follow the composite or path id, not the raw contentId.
		return db.queryEquals(Bookmark.class, "content", id);
	}

	public List<Volume> getVolumes() {
		return db.queryEquals(Volume.class, "content", id);
	}

	@Override
	public int getProgress() {
		return delegate.progress;
	}

	public void setProgress(int progress) {
		// Writes only when the value actually changes, which avoids a database update on every
		// progress tick.
		if (progress != delegate.progress) {
			delegate.progress = progress;
			if (!isSubscription)
				db.update(delegate);
		}
	}

	/**
	 * Removes the audio notes folder named after the id, the content directory, and the matching
	 * download folder. It then deletes the delegate, this row, its bookmarks and its volumes.
	 * getBookmarks and getVolumes still work after this row is deleted because they query by the
	 * id field held in memory.
	 */
	public void delete() {
		if (isSubscription)
			return; // Can't delete subscriptions

		if (delegate != null && delegate.directory != null) {
			Files.deleteRecursive(new File(storage.getAudioNotesDir() + "/" + id), true);
			delegate.directory.delete();

			// Derives the download folder by replacing every occurrence of the cache directory's
			// name in the path with the download directory's name. For example, ".../<cache
			// name>/abc" becomes ".../<download name>/abc".
			File downloadCandidate = new File(delegate.directory.getPath()
			                                                    .replace(storage.getContentCacheDir().getName(),
			                                                             storage.getContentDownloadDir().getName()));
			Files.deleteRecursive(downloadCandidate, true);
		}

		db.delete(delegate);
		db.delete(this);
		db.delete(Bookmark.class, getBookmarks());
		db.delete(Volume.class, getVolumes());
	}

	public void deleteAudioFiles() {
		// Clears matching entries from the content directory, then removes the whole download
		// folder, which is derived the same way as in delete.
		Files.deleteRecursive(new File(delegate.directory.getPath()), false, "zip");
		Files.deleteRecursive(new File(delegate.directory.getPath()), false, "audio");

		File downloadCandidate = new File(delegate.directory.getPath()
		                                                    .replace(storage.getContentCacheDir().getName(),
		                                                             storage.getContentDownloadDir().getName()));
		Files.deleteRecursive(downloadCandidate, true);
	}

	public boolean isLocal() {
		// True until setMetadata sets an identifier. Items built from a local file or directory
		// therefore stay local.
		return identifier == null;
	}

	public boolean is(@Availability String availability) {
		// availability is never null for a newly built Delegate, because it defaults to
		// UNAVAILABLE.
		return delegate.availability.equals(availability);
	}

	public boolean isNot(@Availability String availability) {
		return !is(availability);
	}

	public void setAvailability(@Availability String availability) {
		if (!delegate.availability.equals(availability)) {
			delegate.availability = availability;
			if (!isSubscription)
				db.update(delegate);
		}
	}

	public IFile getDirectory() {
		return delegate.directory;
	}

	public ParseInfo getParseInfo() {
		// When a volume is current, parse info comes from that volume. Otherwise it comes from the
		// delegate, so the two are never mixed.
		return currentVolume != null ? currentVolume.getParseInfo() : delegate.parseInfo;
	}

	public void setParseInfo(ParseInfo parseInfo) {
		if (currentVolume != null)
			currentVolume.setParseInfo(parseInfo);
		else if (delegate.parseInfo == null || !delegate.parseInfo.equals(parseInfo)) {
			delegate.parseInfo = parseInfo;
			if (!isSubscription)
				db.update(delegate);
		}
	}

	public void setLastUsed(Date date) {
		delegate.lastUsed = date;
		if (!isSubscription)
			db.update(delegate);
	}

	@Override
	public Date getLastUsed() {
		return delegate != null ? delegate.lastUsed : new Date(0);
	}

	public String getBookNumber() {
		return delegate.bookNumber;
	}

	public String getSubject() {
		return delegate.subject;
	}

	public String getOriginalTitle() {
		return delegate.originalTitle;
	}

	public String getGenre() {
		return delegate.genre;
	}

	public String getSeries() {
		return delegate.series;
	}

	public String getVoice() {
		return delegate.voice;
	}

	public String getOriginalLanguage() {
		return delegate.originalLanguage;
	}

	public String getOriginalPublisher() {
		return delegate.originalPublisher;
	}

	@Setter @Getter
	private boolean subscribed;

	@Getter
	private boolean isSubscription;

	public String getSubscriptionId() {
		// Returns an empty string when either the delegate or its subscription id is null, never
		// null itself.
		return delegate != null ? delegate.subscriptionId == null ? "" : delegate.subscriptionId : "";
	}

	public String getPassword() {
		// The password is created on first use when empty and is saved even for subscriptions,
		// unlike the other setters. The same stored value is handed to ZippedFile2 both when
		// building content.zip and when opening it.
		if (TextUtils.isEmpty(delegate.password)) {
			delegate.password = delegate.generatePassword();
			db.update(delegate);
		}
		return delegate.password;
	}

	public void setSubscriptionId(String subscriptionId) {
		delegate.subscriptionId = subscriptionId;
		if (!isSubscription)
			db.update(delegate);
	}

	@DatabaseTable(tableName = "content_delegate")
	private static class Delegate {

		@DatabaseField(id = true)
		private String id;

		@DatabaseField(columnName = "download_id")
		private String downloadId;

		@DatabaseField(columnName = "password")
		private String password;

		// ContentListResponse
		@DatabaseField
		private String title;

		@DatabaseField
		private long size;

		@DatabaseField
		private String sample;

		// ContentMetadataResponse
		@DatabaseField
		private String category;

		@DatabaseField(columnName = "requires_return")
		private boolean requiresReturn;

		@DatabaseField
		private String format;

		@DatabaseField(dataType = DataType.DATE)
		private Date date;

		@DatabaseField
		private String description;

		@DatabaseField(columnName = "languages", dataType = DataType.SERIALIZABLE)
		private ArrayList<String> languages = new ArrayList<>();

		@DatabaseField(columnName = "creators", dataType = DataType.SERIALIZABLE)
		private ArrayList<String> creators = new ArrayList<>();

		@DatabaseField(columnName = "narrators", dataType = DataType.SERIALIZABLE)
		private ArrayList<String> narrators = new ArrayList<>();

		@DatabaseField(columnName = "translator")
		private String translator;

		@DatabaseField(columnName = "publisher")
		private String publisher;

		@DatabaseField
		private boolean text;

		@DatabaseField
		private boolean audio;

		@DatabaseField(columnName = "expiration_date", dataType = DataType.DATE)
		private Date expirationDate;

		@DatabaseField(columnName = "isbn")
		private String ISBN;

		@DatabaseField(columnName = "audio_duration")
		private int audioDuration;

		@DatabaseField(columnName = "audience")
		private String audience;

		@DatabaseField(columnName = "categories")
		private String categories;

		@DatabaseField
		private String cover;

		@DatabaseField(columnName = "published_year")
		private String publishedYear;

		@DatabaseField(columnName = "available_date")
		private String availableDate;

		@DatabaseField(columnName = "under_production")
		private String underProduction;

		@DatabaseField(columnName = "dtb_producer")
		private String dtbProducer;

		@DatabaseField
		private String pages;

		@DatabaseField
		private String subtitle;

		@DatabaseField
		private String edition;

		@DatabaseField
		private String keywords;

		@DatabaseField(columnName = "bib_not")
		private String bibNot;

		// Other
		@DatabaseField
		private String availability = UNAVAILABLE;

		@DatabaseField(columnName = "reading_type")
		private String readingType;

		@DatabaseField(columnName = "subscription_id",index = true)
		private String subscriptionId;

		/**
		 * Stored as a path through FilePersister. This folder is the content directory used by
		 * setResources, getZipFile, getZipPath and delete.
		 */
		@DatabaseField(columnName = "path", persisterClass = FilePersister.class)
		private IFile directory;

		@DatabaseField(columnName = "parse_info", dataType = DataType.SERIALIZABLE)
		private ParseInfo parseInfo;

		@DatabaseField(columnName = "last_used", dataType = DataType.DATE)
		private Date lastUsed;

		@DatabaseField(columnName = "progress")
		private int progress = UNREAD_PROGRESS;

		@DatabaseField(columnName = "book_number")
		private String bookNumber;

		@DatabaseField(columnName = "subject")
		private String subject;

		@DatabaseField(columnName = "original_title")
		private String originalTitle;

		@DatabaseField(columnName = "genre")
		private String genre;

		@DatabaseField(columnName = "series")
		private String series;

		@DatabaseField(columnName = "voice")
		private String voice;

		@DatabaseField(columnName = "original_language")
		private String originalLanguage;

		@DatabaseField(columnName = "original_publisher")
		private String originalPublisher;

		@DatabaseField(columnName = "back_cover_id")
		private String backCoverId;

		// For serialization only
		Delegate() {}

		/**
		 * Each new delegate gets a random download id and password. lastUsed starts at epoch 0
		 * rather than null.
		 */
		private Delegate(String id, IFile directory) {
			this.id = id;
			this.downloadId = generateDownloadId();
			this.password = generatePassword();
			this.directory = directory;
			this.lastUsed = new Date(0);
		}

		private String generateDownloadId() {
			return UUID.randomUUID().toString();
		}

		protected String generatePassword() {
			return UUID.randomUUID().toString();
		}
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface Availability { }

	/**
	 * Zips every file in this item's download folder into content.zip inside that folder using the
	 * stored password, then deletes the listed files. It is synchronized on this object, like
	 * getZipFile, so the two do not interleave on one item.
	 */
	public synchronized void buildDownloadedContentZipFile() throws IOException {
		List<File> unsafedFiles = Arrays.asList(new File(storage.getContentDownloadDir(), delegate.directory.getName()).listFiles());

		ZippedFile2.createNewZipFile(getZipPath(true), getPassword(), unsafedFiles);

		for (File file : unsafedFiles)
			file.delete();
	}

	/**
	 * When fully available, a zip waiting in the download folder is moved over any zip in the
	 * content directory. An existing content-directory zip is then opened. Without one, every file
	 * in the content directory is packed into a new zip and the originals are deleted. The zip
	 * itself is kept because its path is compared against each file.
	 */
	public synchronized ZippedFile2 getZipFile() throws IOException {
		// Check if there is a zip file in the download dir
		if (is(FULLY_AVAILABLE)) {
			if (new File(getZipPath(true)).exists()) {
				new File(getZipPath(false)).delete();
				new File(getZipPath(true)).renameTo(new File(getZipPath(false)));
			}
		}

		if (new File(getZipPath(false)).exists())
			return new ZippedFile2(new IoFile(getZipPath(false)), getPassword());

		List<File> unsafedFiles = Stream.of(getDirectory().listFiles()).map(f -> new File(f.getPath())).toList();
		ZippedFile2 zippedFile = ZippedFile2.createNewZipFile(getZipPath(), getPassword(), unsafedFiles);

		for (File file : unsafedFiles) {
			if (!file.getPath().equals(zippedFile.getPath()))
				file.delete();
		}

		return zippedFile;
	}

	public String getZipPath() {
		return getZipPath(false);
	}

	/**
	 * With false, the result is <content directory>/content.zip. With true, it is <download
	 * dir>/<content directory name>/content.zip, which is the same folder naming that
	 * setDownloadResources uses.
	 */
	public String getZipPath(boolean downloadDir) {
		if (!downloadDir)
			return new File(getDirectory().getPath(), ZIPPED_FILE_NAME).getPath();

		File downloadDir2 = new File(storage.getContentDownloadDir(), delegate.directory.getName());
		return new File(downloadDir2, ZIPPED_FILE_NAME).getPath();
	}

	@Override
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Content content = (Content) o;
		// Compares only the primary key. The same content for two users is unequal, because their
		// composite ids differ.
		return id.equals(content.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
