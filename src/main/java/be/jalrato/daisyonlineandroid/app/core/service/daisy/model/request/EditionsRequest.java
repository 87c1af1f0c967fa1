/*
 * Passes GetQuestionsRequest a single UserResponse of "editions" and the given id, under a
 * soap:Envelope root.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class EditionsRequest extends GetQuestionsRequest {

    public EditionsRequest(String id) {
        super(Collections.singletonList(new UserResponse("editions", id)));
    }
}
