/*
 * Static helpers sharing one Gson instance and one SimpleDateFormat. json converts objects to and
 * from JSON. The date methods apply the given pattern to the shared formatter before each use,
 * then format or parse. Both return null for null input, and parsing returns null for unparseable
 * text.
 */
package be.jalrato.daisyonlineandroid.app.core.parser;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Parser {
    private static final Gson jsonParser = new Gson();
    /**
     * Created with the default locale; every date call resets its pattern.
     */
    private static final SimpleDateFormat dateParser = new SimpleDateFormat();

    public static String json(Object src) {
        return jsonParser.toJson(src);
    }
    public static <T> T json(String src, Class<T> cls)  {
        return jsonParser.fromJson(src, cls);
    }

    public static String date(Date date, String pattern) {
        dateParser.applyPattern(pattern);
        if(date == null) {
            return null;
        }
        return dateParser.format(date);
    }

    public static Date date(String date, String pattern) {
        dateParser.applyPattern(pattern);
        if(date == null) {
            return null;
        }
        try {
            return dateParser.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
