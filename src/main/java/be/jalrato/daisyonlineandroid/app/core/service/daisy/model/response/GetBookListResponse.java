/*
 * Reuses the getQuestions response mapping unchanged under its own type for book list replies.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class GetBookListResponse extends GetQuestionsResponse {
}
