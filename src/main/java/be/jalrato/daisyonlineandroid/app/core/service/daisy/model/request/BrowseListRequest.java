/*
 * Sends one UserResponse through GetQuestionsRequest: the no-argument form pairs "main" with
 * "acquisitions", and the keyed form pairs "acquisitions" with the given key.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class BrowseListRequest extends GetQuestionsRequest {

    public BrowseListRequest() {
        super(Collections.singletonList(new UserResponse("main", "acquisitions")));
    }

    public BrowseListRequest(String key) {
        super(Collections.singletonList(new UserResponse("acquisitions", key)));
    }
}
