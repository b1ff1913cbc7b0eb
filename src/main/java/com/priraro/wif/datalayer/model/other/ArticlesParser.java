/*
 * Loads an article payload inside one transaction: it records the payload's version in the
 * Versions row with id 0, clears table_article and rebuilds it from the data array in array order.
 * The transaction is confirmed whether or not parsing threw, so rows written before a failure are
 * kept, and the Article cache is emptied afterwards.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesParser implements ParserInterface
{
    /**
     * Static and not reset by parse, so the counter keeps rising across every parse call and every
     * instance.
     */
    private static int displayOrder = 0;

    private void parseArticle(JSONObject entry, ModelHelper database) {
        try {
            // Entries without an id are skipped silently. Archived, html, summary and title are
            // read with getters that throw when the key is missing, so that article is not stored,
            // though the counter has already advanced.
            if (entry.has("id")) {
                Article article = Article.create(entry.getInt("id"), database);
                article.setDisplayOrder(displayOrder);
                displayOrder++;
                article.setArchived(entry.getBoolean("archived"));
                if (entry.has("deeplinkAction"))
                    article.setDeepLinkAction(entry.getString("deeplinkAction"));
                if (entry.has("deeplinkARGS"))
                    article.setDeepLinkArgs(entry.getString("deeplinkARGS"));
                if (entry.has("deeplinkCaption"))
                    article.setDeepLinkCaption(entry.getString("deeplinkCaption"));
                article.setHTML(entry.getString("html"));
                if (entry.has("publicationDate"))
                    article.setPublicationDate(entry.getLong("publicationDate"));
                article.setSummary(entry.getString("summary"));
                article.setTitle(entry.getString("title"));
                article.store(database);
            }
        } catch (Exception e) {
            Log.e("WIF","Error parsing Articles in parseArticle - " + e.toString());
        }
    }

    @Override
    public void parse(JSONObject object, ModelHelper database) {
        Log.d("WIF", "Parsing Articles");

        database.startTransaction();

        try {
            if (object.has("version")) {
                int version = object.getInt("version");
                Versions versions = Versions.getOrCreate(0, database);
                versions.setArticles(version);
                versions.store(database);
            }

            if (object.has("data")) {
                JSONArray data = object.getJSONArray("data");

                // Cleared only after data was read as an array, so a payload with only a version,
                // or a non-array data value, leaves existing articles in place.
                database.emptyTable("table_article");

                for (int articleIndex=0; articleIndex<data.length(); articleIndex++) {
                    parseArticle(data.getJSONObject(articleIndex), database);
                }
            }
        } catch (Exception e) {
            Log.e("WIF","Error parsing Articles in parse - " + e.toString());
        }

        database.confirmTransaction();
        database.finishTransaction();
        Article.emptyCache();

        Log.d("WIF", "Parsing Articles Complete");
    }
}
