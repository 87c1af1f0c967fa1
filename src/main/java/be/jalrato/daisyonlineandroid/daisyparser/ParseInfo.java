/*
 * Holds a list of parse times and a map from string keys to SMIL lookups, serializable together as
 * one object.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the parse times and the smil lookups.
 */
public class ParseInfo implements Serializable {

    List<ParseTime> parseTimes = new ArrayList<>();
    Map<String, SmilLookup> smilLookupMap = new HashMap<>();

    public ParseInfo(){

    }

    /**
     * Shares the other instance's list and map rather than copying them, so changes made through
     * either instance are seen by both.
     */
    public ParseInfo(ParseInfo other){
        parseTimes = other.parseTimes;
        smilLookupMap = other.smilLookupMap;
    }

    public List<ParseTime> getParseTimes() {
        return parseTimes;
    }

    public Map<String, SmilLookup> getSmilLookups() {
        return smilLookupMap;
    }
}
