/*
 * Builds a SOAP envelope whose body holds markAnnouncementsAsRead in the DAISY Online namespace.
 * Each given announcement id is written as a dais:item inside a dais:read element. The nested Read
 * class supplies that read level between the call element and the items.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "soapenv:Envelope")
@NamespaceList({
        @Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        @Namespace(prefix = "dais", reference = "http://www.daisy.org/ns/daisy-online/")
})
public class AnnouncementsMarkAsReadRequest {

    @Element(name = "dais:markAnnouncementsAsRead")
    @Path("soapenv:Body")
    private Read read;

    public AnnouncementsMarkAsReadRequest(String... announcementIds) {
        // Arrays.asList wraps the varargs array in the order given; passing no ids gives an empty
        // list.
        this.read = new Read(Arrays.asList(announcementIds));
    }

    private static class Read {

        @ElementList(name = "dais:read", entry = "dais:item")
        private List<String> announcementIds;

        public Read(List<String> announcementIds) {
            this.announcementIds = announcementIds;
        }
    }
}
