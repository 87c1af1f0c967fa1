/*
 * Builds the SOAP envelope for the DAISY Online setReadingSystemAttributes call, which Simple XML
 * serializes from these annotated fields. The public constructor gathers facts about the device
 * and locale and wraps them in one ReadingSystemAttributes holding a fixed Config. The @Path on
 * the single top-level field nests everything under soapenv:Body/dais:setReadingSystemAttributes.
 * Lists the constructor never fills start as empty ArrayLists, while keyRing and
 * additionalTransferProtocols stay null and are marked optional.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import android.os.Build;

import be.jalrato.daisyonlineandroid.app.core.application.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Envelope", strict = false)
@NamespaceList({
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soapenv"),
        @Namespace(reference = "http://www.daisy.org/ns/daisy-online/", prefix = "dais")
})
public class ReadingSystemAttributesRequest {
    private static class ReadingSystemAttributes {
        ReadingSystemAttributes(String manufacturer, String model, String serialNumber, String version, Config config) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.serialNumber = serialNumber;
            this.version = version;
            this.config = config;
        }

        @Element(name = "dais:manufacturer")
        private String manufacturer;
        @Element(name = "dais:model")
        private String model;
        /**
         * Optional, so the element is left out when the serial number passed in is null.
         */
        @Element(name = "dais:serialNumber", required = false)
        private String serialNumber;
        @Element(name = "dais:version")
        private String version;
        @Element(name = "dais:config")
        private Config config;
    }

    public static class MimeType {
        public MimeType(String type) {
            this.type = type;
        }
        @Attribute(name = "type")
        private String type;
    }

    // Wraps one input type as a type attribute. The enum constant's name, such as TEXT_NUMERIC, is
    // what gets written.
    public static class InputType {
        public InputType(Type type) {
            this.type = type;
        }

        @Root
        public enum Type {TEXT_NUMERIC, TEXT_ALPHANUMERIC, AUDIO}
        @Attribute(name = "type")
        private Type type;
    }

    @Root
    public enum ContentProtectionFormat {PDTB2}

    public static class Config {
        /**
         * Only these five values are set from outside. The protection formats, MIME types and
         * input types lists keep their empty initial values.
         */
        public Config(boolean supportsMultipleSelections, String preferredUILanguage, int bandwidth, List<String> supportedContentFormats, boolean requiresAudioLabels) {
            this.supportsMultipleSelections = supportsMultipleSelections;
            this.preferredUILanguage = preferredUILanguage;
            this.bandwidth = bandwidth;
            this.supportedContentFormats = supportedContentFormats;
            this.requiresAudioLabels = requiresAudioLabels;
        }

        @Element(name = "dais:supportsMultipleSelections")
        private boolean supportsMultipleSelections;
        @Element(name = "dais:preferredUILanguage")
        private String preferredUILanguage;
        @ElementList(name = "dais:supportedContentFormats", entry = "dais:contentFormat")
        private List<String> supportedContentFormats = new ArrayList<>();
        @ElementList(name = "dais:supportedContentProtectionFormats", entry = "protectionFormat")
        private List<ContentProtectionFormat> supportedContentProtectionFormats = new ArrayList<>();
        @ElementList(name = "dais:supportedMimeTypes", entry = "mimeType")
        private List<MimeType> supportedMimeTypes = new ArrayList<>();
        @ElementList(name = "dais:supportedInputTypes", entry = "input")
        private List<InputType> supportedInputTypes = new ArrayList<>();
        @ElementList(name = "dais:keyRing", entry = "item", required = false)
        private List<String> keyRing;
        /**
         * Although optional, a primitive int is never null, so the bandwidth element is always
         * written, with 0 if no value is set.
         */
        @Element(name = "dais:bandwidth", required = false)
        private int bandwidth;
        @Element(name = "dais:requiresAudioLabels")
        private boolean requiresAudioLabels;
        @ElementList(name = "dais:additionalTransferProtocols", entry = "protocol", required = false)
        private List<String> additionalTransferProtocols;
    }

    public ReadingSystemAttributesRequest() {
        List<String> supportedFormats = Arrays.asList("daisy 2.02", "dtbook", "ANSI/NISO Z39.86-2005", "ANSI/NISO Z39.86-2002", "application/epub+zip");
        // The default locale's language code is sent as the preferred UI language. Null falls back
        // to "en", and "nb" is rewritten to "no", so a device set to Norwegian Bokmål reports
        // "no". Every other code is passed through unchanged.
        String language = Locale.getDefault().getLanguage();
        if (language == null)
            language = "en";
        else if (language.equals("nb"))
            language = "no";
        // Below Android O (API 26) the hardware Build.SERIAL is sent. From API 26 on, the app's
        // installation id takes its place, and Build.SERIAL is deprecated from that level.
        String serialNumber = Build.SERIAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            serialNumber = Application.getInstance().getInstallationId();
        // Fixed capabilities: no multiple selections, bandwidth 1000, audio labels required, plus
        // the five content formats listed above.
        Config config = new Config(false, language, 1000, supportedFormats, true);
        // The model is a fixed app string, while the version reports the Android release string
        // rather than an app version.
        this.readingSystemAttributes = new ReadingSystemAttributes(Build.MANUFACTURER, "JalratoAppAndroid", serialNumber, Build.VERSION.RELEASE, config);
    }

    @Element(name = "dais:readingSystemAttributes")
    @Path(value = "soapenv:Body/dais:setReadingSystemAttributes")
    private ReadingSystemAttributes readingSystemAttributes;
}
