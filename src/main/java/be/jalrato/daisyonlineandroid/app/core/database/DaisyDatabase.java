/*
 * Brings an existing SQLite schema forward from any older version to the current one. onUpgrade
 * first stores the handle it is given in a field. It then runs a chain of separate "if oldVersion
 * < N" blocks in ascending order, so a database at version k runs every block from k+1 up to 14,
 * and each block relies on the tables and columns made by the ones before it. Each block passes
 * its SQL to one of two exec overloads, which run it in a transaction on the stored handle. Both
 * exec methods need onUpgrade to have set that field before they are called.
 */
package be.jalrato.daisyonlineandroid.app.core.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.framework.core.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only upgrade logic; the constructor hands its arguments to Database unchanged, and all
 * schema changes happen through onUpgrade and the two private exec helpers.
 */
public class DaisyDatabase extends Database {

	/**
	 * Assigned only at the start of onUpgrade and null before that, so either exec overload called
	 * earlier would throw a NullPointerException; both overloads read it.
	 */
	private SQLiteDatabase database;
	
    public DaisyDatabase(Context applicationContext, String databaseName, int databaseVersion){
    	super(applicationContext, databaseName, databaseVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Must come before any exec call, because both overloads run their SQL through this field
		// rather than through a parameter.
		database = db;

		// SQLite only accepts a NOT NULL column in ALTER TABLE ADD COLUMN when it has a non-null
		// default; existing server rows get the name of the SORT_BY_LAST_USED constant as their
		// value.
		if (oldVersion < 2) {
			exec("ALTER TABLE server ADD COLUMN default_sort_type TEXT not null DEFAULT " + SortType.SORT_BY_LAST_USED.name() + ";");
		}

		// The two new tables and the eight nullable content columns go into one list, so they are
		// committed together or rolled back together.
		if (oldVersion < 3) {
			List<String> queries = new ArrayList<>();
			queries.add("CREATE TABLE " + "search_suggestion" + "(id TEXT NOT NULL PRIMARY KEY UNIQUE, user TEXT NOT NULL, search_suggestion_type TEXT NOT NULL, search_type TEXT NOT NULL, search_query TEXT NOT NULL, last_used INTEGER NOT NULL)");
			queries.add("ALTER TABLE content ADD COLUMN creators BLOB;");
			queries.add("ALTER TABLE content ADD COLUMN narrators BLOB;");
			queries.add("ALTER TABLE content ADD COLUMN languages BLOB;");
			queries.add("ALTER TABLE content ADD COLUMN publisher TEXT;");
			queries.add("ALTER TABLE content ADD COLUMN audience TEXT;");
			queries.add("ALTER TABLE content ADD COLUMN categories TEXT;");
			queries.add("ALTER TABLE content ADD COLUMN audio_duration INTEGER;");
			queries.add("ALTER TABLE content ADD COLUMN identifier TEXT;");
			queries.add("CREATE TABLE scoped_storage_record (id Text NOT NULL PRIMARY KEY UNIQUE, uri TEXT NOT NULL,is_tree BOOLEAN NOT NULL,user_id TEXT NOT NULL);");
			exec(queries);
		}

		if (oldVersion < 4) {
			// The default of -1 means rows that already exist read -1 here, not NULL.
			exec("ALTER TABLE content_delegate ADD COLUMN progress INTEGER DEFAULT -1;");
		}

		if (oldVersion < 5) {
			exec("ALTER TABLE content ADD COLUMN translator TEXT;");
		}

		// ALTER TABLE cannot change a primary key, so server is rebuilt through rename, create,
		// copy and drop. After the copy, each row's id equals its url. The UPDATEs that follow
		// replace that id with a fixed identifier for each listed url, and rewrite user.server
		// from the same url to the same identifier, so user rows still match their server row. A
		// server whose url matches no listed value keeps its url as its id.
		if (oldVersion < 6) {
			// move url to id and update all references
			List<String> queries = new ArrayList<>();
			// hack for migrating id in server and user (they point at serverUrl and we are copying serverUrl into both id and serverUrl)
			queries.add("ALTER TABLE server RENAME TO server_old;");
			// The column list here covers only what exists up to version 2; username_input_type,
			// password_input_type and extra_auth are added to this rebuilt table by later blocks.
			queries.add("CREATE TABLE server(id TEXT NOT NULL PRIMARY KEY UNIQUE, url TEXT NOT NULL, features INTEGER NOT NULL, type TEXT NOT NULL, resources BLOB NOT NULL, auth BLOB, default_sort_type TEXT NOT NULL);");
			// url is selected twice, so it fills both id and url; because the old rows each had
			// their own url, the new ids start out unique.
			queries.add("INSERT INTO server(id, url, features, type, resources, auth, default_sort_type) SELECT url, url, features, type, resources, auth, default_sort_type FROM server_old;");
			queries.add("DROP TABLE server_old");
			// anderslezen.be
			queries.add("UPDATE server SET id = '41afa118-b104-43a0-b6c9-1500cbd50835' WHERE url = 'https://www.anderslezen.be/DaisyOnline/services/DaisyService'");
			queries.add("UPDATE server SET id = '41afa118-b104-43a0-b6c9-1500cbd50835' WHERE url = 'http://www.anderslezen.be/DaisyOnline/services/DaisyService'");
			// anderslezen.be (user)
			queries.add("UPDATE user SET server = '41afa118-b104-43a0-b6c9-1500cbd50835' WHERE server = 'https://www.anderslezen.be/DaisyOnline/services/DaisyService'");
			queries.add("UPDATE user SET server = '41afa118-b104-43a0-b6c9-1500cbd50835' WHERE server = 'http://www.anderslezen.be/DaisyOnline/services/DaisyService'");
			// dodp.inlasningstjanst.se
			queries.add("UPDATE server SET id = 'a9c328f3-dbc2-436c-844d-9f172f1369e8' WHERE url = 'https://dodp.inlasningstjanst.se/v1/SOAP'");
			// dodp.inlasningstjanst.se (user)
			queries.add("UPDATE user SET server = 'a9c328f3-dbc2-436c-844d-9f172f1369e8' WHERE server = 'https://dodp.inlasningstjanst.se/v1/SOAP'");
			// dod.mtm.se
			queries.add("UPDATE server SET id = '4d09b1f3-738a-4692-8fb6-bbdca46442b4' WHERE url = 'https://dod.mtm.se/dodServices/'");
			// dod.mtm.se (user)
			queries.add("UPDATE user SET server = '4d09b1f3-738a-4692-8fb6-bbdca46442b4' WHERE server = 'https://dod.mtm.se/dodServices/'");
			// daisyonline.textalk.se
			queries.add("UPDATE server SET id = '77e43a7c-f8d0-44ed-9afb-21531223c0b2' WHERE url = 'https://daisyonline.textalk.se/service.php/'");
			// daisyonline.textalk.se (user)
			queries.add("UPDATE user SET server = '77e43a7c-f8d0-44ed-9afb-21531223c0b2' WHERE server = 'https://daisyonline.textalk.se/service.php/'");
			// dod.nlb.no
			queries.add("UPDATE server SET id = '19def799-1a60-4f84-ae22-08c2a64bfd4a' WHERE url = 'https://dod.nlb.no/services/daisyonline'");
			// dod.nlb.no (user)
			queries.add("UPDATE user SET server = '19def799-1a60-4f84-ae22-08c2a64bfd4a' WHERE server = 'https://dod.nlb.no/services/daisyonline'");
			// daisy.celianet.fi
			queries.add("UPDATE server SET id = '9bed897f-3707-436d-8a40-113183538c15' WHERE url = 'https://daisy.celianet.fi/daisyonline/service.php'");
			// hbl.pratsam.net
			queries.add("UPDATE server SET id = '775bf2e8-270c-4932-8aa6-794ae7adfe47' WHERE url = 'https://hbl.pratsam.net/daisyonline/service.php'");
			// ot.pratsam.net
			queries.add("UPDATE server SET id = '6fd4b212-0823-441a-a2d1-72f9fe1e9569' WHERE url = 'https://ot.pratsam.net/daisyonline/service.php'");
			// vbl.pratsam.net
			queries.add("UPDATE server SET id = '76bae7ae-ed82-41f9-95f6-77b015cc44d9' WHERE url = 'https://vbl.pratsam.net/daisyonline/service.php'");
			// at.pratsam.net
			queries.add("UPDATE server SET id = 'c6697fbc-8ca5-4808-b65c-e453ac59b005' WHERE url = 'https://at.pratsam.net/daisyonline/service.php'");
			// au.pratsam.net
			queries.add("UPDATE server SET id = '6c2f0c9d-6479-4abb-8a05-cefb35101053' WHERE url = 'https://au.pratsam.net/daisyonline/service.php'");
			// nyan.pratsam.net
			queries.add("UPDATE server SET id = '4e1d5dae-37b6-4b38-9c85-631622c552cb' WHERE url = 'https://nyan.pratsam.net/daisyonline/service.php'");
			// on.pratsam.net
			queries.add("UPDATE server SET id = 'f700360d-23c1-48d3-ae77-f0ae5247dd6c' WHERE url = 'https://on.pratsam.net/daisyonline/service.php'");
			// sydin.pratsam.net
			queries.add("UPDATE server SET id = '623f02f0-3d27-45f2-961c-17cfad1f366f' WHERE url = 'https://sydin.pratsam.net/daisyonline/service.php'");
			// vn.pratsam.net
			queries.add("UPDATE server SET id = 'c2a9aa10-2410-4540-9f74-ec069f993d0c' WHERE url = 'https://vn.pratsam.net/daisyonline/service.php'");
			// kp.pratsam.net
			queries.add("UPDATE server SET id = 'cc113c4c-d312-4236-9ae1-7be4163f99b7' WHERE url = 'https://kp.pratsam.net/daisyonline/service.php'");
			// demo.pratsam.net
			queries.add("UPDATE server SET id = '36bdab84-4e00-40b4-89c0-3c4d487d7a71' WHERE url = 'https://demo.pratsam.net/daisyonline/service.php'");
			// vj-test.celianet.fi
			queries.add("UPDATE server SET id = 'dacea324-bb3d-4773-9206-810a587abac0' WHERE url = 'https://vj-test.celianet.fi/daisyonline/service.php'");
			// daisy.celianet.fi (user)
			queries.add("UPDATE user SET server = '9bed897f-3707-436d-8a40-113183538c15' WHERE server = 'https://daisy.celianet.fi/daisyonline/service.php'");
			// hbl.pratsam.net (user)
			queries.add("UPDATE user SET server = '775bf2e8-270c-4932-8aa6-794ae7adfe47' WHERE server = 'https://hbl.pratsam.net/daisyonline/service.php'");
			// ot.pratsam.net (user)
			queries.add("UPDATE user SET server = '6fd4b212-0823-441a-a2d1-72f9fe1e9569' WHERE server = 'https://ot.pratsam.net/daisyonline/service.php'");
			// vbl.pratsam.net (user)
			queries.add("UPDATE user SET server = '76bae7ae-ed82-41f9-95f6-77b015cc44d9' WHERE server = 'https://vbl.pratsam.net/daisyonline/service.php'");
			// at.pratsam.net (user)
			queries.add("UPDATE user SET server = 'c6697fbc-8ca5-4808-b65c-e453ac59b005' WHERE server = 'https://at.pratsam.net/daisyonline/service.php'");
			// au.pratsam.net (user)
			queries.add("UPDATE user SET server = '6c2f0c9d-6479-4abb-8a05-cefb35101053' WHERE server = 'https://au.pratsam.net/daisyonline/service.php'");
			// nyan.pratsam.net (user)
			queries.add("UPDATE user SET server = '4e1d5dae-37b6-4b38-9c85-631622c552cb' WHERE server = 'https://nyan.pratsam.net/daisyonline/service.php'");
			// on.pratsam.net (user)
			queries.add("UPDATE user SET server = 'f700360d-23c1-48d3-ae77-f0ae5247dd6c' WHERE server = 'https://on.pratsam.net/daisyonline/service.php'");
			// sydin.pratsam.net (user)
			queries.add("UPDATE user SET server = '623f02f0-3d27-45f2-961c-17cfad1f366f' WHERE server = 'https://sydin.pratsam.net/daisyonline/service.php'");
			// vn.pratsam.net (user)
			queries.add("UPDATE user SET server = 'c2a9aa10-2410-4540-9f74-ec069f993d0c' WHERE server = 'https://vn.pratsam.net/daisyonline/service.php'");
			// kp.pratsam.net (user)
			queries.add("UPDATE user SET server = 'cc113c4c-d312-4236-9ae1-7be4163f99b7' WHERE server = 'https://kp.pratsam.net/daisyonline/service.php'");
			// demo.pratsam.net (user)
			queries.add("UPDATE user SET server = '36bdab84-4e00-40b4-89c0-3c4d487d7a71' WHERE server = 'https://demo.pratsam.net/daisyonline/service.php'");
			// vj-test.celianet.fi (user)
			queries.add("UPDATE user SET server = 'dacea324-bb3d-4773-9206-810a587abac0' WHERE server = 'https://vj-test.celianet.fi/daisyonline/service.php'");
			// dodp.sondo.fr
			queries.add("UPDATE server SET id = '82efaf25-819b-4534-9f05-e3d2e64d7edd' WHERE url = 'https://dodp.sondo.fr/v1/SOAP'");
			// dodp.sondo.fr (user)
			queries.add("UPDATE user SET server = '82efaf25-819b-4534-9f05-e3d2e64d7edd' WHERE server = 'https://dodp.sondo.fr/v1/SOAP'");
			// i-accessonline.visionaustralia.org
			queries.add("UPDATE server SET id = 'c2ee616b-2d9c-46bb-849a-0b1eac694ff7' WHERE url = 'https://daisyonline.i-accessonline.visionaustralia.org/service.svc'");
			// i-accessonline.visionaustralia.org (user)
			queries.add("UPDATE user SET server = 'c2ee616b-2d9c-46bb-849a-0b1eac694ff7' WHERE server = 'https://daisyonline.i-accessonline.visionaustralia.org/service.svc'");

			// One transaction for the whole step: if any statement fails, everything is rolled
			// back, including the rename, and the original server table is left in place.
			exec(queries);
		}

		// These content_delegate columns match the metadata columns that content has at this
		// point; they are nullable, so existing rows hold NULL until the version 8 block copies
		// values into them.
		if (oldVersion < 7) {
			List<String> queries = new ArrayList<>();

			queries.add("ALTER TABLE content_delegate ADD COLUMN title TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN sample TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN category TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN requires_return INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN format TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN date INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN description TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN size INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN audio INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN text INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN expiration_date INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN cover TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN isbn TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN publisher TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN published_year TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN available_date TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN under_production TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN narrators BLOB;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN creators BLOB;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN languages BLOB;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN audience TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN categories TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN audio_duration INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN translator TEXT;");

			exec(queries);
		}

		// Moves the metadata from content into content_delegate, then shrinks content to its
		// linking columns. The copy must come before the rebuild, because the rebuild discards the
		// source columns.
		if (oldVersion < 8) {
			List<String> queries = new ArrayList<>();

			// Create the missing fields
			queries.add("ALTER TABLE content_delegate ADD COLUMN book_number TEXT;");
			// These eight columns have no counterpart in content, so they are only created here
			// and stay NULL in existing rows.
			queries.add("ALTER TABLE content_delegate ADD COLUMN subject TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN original_title TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN genre INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN series TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN voice INTEGER;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN original_language TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN original_publisher INTEGER;");

			// Update the content_delegate rows with the content rows except identifier
			queries.add("UPDATE content_delegate set title=(select t2.title from content t2 where t2.id=content_delegate.id)");
			// Each UPDATE uses a correlated subquery that finds the content row with the same id
			// as the delegate row. For example, a delegate "x" whose content row "x" has sample
			// "S" gets "S"; a delegate "y" with no content row gets NULL, which overwrites any
			// value it had.
			queries.add("UPDATE content_delegate set sample=(select t2.sample from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set category=(select t2.category from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set requires_return=(select t2.requires_return from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set format=(select t2.format from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set date=(select t2.date from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set description=(select t2.description from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set size=(select t2.size from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set audio=(select t2.audio from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set text=(select t2.text from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set expiration_date=(select t2.expiration_date from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set cover=(select t2.cover from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set isbn=(select t2.isbn from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set publisher=(select t2.publisher from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set published_year=(select t2.published_year from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set available_date=(select t2.available_date from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set under_production=(select t2.under_production from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set narrators=(select t2.narrators from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set creators=(select t2.creators from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set languages=(select t2.languages from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set audience=(select t2.audience from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set categories=(select t2.categories from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set audio_duration=(select t2.audio_duration from content t2 where t2.id=content_delegate.id)");
			queries.add("UPDATE content_delegate set translator=(select t2.translator from content t2 where t2.id=content_delegate.id)");

			// Delete the columns we don't need from content
			queries.add("CREATE TABLE content_new (id TEXT NOT NULL UNIQUE, content_id TEXT, user TEXT, delegate TEXT NOT NULL, last_modified_date INTEGER, identifier TEXT, PRIMARY KEY (id))");
			// There is no column list on the insert side, so the six selected values land in
			// content_new purely by position; the SELECT order must match the CREATE order.
			queries.add("INSERT INTO content_new SELECT id, content_id, user, delegate, last_modified_date, identifier FROM content");
			queries.add("DROP TABLE content");
			// The rename comes after the drop, so the name content is free and code that queries
			// content by name keeps working.
			queries.add("ALTER TABLE content_new RENAME TO content");

			exec(queries);
		}

		if (oldVersion < 9) {
			List<String> queries = new ArrayList<>();

			// Seven nullable text columns; existing delegate rows get NULL in each.
			queries.add("ALTER TABLE content_delegate ADD COLUMN dtb_producer TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN pages TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN subtitle TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN edition TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN keywords TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN bib_not TEXT;");
			queries.add("ALTER TABLE content_delegate ADD COLUMN back_cover_id TEXT;");

			exec(queries);
		}

		if (oldVersion < 10) {
			List<String> queries = new ArrayList<>();

			// Creates the subscription table, and subscription_id on content_delegate is the
			// column used to link a delegate row to a subscription row.
			queries.add("CREATE TABLE subscription (id TEXT NOT NULL UNIQUE, content_id TEXT, user TEXT, title TEXT NOT NULL);");
			queries.add("ALTER TABLE content_delegate ADD COLUMN subscription_id TEXT;");

			exec(queries);
		}

		if (oldVersion < 11) {
			List<String> queries = new ArrayList<>();

			// Adds one nullable column, still passed through the list overload so it runs in its
			// own transaction.
			queries.add("ALTER TABLE content_delegate ADD COLUMN reading_type TEXT;");

			exec(queries);
		}

		if (oldVersion < 12) {
			List<String> queries = new ArrayList<>();

			// Both input-type columns go into one transaction, so neither is added without the
			// other.
			queries.add("ALTER TABLE server ADD COLUMN username_input_type TEXT;");
			queries.add("ALTER TABLE server ADD COLUMN password_input_type TEXT;");

			exec(queries);
		}

		if(oldVersion < 13) {
			List<String> queries = new ArrayList<>();

			// Adds a nullable password column to content_delegate; existing rows get NULL.
			queries.add("ALTER TABLE content_delegate ADD COLUMN password TEXT;");
			exec(queries);
		}

		if(oldVersion < 14) {
			List<String> queries = new ArrayList<>();

			// Adds extra_auth as a nullable BLOB on the server table rebuilt in the version 6
			// step.
			queries.add("ALTER TABLE server ADD COLUMN extra_auth BLOB;");
			exec(queries);
		}
	}

	/**
	 * Runs one statement in its own transaction. On an SQLException, setTransactionSuccessful is
	 * skipped, so endTransaction rolls back. The exception is printed and not rethrown, so
	 * onUpgrade goes on to the next block.
	 */
	private void exec(String query) {
		database.beginTransaction();

		try {
			database.execSQL(query);
			// Reached only if execSQL returned normally; this is the only point where the
			// transaction is marked for commit.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, committing only if the line above was reached.
			// Exceptions other than SQLException still propagate, after this rollback.
			database.endTransaction();
		}
	}

	/**
	 * Runs all statements as one unit. If the third of five fails, the first two are rolled back
	 * and the last two never run. An empty list commits a transaction that does nothing.
	 */
	private void exec(List<String> queries) {
		database.beginTransaction();

		try {
			for (String query : queries) {
				// Statements run in list order, which matters where a later one depends on an
				// earlier one, such as the rename-create-copy-drop sequences.
				database.execSQL(query);
			}

			// Placed after the loop, so the transaction is marked for commit only once every
			// statement has succeeded.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Commits the whole list or rolls all of it back, depending on whether the line above
			// was reached; the exception printed in the catch block is not passed to the caller.
			database.endTransaction();
		}
	}
}
