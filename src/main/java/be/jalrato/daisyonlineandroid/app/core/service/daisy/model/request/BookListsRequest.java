/*
 * Passes GetQuestionsRequest a single UserResponse of "default" and "bookLists", under a
 * soap:Envelope root.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class BookListsRequest extends GetQuestionsRequest {

    public BookListsRequest() {
        super(Collections.singletonList(new UserResponse("default", "bookLists")));
    }
}
