/*
 * Expresses a content search as a getQuestions request whose user responses carry the search
 * inputs. One form sends a single text, answered under the question id that the search type
 * supplies.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.Map;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class SearchContentRequest extends GetQuestionsRequest {
    public SearchContentRequest(String text, SearchType searchType) {
        super(Collections.singletonList(new UserResponse(searchType.getRequestParameter(), text)));
    }

    public SearchContentRequest(Map<String, String> parameters) {
        // One response per map entry, with the key as question id and the value as answer. The
        // order follows the map's own iteration order, and an empty map gives an empty response
        // list.
        super(Stream.of(parameters.entrySet()).map(entry -> new UserResponse(entry.getKey(), entry.getValue())).toList());
    }
}
