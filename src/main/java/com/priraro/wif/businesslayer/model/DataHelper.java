/*
 * Keeps local data in step with the server through version numbers for four sections: core,
 * articles, rankings and country profiles. isNewDataAvailable compares the stored versions with
 * the server's and reports whether any section is newer. loadData sends the stored versions to
 * getData and passes each returned section to a parser that writes into the given ModelHelper.
 * Both methods start from the Versions record fetched with id 0 and fall back to 0 when it is
 * absent. Both report only through their callback interfaces, from inside the API completion
 * handler.
 */
package com.priraro.wif.businesslayer.model;

import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.datalayer.model.other.ParserFactory;
import com.priraro.wif.servicelayer.api.APICompletionHandler;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * WorldInFigures DataHelper
 *
 */

public class DataHelper
{
    /**
     * Receives the result of isNewDataAvailable: true when the server has a newer or unknown
     * section.
     */
    public interface IAvailable
    {
        public void callback(boolean available);
    }
    /**
     * Receives the result of loadData: true only when every returned section was parsed.
     */
    public interface IData
    {
        void callback(boolean loaded);
    }

    public static void isNewDataAvailable(final ModelHelper db, final IAvailable available)
    {
        // A default of 0 makes an empty database treat any server version above 0 as new.
        final HashMap<String, Integer> versions = new HashMap<>();
        versions.put("core", 0);
        versions.put("articles", 0);
        versions.put("rankings", 0);
        versions.put("countryProfiles", 0);

        // A null result means no versions have been stored yet, so the zero defaults stay in
        // place.
        Versions dbVersions = Versions.getVersions(0, db);
        if(null != dbVersions)
        {
            versions.put("core", dbVersions.getCore());
            versions.put("articles", dbVersions.getArticles());
            versions.put("rankings", dbVersions.getRankings());
            versions.put("countryProfiles", dbVersions.getCountryProfiles());
        }

        API.getInstance().getDataVersions(new APICompletionHandler()
        {
            @Override
            public void completionHandler(int status, JSONObject results)
            {
                boolean bNewDataAvailable = false;

                if(HttpURLConnection.HTTP_OK == status)
                {
                    try
                    {
                        JSONObject data = results.getJSONObject("data");
                        Iterator<String> iterator = data.keys();
                        while(iterator.hasNext())
                        {
                            String key = iterator.next();
                            // For example, with local core at 5, a server core of 6 gives 6 > 5,
                            // which is true, and the loop stops. A server key missing from the
                            // map, such as a new section, also counts as new data.
                            bNewDataAvailable = versions.get(key) != null ? data.getInt(key) > versions.get(key) : true;
                            if(bNewDataAvailable)
                            {
                                break;
                            }
                        }

                        // The return skips the default false below, so the callback fires only
                        // once on success. A missing "data" object or a non-integer value throws
                        // and falls through to false instead.
                        available.callback(bNewDataAvailable);
                        return;
                    }
                    catch(Exception e)
                    {
                    }
                }

                // default false on error
                available.callback(false);
            }
        });
    }

    public static void loadData(final ModelHelper db, final IData data)
    {
        HashMap<String, Integer> versions = new HashMap<>();
        // These keys carry a "Version" suffix, unlike the keys in isNewDataAvailable, because this
        // map is passed to getData as its parameters.
        versions.put("coreVersion", 0);
        versions.put("articlesVersion", 0);
        versions.put("rankingsVersion", 0);
        versions.put("countryProfilesVersion", 0);

        Versions dbVersions = Versions.getVersions(0, db);
        if(null != dbVersions)
        {
            versions = new HashMap<>();
            versions.put("coreVersion", dbVersions.getCore());
            versions.put("articlesVersion", dbVersions.getArticles());
            versions.put("rankingsVersion", dbVersions.getRankings());
            versions.put("countryProfilesVersion", dbVersions.getCountryProfiles());
        }

        API.getInstance().getData(versions, new APICompletionHandler()
        {
            @Override
            public void completionHandler(int status, JSONObject results)
            {
                boolean loaded = false;

                // Success depends on the reply's "error" field being false. The HTTP status is not
                // checked at all.
                if((results != null) && results.has("error") )
                {
                    try
                    {
                        if(!results.getBoolean("error"))
                        {
                            JSONObject reply = results.getJSONObject("data");
                            Iterator<String> iterator = reply.keys();
                            while(iterator.hasNext())
                            {
                                String key = iterator.next();
                                JSONObject section = reply.getJSONObject(key);
                                // Each key in "data" names a section, and ParserFactory picks the
                                // parser for that key. If any section fails to parse, the catch
                                // reports false, but sections parsed before the failure are not
                                // undone here.
                                ParserFactory.getParser(key).parse(section, db);
                            }

                            // made it to here then loaded!
                            loaded = true;
                            data.callback(loaded);
                        }
                        else
                        {
                            data.callback(false);
                        }

                    }
                    catch (Exception e)
                    {
                        // The loaded check stops a second callback when the exception comes from
                        // data.callback(true) itself.
                        if(!loaded)
                        {
                            data.callback(false);
                        }
                    }
                }
                else
                {
                    data.callback(false);
                }
            }
        });
    }
}
