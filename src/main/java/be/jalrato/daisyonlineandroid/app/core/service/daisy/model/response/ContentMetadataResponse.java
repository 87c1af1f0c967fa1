/*
 * Maps getContentMetadataResponse to one Body. Most fields are read from children of its metadata
 * element through @Path, while category, requiresReturn and sample sit on contentMetadata itself.
 * Absent optional fields keep their initial values: date, description and publisher become "",
 * list fields become empty, size becomes 0, and title and type become null. Meta entries are kept
 * privately as name/content pairs and read only through getExtra and extraExists.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ContentMetadataResponse {
    public static class Pair {
        @Attribute(name = "name")
        public String key;
        @Attribute(name = "content", required = false)
        public String value;
    }

    @Root(strict = false)
    public static class Body {
        @Attribute(name = "category", required = false)
        public String category;
        @Element(name = "format")
        @Path(value = "metadata")
        public String format;
        @ElementList(entry = "language", inline = true, required = false)
        @Path(value = "metadata")
        public List<String> languages = new ArrayList<>();
        @Element(name = "identifier")
        @Path(value = "metadata")
        public String id;
        /**
         * An absent size leaves 0, so 0 cannot be told apart from a missing size.
         */
        @Element(name = "size", required = false)
        @Path(value = "metadata")
        public long size;
        @Attribute(name = "requiresReturn", required = false)
        public boolean requiresReturn;
        @Element(name = "title", required = false)
        @Path(value = "metadata")
        public String title;
        @Element(name = "type", required = false)
        @Path(value = "metadata")
        public String type;
        @Element(name = "sample", required = false)
        public Identifier sample;
        @Element(name = "date", required = false)
        @Path(value = "metadata")
        public String date = "";
        @Element(name = "description", required = false)
        @Path(value = "metadata")
        public String description = "";
        @ElementList(inline = true, entry = "creator", required = false)
        @Path(value = "metadata")
        public List<String> creators = new ArrayList<>();
        @Element(name = "publisher", required = false)
        @Path(value = "metadata")
        public String publisher = "";
        @ElementList(inline = true, entry = "narrator", required = false)
        @Path(value = "metadata")
        public List<String> narrators = new ArrayList<>();
        @ElementList(inline = true, entry = "meta", required = false)
        @Path(value = "metadata")
        private List<Pair> extras = new ArrayList<>();

        /**
         * Case-insensitive linear search in which the first pair with a matching name wins. It
         * returns "" when that pair has no content and null when no pair matches. For example, a
         * meta named "Foo" with no content makes getExtra("foo") return "".
         */
        public String getExtra(String key) {
            for (Pair p: extras)
                if (p.key.equalsIgnoreCase(key))
                    return p.value != null ? p.value : "";
            return null;
        }

        /**
         * Unlike getExtra, this search skips matching pairs with empty content and keeps going.
         * With two pairs named "x", the first empty and the second "1", extraExists("x") is true
         * while getExtra("x") returns "".
         */
        public boolean extraExists(String key) {
            for (Pair p: extras)
                if (p.key.equalsIgnoreCase(key) && !TextUtils.isEmpty(p.value))
                    return true;
            return false;
        }
    }

    @Element(name = "contentMetadata")
    @Path(value = "Body/getContentMetadataResponse")
    public Body body;
}
