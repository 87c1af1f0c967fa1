/*
 * ORMLite persister that stores a file column as text. javaToSqlArg writes a JSON pair of the path
 * and the directory flag. sqlArgToJava reads the pair back and picks a document, zip or plain file
 * wrapper from the path. initialize must be called on the singleton before rows are read, because
 * the document check and the document and zip wrappers use its context. Text that is not JSON is
 * read as a plain path with the directory flag false.
 */
package be.jalrato.daisyonlineandroid.app.core.persister;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;
import be.jalrato.daisyonlineandroid.framework.core.files.DocumentFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.Zippedfile;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.io.IOException;

/**
 * Custom persister for the {@link IFile} field type.
 */
public class FilePersister extends StringType {

    private enum FileType {
        DOCUMENT,
        IO,
        ZIP
    }

    private Context context;
    private static final FilePersister instance = new FilePersister();

    private FilePersister() {
        super(SqlType.STRING, new Class[] { IDToken.class });
    }

    public static FilePersister getSingleton() {
        return instance;
    }

    public void initialize(Context context) {
        // Keeps the application context, which lasts as long as the process, rather than the
        // context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // Expects a non-null IFile.
        IFile file = (IFile) javaObject;
        // serialize it into a string
        return new Gson().toJson(new Pair<>(file.getPath(), file.isDirectory()));
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        if(sqlArg instanceof String) {
            boolean isDirectory = false;
            //deserialize the string
            String file;
            try {
                Pair<String, Boolean> jsonResult = new Gson().fromJson((String) sqlArg, Pair.class);
                // Gson returns null for empty text, so an empty column reads back as a null file.
                if (jsonResult == null) {
                    return null;
                }
                file = jsonResult.first;
                isDirectory = jsonResult.second;
            }
            // not serialized as JSON: treat the value as a plain path
            catch (JsonSyntaxException e) {
                file = (String) sqlArg;
            }
            IFile iFile;
            // An empty path skips every branch and ends in the final null.
            if (!TextUtils.isEmpty(file)) {
                if(DocumentFile.isDocumentUri(context, Uri.parse(file))) {
                    iFile = new DocumentFile(context, Uri.parse(file), isDirectory);
                }
                else if(file.toLowerCase().endsWith(".zip") ||
                        file.toLowerCase().endsWith("_zip")){
                    try {
                        // A path ending in "_zip" is rewritten to a dotted extension, e.g.
                        // "book_zip" becomes "book" + "." + "zip" = "book.zip"; case is kept, so
                        // "Book_ZIP" becomes "Book.ZIP".
                        iFile = new Zippedfile(context, new IoFile(file.toLowerCase().endsWith("_zip")
                                ? file.substring(0, file.length() - 4) + "." + file.substring(file.length() - 3)
                                : file));
                    } catch (IOException e) {
                        // An IOException while opening the archive leaves the column null instead
                        // of failing the row read.
                        e.printStackTrace();
                        iFile = null;
                    }
                }
                else {
                    iFile = new IoFile(file);
                }
                return iFile;
            }
        }
        return null;
    }
}
