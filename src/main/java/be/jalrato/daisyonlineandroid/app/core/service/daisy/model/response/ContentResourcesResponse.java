/*
 * Maps getContentResourcesResponse to the list of downloadable resources. All four attributes of a
 * resource are required, so one missing attribute fails the whole parse, and size is a long, so
 * values above the int range fit.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ContentResourcesResponse {
    @Root(strict = false)
    public static class Resource {
        @Attribute(name = "uri")
        public String uri;
        @Attribute(name = "mimeType")
        public String mimeType;
        @Attribute(name = "size")
        public long size;
        @Attribute(name = "localURI")
        public String localUri;
    }

    @ElementList(entry = "resource", inline = true)
    @Path(value = "Body/getContentResourcesResponse/resources")
    public List<Resource> resources;
}
