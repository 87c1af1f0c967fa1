/*
 * Passes GetQuestionsRequest a single UserResponse of "advancedSearch" and an empty string, under
 * a soap:Envelope root.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class AdvancedSearchRequest extends GetQuestionsRequest {

    public AdvancedSearchRequest() {
        super(Collections.singletonList(new UserResponse("advancedSearch", "")));
    }
}
