/*
 * Loads the core payload in one transaction: it records the payload's version, clears the
 * glossary, abbreviation, paywall, core and sources tables, then walks each key of the data
 * object. Glossary, abbreviation and paywall arrays go to per-entry parsers that log and skip a
 * bad entry, sources become one row per string, two keys are dropped, and any other key becomes a
 * Core key/value row. The three display counters live on the instance and parse does not reset
 * them. The Core cache is emptied once the transaction ends.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.Abbreviation;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.datalayer.classes.Glossary;
import com.priraro.wif.datalayer.classes.PaywallContent;
import com.priraro.wif.datalayer.classes.PaywallSubPage;
import com.priraro.wif.datalayer.classes.Sources;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreParser implements ParserInterface {
    /**
     * Each counter rises by one per entry that reaches setDisplayOrder; on a fresh instance,
     * glossary entries a, b, c get orders 0, 1, 2.
     */
    private int m_glossaryDisplayIndex = 0;
    private int m_abbreviationDisplayIndex = 0;
    private int m_sourcesDisplayIndex = 0;

    private void parseGlossaryEntry(JSONObject entry, ModelHelper database) {
        try {
            // A missing term throws here, before the counter moves, so no gap is left; a failure
            // after the increment skips the entry, and the next stored term is one higher.
            Glossary glossary = Glossary.create(entry.getString("term"), database);
            glossary.setDisplayOrder(m_glossaryDisplayIndex);
            m_glossaryDisplayIndex++;
            if (entry.has("definition"))
                glossary.setDefinition(entry.getString("definition"));
            glossary.store(database);
        } catch (Exception e) {
            Log.e("WIF", "Error parsing Core in parseGlossaryEntry - " + e.toString());
        }
    }

    private void parseGlossary(JSONArray glossary, ModelHelper database) {
        for (int i=0; i<glossary.length(); i++) {
            // The per-element catch means a non-object entry loses only itself, and the rest of
            // the array is still parsed.
            try {
                JSONObject entry = glossary.getJSONObject(i);
                parseGlossaryEntry(entry, database);
            } catch (Exception e) {
                Log.e("WIF","Error parsing Core in parseGlossary - " + e.toString());
            }
        }
    }

    private void parseAbbreviationEntry(JSONObject entry, ModelHelper database) {
        try {
            // Keyed by the abbr text, with the same ordering and skip rules as glossary entries.
            Abbreviation abbreviation = Abbreviation.create(entry.getString("abbr"), database);
            abbreviation.setDisplayOrder(m_abbreviationDisplayIndex);
            m_abbreviationDisplayIndex++;
            if (entry.has("definition"))
                abbreviation.setDefinition(entry.getString("definition"));
            abbreviation.store(database);
        } catch (Exception e) {
            Log.e("WIF", "Error parsing Core in parseAbbreviationEntry - " + e.toString());
        }
    }

    private void parseAbbreviations(JSONArray abbreviations, ModelHelper database) {
        for (int i=0; i<abbreviations.length(); i++) {
            try {
                JSONObject entry = abbreviations.getJSONObject(i);
                parseAbbreviationEntry(entry, database);
            } catch (Exception e) {
                Log.e("WIF","Error parsing Core in parseAbbreviations - " + e.toString());
            }
        }
    }

    private void parsePaywallEntry(JSONObject entry, ModelHelper database) {
        try {
            PaywallContent paywall = PaywallContent.create(entry.getInt("id"), database);
            if (entry.has("index"))
                paywall.setIndex(entry.getInt("index"));
            if (entry.has("name"))
                paywall.setName(entry.getString("name"));
            // Each flag is true only when its key is present and holds a non-zero int: showLogin 1
            // gives true, 0 or absent gives false. A value getInt cannot read throws, and this
            // whole paywall entry is skipped. Key spellings such as showCreateaccount must match
            // the payload exactly.
            paywall.setShowCreateAccount(entry.has("showCreateaccount") && (entry.getInt("showCreateaccount") != 0));
            paywall.setShowLogin(entry.has("showLogin") && (entry.getInt("showLogin") != 0));
            paywall.setShowNoThanks(entry.has("showNothanks") && (entry.getInt("showNothanks") != 0));
            paywall.setShowGetPremium(entry.has("showGetpremium") && (entry.getInt("showGetpremium") != 0));
            paywall.setShowUpgradeToPremium(entry.has("showUpgradetopremium") && (entry.getInt("showUpgradetopremium") != 0));
            paywall.setShowConfirm(entry.has("showConfirm") && (entry.getInt("showConfirm") != 0));
            if (entry.has("subtitle"))
                paywall.setSubTitle(entry.getString("subtitle"));
            if (entry.has("title"))
                paywall.setTitle(entry.getString("title"));
            if (entry.has("detailText"))
                paywall.setDetailText(entry.getString("detailText"));
            if (entry.has("trialTitle"))
                paywall.setTrialTitle(entry.getString("trialTitle"));
            if (entry.has("subButtonText"))
                paywall.setButtonText(entry.getString("subButtonText"));
            // Sub-pages are stored inside the loop before the paywall, so a failure part way
            // through keeps the sub-pages already stored while this paywall row is not stored.
            if (entry.has("subPages")) {
                JSONArray subPages = entry.getJSONArray("subPages");
                for (int i = 0; i < subPages.length(); i++) {
                    JSONObject subPageEntry = subPages.getJSONObject(i);
                    PaywallSubPage subPage = PaywallSubPage.create(subPageEntry.getInt("id"), database);
                    if (subPageEntry.has("background"))
                        subPage.setBackground(subPageEntry.getString("background"));
                    if (subPageEntry.has("icon"))
                        subPage.setIcon(subPageEntry.getString("icon"));
                    if (subPageEntry.has("name"))
                        subPage.setName(subPageEntry.getString("name"));
                    if (subPageEntry.has("paywall_content_id"))
                        subPage.setPaywallContentId(subPageEntry.getInt("paywall_content_id"));
                    if (subPageEntry.has("subtitle"))
                        subPage.setSubTitle(subPageEntry.getString("subtitle"));
                    if (subPageEntry.has("title"))
                        subPage.setTitle(subPageEntry.getString("title"));
                    paywall.addSubPage(subPage);
                    subPage.store(database);
                }
            }
            paywall.store(database);
        } catch (Exception e) {
            Log.e("WIF", "Error parsing Core in parsePaywallEntry - " + e.toString());
        }
    }

    private void parsePaywalls(JSONArray paywallContent, ModelHelper database) {
        for (int i=0; i<paywallContent.length(); i++) {
            try {
                JSONObject paywall = paywallContent.getJSONObject(i);
                parsePaywallEntry(paywall, database);
            } catch (Exception e) {
                Log.e("WIF", "Error parsing Core in parsePaywalls - " + e.toString());
            }
        }
    }

    /**
     * Stores one scalar setting as text under its JSON key.
     */
    private void parseValue(String existingKey, String existingValue, ModelHelper database) {
        Core core = Core.create(existingKey, database);
        core.setValue(existingValue);
        core.store(database);
    }

    @Override
    public void parse(JSONObject object, ModelHelper database) {
        Log.d("WIF", "Parsing Core");

        // Begun before the version update, so the version rolls back together with the data when
        // confirmTransaction is not reached.
        database.startTransaction();

        try {
            if (object.has("version")) {
                int version = object.getInt("version");
                Versions versions = Versions.getOrCreate(0, database);
                versions.setCore(version);
                versions.store(database);
            }

            // Tables are cleared only when data exists, and all six before any key is read, so a
            // section missing from data leaves its table empty rather than holding old rows.
            if (object.has("data")) {
                database.emptyTable("table_glossary");
                database.emptyTable("table_abbreviation");
                database.emptyTable("table_paywall_sub_page");
                database.emptyTable("table_paywall_content");
                database.emptyTable("table_core");
                database.emptyTable("table_sources");

                JSONObject data = object.getJSONObject("data");

                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String existingKey = keys.next();
                    switch (existingKey) {
                        case "glossary":
                            parseGlossary(data.getJSONArray(existingKey), database);
                            break;
                        case "abbreviations":
                            parseAbbreviations(data.getJSONArray(existingKey), database);
                            break;
                        case "paywallContent":
                            parsePaywalls(data.getJSONArray(existingKey), database);
                            break;
                        // Without these two cases the keys would fall through to default and be
                        // saved as Core rows.
                        case "subscribePanelContent":
                            // Ignored
                            break;
                        case "sources":
                            // Unlike the other arrays, sources has no per-entry catch, so one
                            // unreadable element ends the whole parse.
                            JSONArray sources = data.getJSONArray(existingKey);
                            for (int i=0; i<sources.length(); i++) {
                                String url = sources.getString(i);
                                Sources source = Sources.create(url, database);
                                source.setDisplayOrder(m_sourcesDisplayIndex);
                                m_sourcesDisplayIndex++;
                                source.store(database);
                            }
                            break;
                        case "subscriptionPrice":
                            // Ignored
                            break;
                        // Any key not listed above, including ones added to the payload later, is
                        // read with getString and stored as a Core row.
                        default:
                            String existingValue = data.getString(existingKey);
                            parseValue(existingKey, existingValue, database);
                            break;
                    }
                }
            }
            database.confirmTransaction();
        } catch (Exception e) {
            // One failure here skips every later key, and the transaction is not committed, so
            // the stored core data stays as it was.
            Log.e("WIF","Error parsing Core in parse - " + e.toString());
        }

        // Runs after both paths and commits only when confirmTransaction was reached.
        database.finishTransaction();
        // Called once per parse, after the transaction ends, whether or not it committed.
        Core.emptyCache();

        Log.d("WIF", "Parsing Core Complete");
    }
}
