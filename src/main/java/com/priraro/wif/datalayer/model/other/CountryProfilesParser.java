/*
 * Loads the country-profile part of a JSON payload into the local model through ModelHelper. parse
 * opens a transaction and stores the version. When a "data" object is present, it empties the
 * country-profile tables and hands each known key to one of five helpers. The helpers build
 * filter, profile, section, data-point and label rows and store them one item at a time. Row ids
 * for filter countries, currencies, sections and section data, and the display orders of profiles
 * and filters, come from counters held on the instance and shared by the helpers. After the
 * transaction ends, the caches of five model classes are emptied.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileCurrency;
import com.priraro.wif.datalayer.classes.CountryProfileDPCurrency;
import com.priraro.wif.datalayer.classes.CountryProfileDPLabel;
import com.priraro.wif.datalayer.classes.CountryProfileFilter;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.classes.CountryProfileSection;
import com.priraro.wif.datalayer.classes.CountryProfileSectionData;
import com.priraro.wif.datalayer.classes.CountryProfileSections;
import com.priraro.wif.datalayer.classes.CountryProfileSectionsSeries;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryProfilesParser implements ParserInterface {
    /**
     * These counters are only ever incremented and nothing here resets them, so a second call to
     * parse on the same instance continues numbering where the first stopped.
     * countryProfileFilterCountryId is used by both parseFilters and parseProfiles, so countries
     * in named filters and in "All countries" never share a row id within one instance.
     */
    private int countryProfileDisplayOrder = 0;
    private int countryProfileFilterDisplayOrder = 0;
    private int countryProfileCurrencyId = 0;
    private int countryProfileSectionId = 0;
    private int countryProfileSectionDataId = 0;
    private int countryProfileFilterCountryId = 0;

    /**
     * Stores one CountryProfileFilter per array element, each with its nested countries. The
     * filter's display order comes from the instance counter, while each country's order restarts
     * at 0 for every filter. Country rows take their ids from the shared counter but keep the JSON
     * id as their country id.
     */
    private void parseFilters(JSONArray filtersJson, ModelHelper modelHelper) {
        Log.d("WIF", "Parsing CountryProfiles filters");

        int length = filtersJson.length();

        for (int i = 0; i < length; i++) {
            // A failure anywhere in one filter, including inside its country loop, skips storing
            // that filter. The counters it already advanced stay advanced, which leaves gaps in
            // display orders and country row ids.
            try {
                JSONObject filterJson = filtersJson.getJSONObject(i);
                // If "id" is missing, getInt throws before any counter moves, so that filter uses
                // up no display order.
                int filterId = filterJson.getInt("id");
                CountryProfileFilter filter = CountryProfileFilter.create(filterId, modelHelper, false);

                filter.setDisplayOrder(countryProfileFilterDisplayOrder);
                countryProfileFilterDisplayOrder++;

                filter.setName(filterJson.getString("name"));

                // A filter without "countries" is still stored, with no countries.
                if (filterJson.has("countries")) {
                    JSONArray countriesJson = filterJson.getJSONArray("countries");
                    int lengthCountries = countriesJson.length();
                    int countryDisplayOrder = 0;

                    for (int k = 0; k < lengthCountries; k++) {
                        JSONObject countryJson = countriesJson.getJSONObject(k);
                        int countryId = countryJson.getInt("id");
                        CountryProfileFilterCountry country = CountryProfileFilterCountry.create(countryProfileFilterCountryId, modelHelper, false);
                        countryProfileFilterCountryId++;

                        country.setCountryId(countryId);

                        country.setDisplayOrder(countryDisplayOrder);
                        countryDisplayOrder++;

                        country.setCode(countryJson.getString("code"));
                        country.setName(countryJson.getString("name"));
                        country.setCountryProfileFilterId(filterId);
                        filter.addCountryProfileFilterCountry(country);
                    }
                }
                filter.store(modelHelper, true);
            } catch (Exception ex) {
                Log.e("WIF", "Error parsing CountryProfiles in parseFilters - " + ex.toString());
            }
        }
        Log.d("WIF", "Parsing CountryProfiles filters Complete");
    }

    /**
     * Stores each profile with its currency, sections and section data, and builds the "All
     * countries" filter from the same array, with one filter country per profile. The filter is
     * created before the loop and stored once after it, so it is stored even when the array is
     * empty or every profile fails.
     */
    private void parseProfiles(JSONArray profilesJson, ModelHelper modelHelper) {
        Log.d("WIF", "Parsing CountryProfiles profiles");
        CountryProfileFilter filter = CountryProfileFilter.create(-1, modelHelper, false);
        // Order -1 is below every order parseFilters hands out, since that counter starts at 0 and
        // only grows.
        filter.setDisplayOrder(-1);
        filter.setName("All countries");

        int length = profilesJson.length();
        int countryDisplayOrder = 0;

        // Each profile is parsed inside its own try, so one bad profile does not stop the others.
        // Display orders still count only the profiles whose id could be read.
        for (int i = 0; i < length; i++) {
            try {
                JSONObject profileJson = profilesJson.getJSONObject(i);
                int id = profileJson.getInt("id");
                CountryProfile profile = CountryProfile.create(id, modelHelper, false);
                profile.setDisplayOrder(countryProfileDisplayOrder);
                countryProfileDisplayOrder++;

                CountryProfileFilterCountry country = CountryProfileFilterCountry.create(countryProfileFilterCountryId, modelHelper, false);
                countryProfileFilterCountryId++;

                country.setCountryId(id);

                country.setDisplayOrder(countryDisplayOrder);
                // This order is taken before the remaining fields are read, so a profile that
                // fails later leaves a gap. For example, if the third of four profiles lacks
                // "capital", "All countries" holds orders 0, 1 and 3.
                countryDisplayOrder++;

                // These fields are required: getInt, getString and getDouble throw when a key is
                // missing, which drops the whole profile.
                profile.setArea(profileJson.getInt("area"));
                profile.setAreaYear(profileJson.getInt("areaYear"));
                profile.setCapital(profileJson.getString("capital"));
                profile.setCode(profileJson.getString("code"));

                country.setCode(profileJson.getString("code"));

                // Currency is optional, but when it is present its symbol, code and name are all
                // required.
                if (profileJson.has("currency")) {
                    JSONObject currencyJson = profileJson.getJSONObject("currency");
                    CountryProfileCurrency currency = CountryProfileCurrency.create(countryProfileCurrencyId, modelHelper, false);
                    countryProfileCurrencyId++;
                    currency.setCountryProfileId(id);
                    currency.setSymbol(currencyJson.getString("symbol"));
                    currency.setCode(currencyJson.getString("code"));
                    currency.setName(currencyJson.getString("name"));
                    profile.addCountryProfileCurrency(currency);
                }

                // The double is narrowed to float, as are the data values below.
                profile.setMedianAge((float) profileJson.getDouble("medianAge"));
                profile.setMedianAgeYear(profileJson.getInt("medianAgeYear"));
                profile.setName(profileJson.getString("name"));

                country.setName(profileJson.getString("name"));

                if (profileJson.has("sections")) {
                    JSONArray sectionJson = profileJson.getJSONArray("sections");
                    int lengthSections = sectionJson.length();
                    // Section display order restarts at 0 for each profile, while the section id
                    // counter keeps growing across all profiles.
                    int sectionDisplayOrder = 0;

                    for (int k = 0; k < lengthSections; k++) {
                        JSONObject sectionItemJson = sectionJson.getJSONObject(k);
                        CountryProfileSection section = CountryProfileSection.create(countryProfileSectionId, modelHelper, false);
                        countryProfileSectionId++;
                        section.setCountryProfileId(id);

                        section.setDisplayOrder(sectionDisplayOrder);
                        sectionDisplayOrder++;

                        section.setName(sectionItemJson.getString("name"));

                        if (sectionItemJson.has("data")) {
                            JSONArray dataJson = sectionItemJson.getJSONArray("data");
                            int data_length = dataJson.length();
                            // Data display order restarts at 0 for each section.
                            int dataDisplayOrder = 0;

                            for (int l = 0; l < data_length; l++) {
                                JSONObject dataItemJson = dataJson.getJSONObject(l);
                                String code = dataItemJson.getString("code");
                                CountryProfileSectionData sectionData = CountryProfileSectionData.create(countryProfileSectionDataId, modelHelper, false);
                                countryProfileSectionDataId++;
                                sectionData.setCode(code);
                                // The section counter was already advanced when this section was
                                // created, so subtracting one gives the current section's id. For
                                // example, a section created with id 7 leaves the counter at 8,
                                // and each of its data rows gets 7. Moving the section counter's
                                // increment would break this link.
                                sectionData.setCountryProfileSectionId(countryProfileSectionId-1);

                                sectionData.setDisplayOrder(dataDisplayOrder);
                                dataDisplayOrder++;

                                // estimated and val are required for every data row, while
                                // valLocal and year are optional.
                                sectionData.setEstimated(dataItemJson.getBoolean("estimated"));
                                sectionData.setValue((float) dataItemJson.getDouble("val"));
                                sectionData.setCountryId(id);

                                if (dataItemJson.has("valLocal")) {
                                    sectionData.setValueLocal((float) dataItemJson.getDouble("valLocal"));
                                }

                                // The comparison skips a year whose text is exactly "null", so
                                // such a row keeps no year.
                                if (dataItemJson.has("year") && (dataItemJson.getString("year").compareTo("null") != 0)) {
                                    sectionData.setYear(dataItemJson.getString("year"));
                                }
                                section.addCountryProfileSectionData(sectionData);
                            }
                        }
                        // The section code is read only after its data rows are built, so a
                        // missing "code" here discards the section and the whole profile that
                        // contains it.
                        section.setCode(sectionItemJson.getString("code"));
                        profile.addCountryProfileSection(section);
                    }
                }
                // Each country is attached to the "All countries" filter, matching the id -1 given
                // to that filter above.
                country.setCountryProfileFilterId(-1);
                // The country is added only if every field before this line parsed. A profile that
                // throws earlier is left out of "All countries", but a failure in profile.store
                // below still leaves it listed.
                filter.addCountryProfileFilterCountry(country);
                profile.store(modelHelper, true);
            } catch (Exception ex) {
                Log.e("WIF", "Error parsing CountryProfiles in parseProfiles - " + ex.toString());
            }
        }
        // This store sits outside the loop's try, so an exception here propagates to parse, whose
        // catch then skips confirming the transaction.
        filter.store(modelHelper, true);
        Log.d("WIF", "Parsing CountryProfiles profiles Complete");
    }

    /**
     * Stores one CountryProfileDPCurrency per key of the object, using the key as the row id and
     * the value, read as a string, as its value. Each key has its own try, so a failing key is
     * logged and the rest still load.
     */
    private void parseDPCurrency(JSONObject dPCurrencyJson, ModelHelper modelHelper) {
        Log.d("WIF", "Parsing CountryProfiles DP currency");
        Iterator<String> keys = dPCurrencyJson.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            try {
                CountryProfileDPCurrency dPCurrency = CountryProfileDPCurrency.create(key, modelHelper, false);
                dPCurrency.setValue(dPCurrencyJson.getString(key));
                dPCurrency.store(modelHelper, true);
            } catch (Exception ex) {
                Log.e("WIF", "Error parsing CountryProfiles in parseDPCurrency - " + ex.toString());
            }
        }
        Log.d("WIF", "Parsing CountryProfiles DP currency Complete");
    }

    /**
     * Works like parseDPCurrency but stores CountryProfileDPLabel rows, one per key, with the key
     * as the row id.
     */
    private void parseDPLabels(JSONObject dPLabelsJson, ModelHelper modelHelper) {
        Log.d("WIF", "Parsing CountryProfiles DP labels");
        Iterator<String> keys = dPLabelsJson.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            try {
                CountryProfileDPLabel dPLabel = CountryProfileDPLabel.create(key, modelHelper, false);
                dPLabel.setValue(dPLabelsJson.getString(key));
                dPLabel.store(modelHelper, true);
            } catch (Exception ex) {
                Log.e("WIF", "Error parsing CountryProfiles in parseDPLabels - " + ex.toString());
            }
        }
        Log.d("WIF", "Parsing CountryProfiles DP labels Complete");
    }

    /**
     * Stores one CountryProfileSections per element, keyed by its JSON id, with one series item
     * per string in "series". Each series item is keyed by the string itself and points back to
     * the section id.
     */
    private void parseSections(JSONArray sectionsJson, ModelHelper modelHelper) {
        Log.d("WIF", "Parsing CountryProfiles sections");

        int length = sectionsJson.length();

        for (int i = 0; i < length; i++) {
            try {
                JSONObject sectionJson = sectionsJson.getJSONObject(i);
                int id = sectionJson.getInt("id");
                CountryProfileSections sections = CountryProfileSections.create(id, modelHelper, false);
                sections.setCode(sectionJson.getString("code"));

                if (sectionJson.has("series")) {
                    JSONArray seriesJson = sectionJson.getJSONArray("series");
                    int lengthSeries = seriesJson.length();

                    for (int k = 0; k < lengthSeries; k++) {
                        String series = seriesJson.getString(k);
                        CountryProfileSectionsSeries seriesItem = CountryProfileSectionsSeries.create(series, modelHelper, false);
                        seriesItem.setCountryProfileSectionsId(id);
                        sections.addCountryProfileSectionsSeries(seriesItem);
                    }
                }

                // The title is read after the series are built, so a missing "title" discards the
                // section along with its series.
                sections.setTitle(sectionJson.getString("title"));
                sections.store(modelHelper, true);
            } catch (Exception ex) {
                Log.e("WIF", "Error parsing CountryProfiles in parseSections - " + ex.toString());
            }
        }
        Log.d("WIF", "Parsing CountryProfiles sections Complete");
    }

    /**
     * Writes the version and, when "data" is present, replaces every country-profile table. The
     * helpers catch their own per-item errors. Only failures outside them reach this method's
     * catch, such as a data key holding the wrong JSON type or a failing store at the end of
     * parseProfiles.
     */
    @Override
    public void parse(JSONObject jObj, ModelHelper modelHelper) {
        Log.d("WIF", "Parsing Country Profiles");

        // All writes below happen in one transaction. Any exception inside is caught and logged,
        // and the transaction is then not confirmed, so the stored profiles stay as they were.
        modelHelper.startTransaction();

        try {
            // The version is stored even when "data" is missing, in the same transaction as the
            // data.
            if (jObj.has("version")) {
                int version = jObj.getInt("version");
                // The version is kept in the Versions row with id 0, and only its country-profile
                // field is set here.
                Versions v = Versions.getOrCreate(0, modelHelper);
                v.setCountryProfiles(version);
                v.store(modelHelper);
            }

            if (jObj.has("data")) {
                // The tables are emptied only when "data" is present, so a payload with just a
                // version leaves the stored profiles in place.
                modelHelper.emptyTable("table_country_profile_section_data");
                modelHelper.emptyTable("table_country_profile_section");
                modelHelper.emptyTable("table_country_profile_filter_country");
                modelHelper.emptyTable("table_country_profile_sections_series");
                modelHelper.emptyTable("table_country_profile");
                modelHelper.emptyTable("table_country_profile_currency");
                modelHelper.emptyTable("table_country_profile_dp_currency");
                modelHelper.emptyTable("table_country_profile_dp_label");
                modelHelper.emptyTable("table_country_profile_filter");
                modelHelper.emptyTable("table_country_profile_sections");
                JSONObject dataJson = jObj.getJSONObject("data");
                Iterator<String> keys = dataJson.keys();

                // The helpers run in the order keys() yields the keys, and the shared id counters
                // are used up in that same order. Unknown keys are logged and skipped.
                while (keys.hasNext()) {
                    String key = keys.next();

                    switch (key) {
                        case "filters":
                            Log.d("WIF", "About to parse CountryProfiles filters");
                            parseFilters(dataJson.getJSONArray(key), modelHelper);
                            break;
                        case "profiles":
                            Log.d("WIF", "About to parse CountryProfiles profiles");
                            parseProfiles(dataJson.getJSONArray(key), modelHelper);
                            break;
                        case "dataPointCurrency":
                            Log.d("WIF", "About to parse CountryProfiles DP currency");
                            JSONObject dPCurrencyJson = dataJson.getJSONObject(key);
                            Log.d("WIF", "Got dpCurrency");
                            parseDPCurrency(dPCurrencyJson, modelHelper);
                            break;
                        case "dataPointLabels":
                            Log.d("WIF", "About to parse CountryProfiles DP labels");
                            JSONObject dPLabels = dataJson.getJSONObject(key);
                            parseDPLabels(dPLabels, modelHelper);
                            break;
                        case "sections":
                            Log.d("WIF", "About to parse CountryProfiles sections");
                            JSONArray sectionsJson = dataJson.getJSONArray(key);
                            parseSections(sectionsJson, modelHelper);
                            break;
                        default:
                            Log.e("WIF", "unhandled country profile key - " + key);
                            break;
                    }
                }
            }
            modelHelper.confirmTransaction();
        } catch (Exception ex) {
            Log.e("WIF", "Error parsing CountryProfiles in parse - " + ex.toString());
        }

        // This runs on both paths: after confirmTransaction on success, and without it when an
        // exception was caught.
        modelHelper.finishTransaction();

        // The caches are emptied after the transaction ends, whether or not it was confirmed.
        CountryProfileFilter.emptyCache();
        CountryProfile.emptyCache();
        CountryProfileDPCurrency.emptyCache();
        CountryProfileDPLabel.emptyCache();
        CountryProfileSections.emptyCache();

        Log.d("WIF", "Parsing Country Profiles Complete");
    }
}
