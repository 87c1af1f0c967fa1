/*
 * Serializable holder for a list of parse times and a map from string keys to SMIL lookups, both
 * returned directly so callers fill them in place.
 */
package be.jalrato.daisyonlineandroid.parser.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseInfo implements Serializable {
    List<ParseTime> parseTimes = new ArrayList<>();
    Map<String, SmilLookup> smilLookupMap = new HashMap<>();

    public ParseInfo() {
    }

    /**
     * Copies references only, so both objects share one list and one map.
     */
    public ParseInfo(ParseInfo copy) {
        this.parseTimes = copy.parseTimes;
        this.smilLookupMap = copy.smilLookupMap;
    }

    public List<ParseTime> getParseTimes() {
        return parseTimes;
    }

    public Map<String, SmilLookup> getSmilLookups() {
        return smilLookupMap;
    }
}
