/*
 * Declares a holder for a resources element under Body/getQuestionsResponse, where each resource
 * has a local URI, MIME type, URI and integer size.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class EditionsResponse {
    public static class Resource {
        String localURI;
        String mimeType;
        String uri;
        int size;
    }

    @Element(name = "resources")
    @Path("Body/getQuestionsResponse")
    private List<Resource> resources;
}
