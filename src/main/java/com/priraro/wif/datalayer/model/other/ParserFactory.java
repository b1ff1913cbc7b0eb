/*
 * Returns a new parser for a known type name, so every call gets a fresh instance. An unknown name
 * is logged and null is returned, so callers must check for null; a null name throws
 * NullPointerException from the string switch.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

public class ParserFactory {
    public static ParserInterface getParser(String type) {
        ParserInterface parser = null;

        switch (type) {
            case "core":
                parser = new CoreParser();
                break;
            case "countryProfiles":
                parser = new CountryProfilesParser();
                break;
            case "rankings":
                parser = new RankingsParser();
                break;
            case "articles":
                parser = new ArticlesParser();
                break;
            case "rankingGroups":
                parser = new RankingGroupsParser();
                break;
            // Any name not listed falls through to here, and the parser stays null.
            default:
                Log.e("WIF", "Unparseable data - " + type);
        }

        return parser;
    }
}
