/*
 * Builds the text shown for one country's data point (identified by a code), both on its own and
 * in a two-country comparison. The constructor loads the matching section row, the country's first
 * currency and the currency row keyed by the code. When that currency row's value is "LCU", the
 * local value and local symbol are shown; otherwise the raw value and that row's value are shown.
 * The comparison figures always use the raw value. formatLargeNumber turns each number into a map
 * of formattedValue, formatSuffix and rationalised strings, and labels come from a static map
 * filled on the first construction.
 */
package com.priraro.wif.datalayer.model.other;

import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileCurrency;
import com.priraro.wif.datalayer.classes.CountryProfileDPCurrency;
import com.priraro.wif.datalayer.classes.CountryProfileDPLabel;
import com.priraro.wif.datalayer.classes.CountryProfileSectionData;
import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DataPoint {
    private String m_code = "";
    private final int m_countryId;
    private float m_comparisonRawValue = 0;
    private String m_displayCurrency = "";
    private String m_estimated = "";
    private String m_title = "";
    private String m_comparisonDisplayStringPrefix = "";
    private String m_comparisonDisplayStringValue = "";
    private String m_comparisonDisplayStringSuffix = "";
    private String m_comparisonDisplayString = "";
    /**
     * Holds -1 until the constructor sets it from the code's decimal-place rule.
     */
    private int m_comparisonDisplayStringNumDecimalPlaces = -1;

    private final CountryProfileSectionData m_countryProfileSectionData;
    /**
     * Formatted parts of the shown value, which is local or raw depending on the currency row.
     */
    private final HashMap<String, Object> m_displayValue;
    /**
     * Formatted parts of the raw value; the constructor also adds displayCurrency, estimated (only
     * when set) and label.
     */
    private final HashMap<String, Object> m_comparisonDisplayValue;

    /**
     * Static and shared by every instance: built on the first construction and reused by all later
     * ones.
     */
    private static HashMap<String, String> m_dpLabels;
    /**
     * Rows fetched once with no selection arguments, then copied into the label map.
     */
    private static List<CountryProfileDPLabel> m_labelsCache;

    public DataPoint(CountryProfile parentCountry, String requestedCode, ModelHelper helper) {
        m_code = requestedCode;
        m_countryId = parentCountry.getId();

        // get(0) takes the first matching row, so at least one row must exist for this country and
        // code.
        m_countryProfileSectionData = CountryProfileSectionData.get("country_id=? AND code=?", new String[] {String.valueOf(parentCountry.getId()), m_code}, null, helper).get(0);

        // Get Country's LCU (Local Currency Units) $ -> £, rather than the raw value.
        // Check if LCU is specified to be used in dp_currency table.
        CountryProfileCurrency current_currency = parentCountry.getCurrencies(helper).get(0);
        // The currency row is looked up by the data point code alone, so it applies to that code
        // in every country.
        CountryProfileDPCurrency pivotCurrency = CountryProfileDPCurrency.get("key=?", new String[] {m_code}, null, helper).get(0);

        if( "LCU".compareTo(pivotCurrency.getValue()) == 0) {
            // LCU case: the local value is shown with the symbol of the country's first currency,
            // and a null symbol becomes "".
            m_displayValue = formatLargeNumber(m_countryProfileSectionData.getValueLocal(), getNumDecimalPlaces(m_code) );
            m_displayCurrency = current_currency.getSymbol() == null ? "" : current_currency.getSymbol();
        } else {
            m_displayValue = formatLargeNumber(m_countryProfileSectionData.getValue(), getNumDecimalPlaces(m_code) );
            m_displayCurrency = pivotCurrency.getValue() == null ? "" : pivotCurrency.getValue();
        }

        // Check if data point is estimated
        if( m_countryProfileSectionData.isEstimated() ) {
            m_estimated = "*";
        }

        // Emulate caching any of the CountryProfileDPLabel rows for later use
        if( m_dpLabels == null ) {
            // When two label rows share a key, the later row overwrites the earlier one.
            m_dpLabels = new HashMap<>();

            if( m_labelsCache == null ) {
                m_labelsCache= CountryProfileDPLabel.get(null, null, null, helper);
            }
            for( int i = 0; i < m_labelsCache.size(); i++ ) {
                CountryProfileDPLabel current_label = m_labelsCache.get(i);
                m_dpLabels.put(current_label.getKey(), current_label.getValue());
            }
        }

        // Find title
        m_title = m_dpLabels.containsKey(m_code) ? m_dpLabels.get(m_code) : "";


        // This is used when comparing two countries
        m_comparisonDisplayValue = formatLargeNumber(m_countryProfileSectionData.getValue(), getNumDecimalPlaces(m_code) );

		/* Currency for comparison
		 * 1) LCU specifically listed for DP
		 *			Use "$", as the compared value is not the local one.
		 * 2) No LCU
		 *		Use the data point's own currency.
		 */

        if( "LCU".compareTo(pivotCurrency.getValue()) == 0) {
            // compare LCU values in dollars
            m_comparisonDisplayValue.put("displayCurrency", "$");

        } else {
            // use global currency setting
            m_comparisonDisplayValue.put("displayCurrency", pivotCurrency.getValue());
        }


        // Check if data point is estimated
        if( m_countryProfileSectionData.isEstimated() ) {
            m_comparisonDisplayValue.put("estimated", "*");
        }

        // Unlike the title, a code with no label stores null here, because HashMap.get returns
        // null.
        m_comparisonDisplayValue.put("label", m_dpLabels.get(m_code));

        // Set comparison display variables
        m_comparisonDisplayStringPrefix = (m_comparisonDisplayValue.get("estimated") != null ? (String)m_comparisonDisplayValue.get("estimated") : "") +
                (m_comparisonDisplayValue.get("displayCurrency") != null ? (String)m_comparisonDisplayValue.get("displayCurrency") : "");
        // Missing keys become "". The prefix just built is the estimated marker followed by the
        // currency, for example "*$".
        m_comparisonDisplayStringValue = m_comparisonDisplayValue.get("formattedValue") != null ? (String)m_comparisonDisplayValue.get("formattedValue") : "";
        m_comparisonDisplayStringSuffix = m_comparisonDisplayValue.get("formatSuffix") != null ? (String)m_comparisonDisplayValue.get("formatSuffix") : "";

        m_comparisonDisplayStringNumDecimalPlaces = getNumDecimalPlaces(m_code);

        // For example, an estimated raw value of 2,500,000 in "$" gives formattedValue "2.5",
        // suffix "m", rationalised "2.5 m" and so "*$2.5 m".
        m_comparisonDisplayString = m_comparisonDisplayStringPrefix + m_comparisonDisplayValue.get("rationalised");
        if( m_comparisonDisplayString.length() < 1 ) {
            m_comparisonDisplayString = "...";
        }

        // The raw value, not the local one, so compared countries share the same unit as the
        // comparison text.
        m_comparisonRawValue = m_countryProfileSectionData.getValue();
    }

    public String getCode() {
        return m_code;
    }

    public int getCountryId() {
        return m_countryId;
    }

    public float getComparisonRawValue() {
        return m_comparisonRawValue;
    }

    public String getDisplayCurrency() {
        return m_displayCurrency;
    }

    public String getEstimated() {
        return m_estimated;
    }

    public String getTitle() {
        return m_title;
    }

    public String getComparisonDisplayStringPrefix() {
        return m_comparisonDisplayStringPrefix;
    }

    public String getComparisonDisplayStringValue() {
        return m_comparisonDisplayStringValue;
    }

    public String getComparisonDisplayStringSuffix() {
        return m_comparisonDisplayStringSuffix;
    }

    public String getComparisonDisplayString() {
        return m_comparisonDisplayString;
    }

    public int getComparisonDisplayStringNumDecimalPlaces() {
        return m_comparisonDisplayStringNumDecimalPlaces;
    }

    /**
     * Codes "ypca" and "ypcp" get 0 decimal places and every other code gets 1; the map is rebuilt
     * on each call.
     */
    private int getNumDecimalPlaces(String dpCode) {
        HashMap<String,Integer> numDecimalPlaces = new HashMap<>();
        numDecimalPlaces.put("ypca", 0);
        numDecimalPlaces.put("ypcp", 0);

        return numDecimalPlaces.containsKey(dpCode) ? numDecimalPlaces.get(dpCode) : 1;
    }

    /**
     * Picks a scale from the magnitude, divides the signed input so negatives keep their sign, and
     * rounds: one decimal with "trn", "bn" or "m" at 1e12, 1e9 and 1e6 and above; a whole number
     * from 1000; one decimal from 100; two decimals below 100.
     */
    private HashMap<String, Object> formatLargeNumber(float input, int numDecimalPlaces) {
        HashMap<String, Object> formattedNumberWithSuffixNeeded = new HashMap<>();
        formattedNumberWithSuffixNeeded.put("formattedValue", "0");
        formattedNumberWithSuffixNeeded.put("formatSuffix", "");

        float absInput = Math.abs(input);

        if (absInput >= 1E12f) {
            // Dividing by 1e11, rounding and halving by ten gives tenths of a trillion, for
            // example 3.46e12 gives 34.6, then 35, then 3.5.
            double roundedNumber = Math.round( input / 100000000000.0f );
            double truncatedNumber = roundedNumber / 10.00;
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf(truncatedNumber));
            formattedNumberWithSuffixNeeded.put("formatSuffix", "trn" );
        } else if (absInput >= 1E9) {
            // For example, 1.234e9 divided by 1e8 is 12.34, which rounds to 12 and becomes 1.2
            // with suffix "bn".
            double roundedNumber = Math.round( input / 100000000 );
            double truncatedNumber = roundedNumber / 10.00;
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf(truncatedNumber));
            formattedNumberWithSuffixNeeded.put("formatSuffix", "bn" );
        } else if (absInput >= 1E6) {
            double roundedNumber = Math.round( input / 100000 );
            double truncatedNumber = roundedNumber / 10.00;
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf(truncatedNumber));
            formattedNumberWithSuffixNeeded.put("formatSuffix", "m" );
        } else if (absInput >= 1000) {
            // Math.round of a float returns an int, so for example 12345.6 gives "12346" with no
            // suffix.
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf(Math.round( input )));
        } else if (absInput >= 100) {
            // For example, 123.44 times ten is 1234.4, which rounds to 1234 and then gives 123.4.
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf((Math.round( input * 10 )/ 10.0f)));
        } else {
            // For example, 3.14159 times 100 rounds to 314 and then gives 3.14.
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf((Math.round( input * 100 )/ 100.0f)));
        }

        // Drop a trailing .0 from whole numbers
        // e.g. 16.0 -> 16 / 16.5 -> 16.5
        if( Float.parseFloat((String)formattedNumberWithSuffixNeeded.get("formattedValue")) == (int)Float.parseFloat((String)formattedNumberWithSuffixNeeded.get("formattedValue")) ) {
            // The text is parsed back to a float and cast to int, so "16.0" becomes "16".
            formattedNumberWithSuffixNeeded.put("formattedValue", String.valueOf((int)Float.parseFloat((String)formattedNumberWithSuffixNeeded.get("formattedValue"))));
        }

        // -1 keeps formattedValue as it is; any other count reformats it with fixed decimals in
        // Locale.US, so the separator is always a period.
        String formatter = "%."+numDecimalPlaces+"f";
        // Adds grouping commas, then a space and the suffix; the space is added even with no
        // suffix, so 12345.6 at 1 decimal place gives "12,346.0 ".
        formattedNumberWithSuffixNeeded.put("rationalised", DataPoint.numberWithCommas( numDecimalPlaces == -1 ? (String)formattedNumberWithSuffixNeeded.get("formattedValue") : String.format( Locale.US, formatter, Float.parseFloat((String)formattedNumberWithSuffixNeeded.get("formattedValue"))) ) + " " + formattedNumberWithSuffixNeeded.get("formatSuffix"));

        return formattedNumberWithSuffixNeeded;
    }

    /**
     * Same as the two-argument form with -1, meaning the string's own decimals are kept.
     */
    public static String numberWithCommas(String x) {
        return numberWithCommas(x, -1);
    }

    /**
     * Optionally reformats to fixed decimals, splits on a literal period (quoted because split
     * takes a regex), groups the integer part from the right and rejoins the parts. For example,
     * "-1234567.5" gives "-1,234,567.5".
     */
    public static String numberWithCommas(String x, int numDecimalPlaces) {
        String inputNumber = x;
        if( numDecimalPlaces > -1 ) {
            String formatter = "%."+numDecimalPlaces+"f";
            inputNumber =  String.format( Locale.US, formatter,Float.parseFloat(x));
        }

        String finalNumber = "";

        String[] splitNumber = inputNumber.split(Pattern.quote("."));

        // The integer part must be non-empty, because its first character is read below.
        int lengthOfNumber = splitNumber[0].length();

        // If we have a minus at the start, adjust the length
        if( splitNumber[0].charAt(0) == '-' ) {
            // The minus sign is not counted as a digit; without this step "-123" would get a comma
            // after the sign.
            lengthOfNumber--;
        }

        int currentDigit = 1;

        // Insert a comma after every third digit, counting from the right
        for (int i = splitNumber[0].length() - 1; i > -1; i--) {
            finalNumber += splitNumber[0].charAt(i);

            // A comma is placed after each third digit unless that digit is the leftmost one.
            if (currentDigit % 3 == 0 && currentDigit < lengthOfNumber) { finalNumber += ","; }
            currentDigit++;
        }

        // The digits were appended from the right, so the string is reversed back into order.
        splitNumber[0] =  (new StringBuilder(finalNumber)).reverse().toString();

        finalNumber = "";

        int currentPart = 0;

        // Rejoin the parts with periods, with none after the last part
        for(String part : splitNumber) {
            // Periods are placed only between parts, so an input with no period comes back as its
            // integer part alone.
            finalNumber += part + (currentPart != splitNumber.length - 1 ? "." : "");
            currentPart++;
        }

        return finalNumber;
    }

    public String getYear() {
        // A null year becomes "".
        return m_countryProfileSectionData.getYear() == null ? "" : m_countryProfileSectionData.getYear();
    }

    public String getDisplayFormattedValue() {
        return m_displayValue.containsKey("formattedValue") ? (String)m_displayValue.get("formattedValue") : "";
    }

    public String getComparisonFormattedValue() {
        return m_comparisonDisplayValue.containsKey("formattedValue") ? (String)m_comparisonDisplayValue.get("formattedValue") : "";
    }

    public String getDisplayFormatSuffix() {
        return m_displayValue.containsKey("formatSuffix") ? (String)m_displayValue.get("formatSuffix") : "";
    }

    public String getDisplayRationalised() {
        return m_displayValue.containsKey("rationalised") ? (String)m_displayValue.get("rationalised") : "";
    }
}
