/*
 * Declares the local SQLite schema as a set of table holders. Each nested class pairs a table-name
 * constant with a column-name constant and an SQL type string for every column. Each also has a
 * static createTable that joins those strings into one CREATE TABLE statement, runs it through
 * SQLiteDatabase.execSQL and logs the table name under the WIF tag. Nothing keeps state: every
 * member is a constant or a static method, so code that reads or writes a table can name its
 * columns through the same constants. No createTable calls another or needs another to have run
 * first, and each can succeed only once per database because its statement lacks IF NOT EXISTS.
 */
package com.priraro.wif.datalayer.model;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Acts only as an enclosing namespace: the private constructor keeps it from being instantiated,
 * and every table lives in a static nested class.
 */
public final class ModelDatabase {

    private ModelDatabase(){}

    /**
     * Holder for the abbreviation table, whose key is the abbreviation text itself, so the table
     * holds at most one row per distinct abbr. The _ID name inherited from BaseColumns is not one
     * of the columns created below; rows are identified by abbr.
     */
    public static final class AbbreviationTable implements BaseColumns {

        public static final String ABBREVIATION_TABLE_NAME = "table_abbreviation";

        public static final String ABBR = "abbr";
        /**
         * A non-INTEGER primary key is not an alias for SQLite's rowid, so abbr is an ordinary
         * indexed column beside a hidden rowid. SQLite also accepts NULL in such a key, so the key
         * alone does not reject rows whose abbr is null.
         */
        public static final String ABBR_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String DEFINITION = "definition";
        public static final String DEFINITION_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "country_name";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";


        private AbbreviationTable() {}

        /**
         * Runs on whatever database object it receives, inside any transaction the caller already
         * has open. SQLite treats CREATE TABLE as transactional, so if that transaction rolls
         * back, the table is gone again.
         */
        public static void createTable(SQLiteDatabase db) {
            // Every column but the last is followed by " ," and the last by ");". Appending a
            // column therefore means adding " ," after the current last type and moving the
            // closing text to the new column. A missing separator yields a syntax error only when
            // this statement runs, not at compile time.
            db.execSQL("CREATE TABLE " +
                            ABBREVIATION_TABLE_NAME + " (" +
                            ABBR +
                            " " + ABBR_TYPE + " ," +

                            DEFINITION +
                            " " + DEFINITION_TYPE + " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            ");"
            );
            // Reached only after execSQL has returned without throwing, so a logged line means the
            // statement succeeded.
            Log.d("WIF", "Created table - " + ABBREVIATION_TABLE_NAME);
        }
    }

    /**
     * Article rows identified by the integer id. Ten columns are declared, and the statement below
     * creates them in the same order as the constants, so positional reads from a SELECT * cursor
     * line up with this list.
     */
    public static final class ArticleTable implements BaseColumns {

        public static final String ARTICLE_TABLE_NAME = "table_article";

        public static final String ID = "id";
        /**
         * With INTEGER as the declared type and PRIMARY KEY as a constraint, id becomes an alias
         * for SQLite's rowid. An insert that leaves id null normally receives one more than the
         * largest id present. An insert repeating an existing id violates the key unless the write
         * asks for replacement.
         */
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String ARCHIVED = "archived";
        /**
         * INTEGER affinity with no CHECK clause, so the database accepts any integer here; nothing
         * in the schema limits archived to 0 and 1.
         */
        public static final String ARCHIVED_TYPE = "INTEGER";

        public static final String DEEPLINK_ACTION = "depplink_action";
        public static final String DEEPLINK_ACTION_TYPE = "TEXT";

        public static final String DEEPLINK_ARGS = "deeplink_args";
        public static final String DEEPLINK_ARGS_TYPE = "TEXT";

        public static final String DEEPLINK_CAPTION = "deeplink_caption";
        public static final String DEEPLINK_CAPTION_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String HTML = "html";
        public static final String HTML_TYPE = "TEXT";

        public static final String PUBLICATION_DATE = "publication_date";
        /**
         * Kept as TEXT, so ORDER BY and comparisons on publication_date compare strings character
         * by character. They match date order only if every stored value uses one fixed-width,
         * most-significant-first format.
         */
        public static final String PUBLICATION_DATE_TYPE = "TEXT";

        public static final String SUMMARY = "summary";
        public static final String SUMMARY_TYPE = "TEXT";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        private ArticleTable() {}

        /**
         * Precondition: no table named table_article exists yet in db.
         */
        public static void createTable(SQLiteDatabase db) {
            // Built by concatenation at call time from the constants above, so renaming a column
            // constant changes the column this creates. A database that already has the table
            // keeps the old name, because this statement only creates and never alters.
            db.execSQL("CREATE TABLE " +
                            ARTICLE_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE + " ," +

                            ARCHIVED +
                            " " + ARCHIVED_TYPE + " ," +

                            DEEPLINK_ACTION +
                            " " + DEEPLINK_ACTION_TYPE + " ," +

                            DEEPLINK_ARGS +
                            " " + DEEPLINK_ARGS_TYPE + " ," +

                            DEEPLINK_CAPTION +
                            " " + DEEPLINK_CAPTION_TYPE + " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE + " ," +

                            HTML +
                            " " + HTML_TYPE + " ," +

                            PUBLICATION_DATE +
                            " " + PUBLICATION_DATE_TYPE + " ," +

                            SUMMARY +
                            " " + SUMMARY_TYPE + " ," +

                            TITLE +
                            " " + TITLE_TYPE +
                            ");"

            );
            // Log.d writes at debug level under the WIF tag and changes nothing in the database.
            Log.d("WIF", "Created table - " + ARTICLE_TABLE_NAME);
        }
    }

    /**
     * Generic key/value store in which each key text maps to a single val text. Writing a second
     * value under an existing key violates the primary key unless the insert uses the REPLACE
     * conflict policy, in which case SQLite deletes the old row before inserting the new one.
     */
    public static final class CoreTable implements BaseColumns {

        public static final String CORE_TABLE_NAME = "table_core";

        public static final String KEY = "key";
        public static final String KEY_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String VAL = "val";
        /**
         * val has TEXT affinity, so a number written under a key is stored as its text form. For
         * example, 3 is stored as "3" and must be parsed again on read.
         */
        public static final String VAL_TYPE = "TEXT";

        private CoreTable() {}

        public static void createTable(SQLiteDatabase db) {
            // For this table the concatenation yields exactly: CREATE TABLE table_core (key TEXT
            // UNIQUE PRIMARY KEY ,val TEXT);
            db.execSQL( "CREATE TABLE " +
                            CORE_TABLE_NAME + " (" +
                            KEY +
                            " " + KEY_TYPE +
                            " ," +
                            VAL +
                            " " + VAL_TYPE +
                            ");");
            Log.d("WIF", "Created table - " + CORE_TABLE_NAME);
        }


    }

    /**
     * Currency rows, each with its own integer id, name, code and symbol text, plus a
     * country_profile_id. Nothing makes country_profile_id unique, so many rows may carry the same
     * value.
     */
    public static final class CountryProfileCurrencyTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_CURRENCY_TABLE_NAME = "table_country_profile_currency";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String CODE = "code";
        public static final String CODE_TYPE = "TEXT";

        public static final String SYMBOL = "symbol";
        public static final String SYMBOL_TYPE = "TEXT";

        /**
         * A plain INTEGER column with no REFERENCES clause. SQLite does not check that a matching
         * profile row exists, and removing such a row leaves these rows in place until they are
         * deleted separately.
         */
        public static final String COUNTRY_PROFILE_ID = "country_profile_id";
        public static final String COUNTRY_PROFILE_ID_TYPE = "INTEGER";


        private CountryProfileCurrencyTable() {}

        /**
         * Precondition: table_country_profile_currency is absent from db.
         */
        public static void createTable(SQLiteDatabase db) {
            // Five columns, created in the order of the constants above; id comes first and is
            // therefore column index 0 in a SELECT * cursor.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_CURRENCY_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            CODE +
                            " " + CODE_TYPE +
                            " ," +

                            SYMBOL +
                            " " + SYMBOL_TYPE +
                            " ," +

                            COUNTRY_PROFILE_ID +
                            " " + COUNTRY_PROFILE_ID_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_CURRENCY_TABLE_NAME);
        }

    }

    /**
     * Same two-column key/value layout as CoreTable, but in its own table, so a key stored here
     * never collides with an equal key in table_core or in the label table below.
     */
    public static final class CountryProfileDPCurrencyTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_DP_CURRENCY_TABLE_NAME = "table_country_profile_dp_currency";

        public static final String KEY = "key";
        public static final String KEY_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String VAL = "val";
        public static final String VAL_TYPE = "TEXT";

        private CountryProfileDPCurrencyTable() {}

        public static void createTable(SQLiteDatabase db) {
            // The resulting statement is CREATE TABLE table_country_profile_dp_currency (key TEXT
            // UNIQUE PRIMARY KEY ,val TEXT); it differs from the core and label tables only in the
            // table name.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_DP_CURRENCY_TABLE_NAME + " (" +
                            KEY +
                            " " + KEY_TYPE +
                            " ," +
                            VAL +
                            " " + VAL_TYPE +
                            ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_DP_CURRENCY_TABLE_NAME);
        }

    }

    /**
     * A third key/value table with identical key and val columns. Its column constants hold the
     * same strings as the other two classes, so in SQL only the table name tells them apart.
     */
    public static final class CountryProfileDPLabelTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_DP_LABEL_TABLE_NAME = "table_country_profile_dp_label";

        public static final String KEY = "key";
        public static final String KEY_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String VAL = "val";
        public static final String VAL_TYPE = "TEXT";

        private CountryProfileDPLabelTable() {}

        /**
         * Passing a null db fails with a NullPointerException when execSQL is called, before any
         * SQL reaches a database.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_DP_LABEL_TABLE_NAME + " (" +
                            KEY +
                            " " + KEY_TYPE +
                            " ," +
                            VAL +
                            " " + VAL_TYPE +
                            ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_DP_LABEL_TABLE_NAME);
        }

    }

    /**
     * Filter rows with an integer id, an integer display_order and a name. Nothing makes
     * display_order unique, so two filters can share a value; their relative order then depends on
     * any further sort key a query adds.
     */
    public static final class CountryProfileFilterTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_FILTER_TABLE_NAME = "table_country_profile_filter";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";


        private CountryProfileFilterTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Three columns, created in constant order: id, display_order, name.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_FILTER_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_FILTER_TABLE_NAME);
        }

    }

    /**
     * Each row has its own id; code, name and display_order; and two further integer columns,
     * country_profile_filter_id and country_id, which the schema leaves unconstrained.
     */
    public static final class CountryProfileFilterCountryTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_FILTER_COUNTRY_TABLE_NAME = "table_country_profile_filter_country";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String CODE = "code";
        public static final String CODE_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        /**
         * No UNIQUE constraint spans country_profile_filter_id and country_id, so the same pair
         * can be stored in several rows that only their id tells apart.
         */
        public static final String COUNTRY_PROFILE_FILTER_ID = "country_profile_filter_id";
        public static final String COUNTRY_PROFILE_FILTER_ID_TYPE = "INTEGER";

        public static final String COUNTRY_ID = "country_id";
        public static final String COUNTRY_ID_TYPE = "INTEGER";


        private CountryProfileFilterCountryTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Six columns, created in the same order as the constants, with country_id last.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_FILTER_COUNTRY_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            CODE +
                            " " + CODE_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            COUNTRY_PROFILE_FILTER_ID +
                            " " + COUNTRY_PROFILE_FILTER_ID_TYPE +
                            " ," +

                            COUNTRY_ID +
                            " " + COUNTRY_ID_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_FILTER_COUNTRY_TABLE_NAME);
        }

    }

    /**
     * Each row carries val and val_local as reals, a year as text, an estimated integer, a code, a
     * display_order, and two integer columns, country_profile_section_name and country_id.
     */
    public static final class CountryProfileSectionDataTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_SECTION_DATA_TABLE_NAME = "table_country_profile_section_data";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String CODE = "code";
        public static final String CODE_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String ESTIMATED = "estimated";
        public static final String ESTIMATED_TYPE = "INTEGER";

        public static final String VAL = "val";
        /**
         * The type name FLOAT contains FLOA, which gives the column REAL affinity in SQLite. An
         * integer written here, such as 5, is stored and read back as the real 5.0.
         */
        public static final String VAL_TYPE = "FLOAT";

        public static final String VAL_LOCAL = "val_local";
        /**
         * val_local has the same REAL affinity, and the schema does not relate it to val; either
         * may be null independently of the other.
         */
        public static final String VAL_LOCAL_TYPE = "FLOAT";

        public static final String YEAR = "year";
        /**
         * TEXT affinity: a number bound here is stored as text, and sorting compares characters,
         * so "9" sorts after "10". Ordering by year as a number needs a CAST in the query.
         */
        public static final String YEAR_TYPE = "TEXT";

        public static final String COUNTRY_PROFILE_SECTION_NAME = "country_profile_section_name";
        /**
         * INTEGER affinity: text that reads as an integer is converted to an integer when written,
         * while other text is kept as text. Lookups should therefore bind the same kind of value
         * that was stored.
         */
        public static final String COUNTRY_PROFILE_SECTION_NAME_TYPE = "INTEGER";

        public static final String COUNTRY_ID = "country_id";
        public static final String COUNTRY_ID_TYPE = "INTEGER";


        private CountryProfileSectionDataTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Nine columns, created in the same order as the constants above.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_SECTION_DATA_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            CODE +
                            " " + CODE_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            ESTIMATED +
                            " " + ESTIMATED_TYPE +
                            " ," +

                            VAL +
                            " " + VAL_TYPE +
                            " ," +

                            VAL_LOCAL +
                            " " + VAL_LOCAL_TYPE +
                            " ," +

                            YEAR +
                            " " + YEAR_TYPE +
                            " ," +

                            COUNTRY_PROFILE_SECTION_NAME +
                            " " + COUNTRY_PROFILE_SECTION_NAME_TYPE +
                            " ," +

                            COUNTRY_ID +
                            " " + COUNTRY_ID_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_SECTION_DATA_TABLE_NAME);
        }

    }

    /**
     * Rows with an integer id, name, code, display_order, an integer data column and an integer
     * profile column.
     */
    public static final class CountryProfileSectionTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_SECTION_TABLE_NAME = "table_country_profile_section";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String CODE = "code";
        public static final String CODE_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String DATA = "data";
        public static final String DATA_TYPE = "INTEGER";

        /**
         * The stored column is named profile, not country_profile_id, so SQL against this table
         * must use this constant's value. The string CountryProfileCurrencyTable uses for its
         * similarly named constant does not match here.
         */
        public static final String COUNTRY_PROFILE_ID = "profile";
        public static final String COUNTRY_PROFILE_ID_TYPE = "INTEGER";


        private CountryProfileSectionTable() {}

        public static void createTable(SQLiteDatabase db) {
            // name is created second, before code, which differs from the order of the constants
            // above. In a SELECT * cursor, index 1 is name and index 2 is code. Reading columns
            // through Cursor.getColumnIndex with these constants avoids depending on position.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_SECTION_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            CODE +
                            " " + CODE_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            DATA +
                            " " + DATA_TYPE +
                            " ," +

                            COUNTRY_PROFILE_ID +
                            " " + COUNTRY_PROFILE_ID_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_SECTION_TABLE_NAME);
        }

    }

    /**
     * Rows with an integer id, code and title text, and an integer series value.
     */
    public static final class CountryProfileSectionsTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_SECTIONS_TABLE_NAME = "table_country_profile_sections";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String CODE = "code";
        public static final String CODE_TYPE = "TEXT";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        public static final String SERIES = "series";
        public static final String SERIES_TYPE = "INTEGER";


        private CountryProfileSectionsTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Four columns, created in constant order: id, code, title, series.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_SECTIONS_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            CODE +
                            " " + CODE_TYPE +
                            " ," +

                            TITLE +
                            " " + TITLE_TYPE +
                            " ," +

                            SERIES +
                            " " + SERIES_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_SECTIONS_TABLE_NAME);
        }

    }

    /**
     * Keyed by title text alone rather than by title together with country_profile_sections_id. A
     * title string can therefore appear only once in the whole table, even paired with a different
     * country_profile_sections_id, and a second insert with the same title conflicts.
     */
    public static final class CountryProfileSectionsSeriesTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_SECTIONS_SERIES_TABLE_NAME = "table_country_profile_sections_series";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String COUNTRY_PROFILE_SECTIONS_ID = "country_profile_sections_id";
        public static final String COUNTRY_PROFILE_SECTIONS_ID_TYPE = "INTEGER";


        private CountryProfileSectionsSeriesTable() {}

        public static void createTable(SQLiteDatabase db) {
            // The statement holds just two columns: CREATE TABLE
            // table_country_profile_sections_series (title TEXT UNIQUE PRIMARY KEY
            // ,country_profile_sections_id INTEGER);
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_SECTIONS_SERIES_TABLE_NAME + " (" +
                            TITLE +
                            " " + TITLE_TYPE +
                            " ," +

                            COUNTRY_PROFILE_SECTIONS_ID +
                            " " + COUNTRY_PROFILE_SECTIONS_ID_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_SECTIONS_SERIES_TABLE_NAME);
        }

    }

    /**
     * Nine columns keyed by an integer id, with area_year and median_age_year stored beside area
     * and median_age, plus capital, code, display_order and name.
     */
    public static final class CountryProfileTable implements BaseColumns {

        public static final String COUNTRY_PROFILE_TABLE_NAME = "table_country_profile";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String AREA = "area";
        /**
         * INTEGER affinity: a real with no fractional part, such as 12.0, is stored as the integer
         * 12, while 12.5 has no exact integer form and is kept as a real.
         */
        public static final String AREA_TYPE = "INTEGER";

        public static final String AREA_YEAR = "area_year";
        /**
         * These year columns are INTEGER, unlike the TEXT year columns of the section data and
         * ranking index tables, so numeric comparison works here without a CAST.
         */
        public static final String AREA_YEAR_TYPE = "INTEGER";

        public static final String CAPITAL = "capital";
        public static final String CAPITAL_TYPE = "TEXT";

        public static final String CODE = "code";
        public static final String CODE_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String MEDIAN_AGE = "median_age";
        /**
         * REAL affinity through the FLOA rule, so fractional values such as 30.5 are kept as
         * written.
         */
        public static final String MEDIAN_AGE_TYPE = "FLOAT";

        public static final String MEDIAN_AGE_YEAR = "median_age_year";
        public static final String MEDIAN_AGE_YEAR_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";


        private CountryProfileTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Created in the same order as the constants, with id first and name last.
            db.execSQL("CREATE TABLE " +
                            COUNTRY_PROFILE_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            AREA +
                            " " + AREA_TYPE +
                            " ," +

                            AREA_YEAR +
                            " " + AREA_YEAR_TYPE +
                            " ," +

                            CAPITAL +
                            " " + CAPITAL_TYPE +
                            " ," +

                            CODE +
                            " " + CODE_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            MEDIAN_AGE +
                            " " + MEDIAN_AGE_TYPE +
                            " ," +

                            MEDIAN_AGE_YEAR +
                            " " + MEDIAN_AGE_YEAR_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE + ");");
            Log.d("WIF", "Created table - " + COUNTRY_PROFILE_TABLE_NAME);
        }

    }

    /**
     * Glossary terms keyed by the term text, with definition text and an integer display_order. As
     * with the abbreviation key, each distinct term holds one row.
     */
    public static final class GlossaryTable implements BaseColumns {

        public static final String GLOSSARY_TABLE_NAME = "table_glossary";

        public static final String TERM = "term";
        public static final String TERM_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String DEFINITION = "definition";
        public static final String DEFINITION_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";


        private GlossaryTable() {}

        public static void createTable(SQLiteDatabase db) {
            // The closing ");" follows display_order directly, giving CREATE TABLE table_glossary
            // (term TEXT UNIQUE PRIMARY KEY ,definition TEXT ,display_order INTEGER);
            db.execSQL("CREATE TABLE " +
                            GLOSSARY_TABLE_NAME + " (" +
                            TERM +
                            " " + TERM_TYPE +
                            " ," +

                            DEFINITION +
                            " " + DEFINITION_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            ");"
            );
            Log.d("WIF", "Created table - " + GLOSSARY_TABLE_NAME);
        }
    }

    /**
     * Rows keyed by rank, so each rank number holds at most one row. Storing two entries with rank
     * 3 conflicts, so two equal scores cannot both be kept under one rank.
     */
    public static final class LeaderboardTable implements BaseColumns {

        public static final String LEADERBOARD_TABLE_NAME = "table_leaderboard";

        public static final String RANK = "rank";
        /**
         * rank is the rowid alias here, so it must hold an integer; writing a text value that is
         * not an integer fails with a datatype mismatch.
         */
        public static final String RANK_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String HIGHLIGHT = "highlight";
        /**
         * INTEGER affinity here; the snippet table below declares the same column as BOOLEAN,
         * which yields NUMERIC affinity instead.
         */
        public static final String HIGHLIGHT_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String SCORE = "score";
        public static final String SCORE_TYPE = "INTEGER";


        private LeaderboardTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Four columns, created in constant order: rank, highlight, name, score.
            db.execSQL("CREATE TABLE " +
                            LEADERBOARD_TABLE_NAME + " (" +
                            RANK +
                            " " + RANK_TYPE +
                            " ," +

                            HIGHLIGHT +
                            " " + HIGHLIGHT_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            SCORE +
                            " " + SCORE_TYPE +

                            ");"
            );
            Log.d("WIF", "Created table - " + LEADERBOARD_TABLE_NAME);
        }
    }

    /**
     * Same four columns and the same rank key as the leaderboard table, but kept in a separate
     * table, so rows here do not conflict with rows there.
     */
    public static final class LeaderboardSnippetTable implements BaseColumns {

        public static final String LEADERBOARD_SNIPPET_TABLE_NAME = "table_leaderboard_snippet";

        public static final String RANK = "rank";
        public static final String RANK_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String HIGHLIGHT = "highlight";
        /**
         * BOOLEAN matches none of SQLite's INT, CHAR/CLOB/TEXT, BLOB or REAL/FLOA/DOUB patterns,
         * so the column gets NUMERIC affinity. SQLite has no boolean storage class, so values are
         * stored as numbers, commonly 1 and 0.
         */
        public static final String HIGHLIGHT_TYPE = "BOOLEAN";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String SCORE = "score";
        public static final String SCORE_TYPE = "INTEGER";


        private LeaderboardSnippetTable() {}

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " +
                            LEADERBOARD_SNIPPET_TABLE_NAME + " (" +
                            RANK +
                            " " + RANK_TYPE +
                            " ," +

                            HIGHLIGHT +
                            " " + HIGHLIGHT_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            SCORE +
                            " " + SCORE_TYPE +

                            ");"
            );
            Log.d("WIF", "Created table - " + LEADERBOARD_SNIPPET_TABLE_NAME);
        }

    }

    /**
     * Paywall content keyed by integer id: fifteen columns, including six BOOLEAN show_* columns,
     * several text fields and an integer subpages column.
     */
    public static final class PaywallContentTable implements BaseColumns {

        public static final String PAYWALL_CONTENT_TABLE_NAME = "table_paywall_content";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String DETAIL_TEXT = "detail_text";
        public static final String DETAIL_TEXT_TYPE = "TEXT";

        /**
         * The stored column name is index_, with a trailing underscore, so SQL must use this
         * constant's value; the bare word INDEX is an SQL keyword.
         */
        public static final String INDEX = "index_";
        public static final String INDEX_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String SHOW_CONFIRM = "show_confirm";
        /**
         * All six show_* columns are BOOLEAN, which SQLite gives NUMERIC affinity, so a value
         * written as the text "1" is stored as the integer 1.
         */
        public static final String SHOW_CONFIRM_TYPE = "BOOLEAN";

        public static final String SHOW_CREATE_ACCOUNT = "show_create_account";
        public static final String SHOW_CREATE_ACCOUNT_TYPE = "BOOLEAN";

        public static final String SHOW_GET_PREMIUM = "show_get_premium";
        public static final String SHOW_GET_PREMIUM_TYPE = "BOOLEAN";

        public static final String SHOW_LOGIN = "show_login";
        public static final String SHOW_LOGIN_TYPE = "BOOLEAN";

        public static final String SHOW_NO_THANKS = "show_no_thanks";
        public static final String SHOW_NO_THANKS_TYPE = "BOOLEAN";

        public static final String SHOW_UPGRADE_TO_PREMIUM = "show_upgrade_to_premium";
        public static final String SHOW_UPGRADE_TO_PREMIUM_TYPE = "BOOLEAN";

        public static final String SUB_BUTTON_TEXT = "sub_button_text";
        public static final String SUB_BUTTON_TEXT_TYPE = "TEXT";

        public static final String SUBTITLE = "subtitle";
        public static final String SUBTITLE_TYPE = "TEXT";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        public static final String TRIAL_TITLE = "trial_title";
        public static final String TRIAL_TITLE_TYPE = "TEXT";

        public static final String SUBPAGES = "subpages";
        public static final String SUBPAGES_TYPE = "INTEGER";


        private PaywallContentTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Fifteen columns, created in the same order as the constants. subpages is last, so it
            // is followed by ");" rather than " ,".
            db.execSQL("CREATE TABLE " +
                            PAYWALL_CONTENT_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            DETAIL_TEXT +
                            " " + DETAIL_TEXT_TYPE +
                            " ," +

                            INDEX +
                            " " + INDEX_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            SHOW_CONFIRM +
                            " " + SHOW_CONFIRM_TYPE +
                            " ," +

                            SHOW_CREATE_ACCOUNT +
                            " " + SHOW_CREATE_ACCOUNT_TYPE +
                            " ," +

                            SHOW_GET_PREMIUM +
                            " " + SHOW_GET_PREMIUM_TYPE +
                            " ," +

                            SHOW_LOGIN +
                            " " + SHOW_LOGIN_TYPE +
                            " ," +

                            SHOW_NO_THANKS +
                            " " + SHOW_NO_THANKS_TYPE +
                            " ," +

                            SHOW_UPGRADE_TO_PREMIUM +
                            " " + SHOW_UPGRADE_TO_PREMIUM_TYPE +
                            " ," +

                            SUB_BUTTON_TEXT +
                            " " + SUB_BUTTON_TEXT_TYPE +
                            " ," +

                            SUBTITLE +
                            " " + SUBTITLE_TYPE +
                            " ," +

                            TITLE +
                            " " + TITLE_TYPE +
                            " ," +

                            TRIAL_TITLE +
                            " " + TRIAL_TITLE_TYPE +
                            " ," +

                            SUBPAGES +
                            " " + SUBPAGES_TYPE +

                            ");"
            );
            Log.d("WIF", "Created table - " + PAYWALL_CONTENT_TABLE_NAME);
        }
    }

    /**
     * Rows with an integer id; background, icon, name, subtitle and title text; and two integer
     * columns, paywall_content_id and paywall, neither constrained by the schema.
     */
    public static final class PaywallSubPageTable implements BaseColumns {

        public static final String PAYWALL_SUB_PAGE_TABLE_NAME = "table_paywall_sub_page";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String BACKGROUND = "background";
        public static final String BACKGROUND_TYPE = "TEXT";

        public static final String ICON = "icon";
        public static final String ICON_TYPE = "TEXT";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String PAYWALL_CONTENT_ID = "paywall_content_id";
        public static final String PAYWALL_CONTENT_ID_TYPE = "INTEGER";

        public static final String SUBTITLE = "subtitle";
        public static final String SUBTITLE_TYPE = "TEXT";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        public static final String PAYWALL = "paywall";
        public static final String PAYWALL_TYPE = "INTEGER";


        private PaywallSubPageTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Eight columns, created in constant order, ending with paywall.
            db.execSQL("CREATE TABLE " +
                            PAYWALL_SUB_PAGE_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            BACKGROUND +
                            " " + BACKGROUND_TYPE +
                            " ," +

                            ICON +
                            " " + ICON_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            PAYWALL_CONTENT_ID +
                            " " + PAYWALL_CONTENT_ID_TYPE +
                            " ," +

                            SUBTITLE +
                            " " + SUBTITLE_TYPE +
                            " ," +

                            TITLE +
                            " " + TITLE_TYPE +
                            " ," +

                            PAYWALL +
                            " " + PAYWALL_TYPE +
                            ");"
            );
            Log.d("WIF", "Created table - " + PAYWALL_SUB_PAGE_TABLE_NAME);
        }

    }

    /**
     * Questions keyed by integer id, with four fixed answer text columns, integer correct_answer,
     * difficulty, min_points, max_points and num_answers, and the question text.
     */
    public static final class QuestionTable implements BaseColumns {

        public static final String QUESTION_TABLE_NAME = "table_question";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        /**
         * The layout holds at most four answers per question. num_answers is a separate integer,
         * and the schema neither ties it to how many answer columns are filled nor constrains
         * correct_answer.
         */
        public static final String ANSWER1 = "answer1";
        public static final String ANSWER1_TYPE = "TEXT";

        public static final String ANSWER2 = "answer2";
        public static final String ANSWER2_TYPE = "TEXT";

        public static final String ANSWER3 = "answer3";
        public static final String ANSWER3_TYPE = "TEXT";

        public static final String ANSWER4 = "answer4";
        public static final String ANSWER4_TYPE = "TEXT";

        public static final String CORRECT_ANSWER = "correct_answer";
        public static final String CORRECT_ANSWER_TYPE = "INTEGER";

        public static final String DIFFICULTY = "difficulty";
        public static final String DIFFICULTY_TYPE = "INTEGER";

        /**
         * No CHECK relates min_points to max_points; the database accepts any two integers.
         */
        public static final String MIN_POINTS = "min_points";
        public static final String MIN_POINTS_TYPE = "INTEGER";

        public static final String MAX_POINTS = "max_points";
        public static final String MAX_POINTS_TYPE = "INTEGER";

        public static final String NUM_ANSWERS = "num_answers";
        public static final String NUM_ANSWERS_TYPE = "INTEGER";

        public static final String QUESTION = "question";
        public static final String QUESTION_TYPE = "TEXT";


        private QuestionTable() {}

        public static void createTable(SQLiteDatabase db) {
            // max_points is created before min_points, the reverse of the constant order above, so
            // in a SELECT * cursor max_points sits at index 7 and min_points at index 8.
            db.execSQL("CREATE TABLE " +
                            QUESTION_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            ANSWER1 +
                            " " + ANSWER1_TYPE +
                            " ," +

                            ANSWER2 +
                            " " + ANSWER2_TYPE +
                            " ," +

                            ANSWER3 +
                            " " + ANSWER3_TYPE +
                            " ," +

                            ANSWER4 +
                            " " + ANSWER4_TYPE +
                            " ," +

                            CORRECT_ANSWER +
                            " " + CORRECT_ANSWER_TYPE +
                            " ," +

                            DIFFICULTY +
                            " " + DIFFICULTY_TYPE +
                            " ," +

                            MAX_POINTS +
                            " " + MAX_POINTS_TYPE +
                            " ," +

                            MIN_POINTS +
                            " " + MIN_POINTS_TYPE +
                            " ," +

                            NUM_ANSWERS +
                            " " + NUM_ANSWERS_TYPE +
                            " ," +

                            QUESTION +
                            " " + QUESTION_TYPE +
                            ");"
            );
            Log.d("WIF", "Created table - " + QUESTION_TABLE_NAME);
        }
    }

    /**
     * A set of ids: the only column is the key, so each id is stored at most once, and a row's
     * presence is all it records.
     */
    public static final class QuestionCorrectTable implements BaseColumns {

        public static final String QUESTION_CORRECT_TABLE_NAME = "table_question_correct";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";


        private QuestionCorrectTable() {}

        public static void createTable(SQLiteDatabase db) {
            // The statement is CREATE TABLE table_question_correct (id INTEGER UNIQUE PRIMARY
            // KEY); a second insert of the same id fails unless the write ignores or replaces
            // conflicts.
            db.execSQL("CREATE TABLE " +
                            QUESTION_CORRECT_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            ");"
            );
            Log.d("WIF", "Created table - " + QUESTION_CORRECT_TABLE_NAME);
        }
    }

    /**
     * Same single-column layout as the table above but kept separately, so an id can be present in
     * either table, both or neither.
     */
    public static final class QuestionSeenTable implements BaseColumns {

        public static final String QUESTION_SEEN_TABLE_NAME = "table_question_seen";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";


        private QuestionSeenTable() {}

        /**
         * Creating this table does not create the one above; each must be created by its own call.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " +
                            QUESTION_SEEN_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            ");"
            );
            Log.d("WIF", "Created table - " + QUESTION_SEEN_TABLE_NAME);
        }
    }

    /**
     * Each row has an id, a country_code, a display_order, a title, a real value, an index_ column
     * and an integer ranking_index_id.
     */
    public static final class RankingDataTable implements BaseColumns {

        public static final String RANKING_DATA_TABLE_NAME = "table_ranking_data";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String COUNTRY_CODE = "country_code";
        public static final String COUNTRY_CODE_TYPE = "TEXT";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        public static final String VALUE = "value";
        /**
         * REAL affinity through FLOA, so integers written here read back as reals; 42 comes back
         * as 42.0.
         */
        public static final String VALUE_TYPE = "FLOAT";

        /**
         * Stored as index_, the same spelling the paywall and ranking index notes tables use for
         * their index columns.
         */
        public static final String INDEX = "index_";
        public static final String INDEX_TYPE = "INTEGER";

        public static final String RANKING_INDEX_ID = "ranking_index_id";
        /**
         * No REFERENCES clause, so the database does not check ranking_index_id against any other
         * table.
         */
        public static final String RANKING_INDEX_ID_TYPE = "INTEGER";


        private RankingDataTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Seven columns, created in constant order, with ranking_index_id last.
            db.execSQL("CREATE TABLE " +
                            RANKING_DATA_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            COUNTRY_CODE +
                            " " + COUNTRY_CODE_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            TITLE +
                            " " + TITLE_TYPE +
                            " ," +

                            VALUE +
                            " " + VALUE_TYPE +
                            " ," +

                            INDEX +
                            " " + INDEX_TYPE +
                            " ," +

                            RANKING_INDEX_ID +
                            " " + RANKING_INDEX_ID_TYPE + ");"
            );
            Log.d("WIF", "Created table - " + RANKING_DATA_TABLE_NAME);
        }

    }

    /**
     * Rows with an id, note text, an integer data column and an integer ranking_data_id.
     */
    public static final class RankingDataNotesTable implements BaseColumns {

        public static final String RANKING_DATA_NOTES_TABLE_NAME = "table_ranking_data_notes";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String NOTE = "note";
        public static final String NOTE_TYPE = "TEXT";

        public static final String DATA = "data";
        public static final String DATA_TYPE = "INTEGER";

        public static final String RANKING_DATA_ID = "ranking_data_id";
        public static final String RANKING_DATA_ID_TYPE = "INTEGER";



        private RankingDataNotesTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Four columns, created in constant order.
            db.execSQL("CREATE TABLE " +
                            RANKING_DATA_NOTES_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            NOTE +
                            " " + NOTE_TYPE +
                            " ," +

                            DATA +
                            " " + DATA_TYPE +
                            " ," +

                            RANKING_DATA_ID +
                            " " + RANKING_DATA_ID_TYPE + ");"
            );
            Log.d("WIF", "Created table - " + RANKING_DATA_NOTES_TABLE_NAME);
        }

    }

    /**
     * Rows with an id, name, position, a filename column, and created_date and updated_date kept
     * as text.
     */
    public static final class RankingGroupTable implements BaseColumns {

        public static final String RANKING_GROUP_TABLE_NAME = "table_ranking_group";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String CREATED_DATE = "created_date";
        /**
         * Like the article publication date, these TEXT dates compare as strings, not as date
         * values.
         */
        public static final String CREATED_DATE_TYPE = "TEXT";

        public static final String FILENAME = "filename";
        public static final String FILENAME_TYPE = "INTEGER";

        public static final String NAME = "name";
        public static final String NAME_TYPE = "TEXT";

        public static final String POSITION = "position";
        /**
         * position is an ordinary integer with no uniqueness, so two groups can hold the same
         * value.
         */
        public static final String POSITION_TYPE = "INTEGER";

        public static final String UPDATED_DATE = "updated_date";
        public static final String UPDATED_DATE_TYPE = "TEXT";


        private RankingGroupTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Six columns, created in the same order as the constants.
            db.execSQL("CREATE TABLE " +
                            RANKING_GROUP_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            CREATED_DATE +
                            " " + CREATED_DATE_TYPE +
                            " ," +

                            FILENAME +
                            " " + FILENAME_TYPE +
                            " ," +

                            NAME +
                            " " + NAME_TYPE +
                            " ," +

                            POSITION +
                            " " + POSITION_TYPE +
                            " ," +

                            UPDATED_DATE +
                            " " + UPDATED_DATE_TYPE + ");"
            );
            Log.d("WIF", "Created table - " + RANKING_GROUP_TABLE_NAME);
        }

    }

    /**
     * Thirteen columns keyed by integer id, covering decimal_places, display_order, listing_title,
     * four show_* integers, title, unit, year, data and ranking_topic_id.
     */
    public static final class RankingIndexTable implements BaseColumns {

        public static final String RANKING_INDEX_TABLE_NAME = "table_ranking_index";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String DECIMAL_PLACES = "decimal_places";
        /**
         * An integer with no CHECK, so the database accepts negative values; any bound has to be
         * applied where the value is used.
         */
        public static final String DECIMAL_PLACES_TYPE = "INTEGER";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String LISTING_TITLE = "listing_title";
        public static final String LISTING_TITLE_TYPE = "TEXT";

        public static final String SHOW_BAR_CHARTS = "show_bar_charts";
        /**
         * These show_* columns are INTEGER, whereas the paywall table declares its show_* columns
         * BOOLEAN. Both store numbers, but the affinities differ: INTEGER here, NUMERIC there.
         */
        public static final String SHOW_BAR_CHARTS_TYPE = "INTEGER";

        public static final String SHOW_FLAGS = "show_flags";
        public static final String SHOW_FLAGS_TYPE = "INTEGER";

        public static final String SHOW_RANKINGS = "show_rankings";
        public static final String SHOW_RANKINGS_TYPE = "INTEGER";

        public static final String SHOW_VALUES = "show_values";
        public static final String SHOW_VALUES_TYPE = "INTEGER";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        public static final String UNIT = "unit";
        public static final String UNIT_TYPE = "TEXT";

        public static final String YEAR = "year";
        /**
         * TEXT affinity, as in the section data table, so year values compare as strings.
         */
        public static final String YEAR_TYPE = "TEXT";

        public static final String DATA = "data";
        public static final String DATA_TYPE = "INTEGER";

        public static final String RANKING_TOPIC_ID = "ranking_topic_id";
        public static final String RANKING_TOPIC_ID_TYPE = "INTEGER";

        private RankingIndexTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Thirteen columns, created in constant order, ending with ranking_topic_id.
            db.execSQL("CREATE TABLE " +
                            RANKING_INDEX_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            DECIMAL_PLACES +
                            " " + DECIMAL_PLACES_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            LISTING_TITLE +
                            " " + LISTING_TITLE_TYPE +
                            " ," +

                            SHOW_BAR_CHARTS +
                            " " + SHOW_BAR_CHARTS_TYPE +
                            " ," +

                            SHOW_FLAGS +
                            " " + SHOW_FLAGS_TYPE +
                            " ," +

                            SHOW_RANKINGS +
                            " " + SHOW_RANKINGS_TYPE +
                            " ," +

                            SHOW_VALUES +
                            " " + SHOW_VALUES_TYPE +
                            " ," +

                            TITLE +
                            " " + TITLE_TYPE +
                            " ," +

                            UNIT +
                            " " + UNIT_TYPE +
                            " ," +

                            YEAR +
                            " " + YEAR_TYPE +
                            " ," +

                            DATA +
                            " " + DATA_TYPE +
                            " ," +

                            RANKING_TOPIC_ID +
                            " " + RANKING_TOPIC_ID_TYPE + ");"
            );
            Log.d("WIF", "Created table - " + RANKING_INDEX_TABLE_NAME);
        }

    }

    /**
     * Rows with an id, data_level, index_ and ranking_index_id, all declared INTEGER.
     */
    public static final class RankingIndexNotesTable implements BaseColumns {

        public static final String RANKING_INDEX_NOTES_TABLE_NAME = "table_ranking_index_notes";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String DATA_LEVEL = "data_level";
        public static final String DATA_LEVEL_TYPE = "INTEGER";

        public static final String INDEX = "index_";
        public static final String INDEX_TYPE = "INTEGER";

        public static final String RANKING_INDEX_ID = "ranking_index_id";
        public static final String RANKING_INDEX_ID_TYPE = "INTEGER";

        private RankingIndexNotesTable() {}

        public static void createTable(SQLiteDatabase db) {
            // All four columns are integers, so this table has no TEXT column at all.
            db.execSQL("CREATE TABLE " +
                            RANKING_INDEX_NOTES_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            DATA_LEVEL +
                            " " + DATA_LEVEL_TYPE +
                            " ," +

                            INDEX +
                            " " + INDEX_TYPE +
                            " ," +

                            RANKING_INDEX_ID +
                            " " + RANKING_INDEX_ID_TYPE +  ");"
            );
            Log.d("WIF", "Created table - " + RANKING_INDEX_NOTES_TABLE_NAME);
        }

    }

    /**
     * Rows with an id, index_level and index_note text, and an integer ranking_index_notes_id.
     */
    public static final class RankingIndexNotesIndexLevelTable implements BaseColumns {

        public static final String RANKING_INDEX_NOTES_INDEX_LEVEL_TABLE_NAME = "table_ranking_index_notes_index_level";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        /**
         * index_level is TEXT here, while the ranking index notes table keeps its index_ column as
         * INTEGER.
         */
        public static final String INDEX_LEVEL = "index_level";
        public static final String INDEX_LEVEL_TYPE = "TEXT";

        public static final String INDEX_NOTE = "index_note";
        public static final String INDEX_NOTE_TYPE = "TEXT";

        public static final String RANKING_INDEX_NOTES_ID = "ranking_index_notes_id";
        public static final String RANKING_INDEX_NOTES_ID_TYPE = "INTEGER";

        private RankingIndexNotesIndexLevelTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Four columns, created in constant order.
            db.execSQL("CREATE TABLE " +
                            RANKING_INDEX_NOTES_INDEX_LEVEL_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            INDEX_LEVEL +
                            " " + INDEX_LEVEL_TYPE +
                            " ," +

                            INDEX_NOTE +
                            " " + INDEX_NOTE_TYPE +
                            " ," +

                            RANKING_INDEX_NOTES_ID +
                            " " + RANKING_INDEX_NOTES_ID_TYPE +  ");"
            );
            Log.d("WIF", "Created table - " + RANKING_INDEX_NOTES_INDEX_LEVEL_TABLE_NAME);
        }

    }

    /**
     * Same shape as the index-level table: an id, letter text, note text and
     * ranking_index_notes_id.
     */
    public static final class RankingIndexNotesDataLevelTable implements BaseColumns {

        public static final String RANKING_INDEX_NOTES_DATA_LEVEL_TABLE_NAME = "table_ranking_index_notes_data_level";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String LETTER = "letter";
        /**
         * TEXT with no length limit; SQLite does not restrict this column to a single character.
         */
        public static final String LETTER_TYPE = "TEXT";

        public static final String NOTE = "note";
        public static final String NOTE_TYPE = "TEXT";

        public static final String RANKING_INDEX_NOTES_ID = "ranking_index_notes_id";
        public static final String RANKING_INDEX_NOTES_ID_TYPE = "INTEGER";

        private RankingIndexNotesDataLevelTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Four columns, created in constant order, with ranking_index_notes_id last.
            db.execSQL("CREATE TABLE " +
                            RANKING_INDEX_NOTES_DATA_LEVEL_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            LETTER +
                            " " + LETTER_TYPE +
                            " ," +

                            NOTE +
                            " " + NOTE_TYPE +
                            " ," +

                            RANKING_INDEX_NOTES_ID +
                            " " + RANKING_INDEX_NOTES_ID_TYPE +  ");"
            );
            Log.d("WIF", "Created table - " + RANKING_INDEX_NOTES_DATA_LEVEL_TABLE_NAME);
        }

    }

    /**
     * Rows with an id, display_order, group_id and title.
     */
    public static final class RankingTopicTable implements BaseColumns {

        public static final String RANKING_TOPIC_TABLE_NAME = "table_ranking_topic";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";

        public static final String GROUP_ID = "group_id";
        /**
         * group_id is a plain integer with no REFERENCES clause, so it is not checked against any
         * existing group id.
         */
        public static final String GROUP_ID_TYPE = "INTEGER";

        public static final String TITLE = "title";
        public static final String TITLE_TYPE = "TEXT";

        private RankingTopicTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Four columns, created in constant order.
            db.execSQL("CREATE TABLE " +
                            RANKING_TOPIC_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            " ," +

                            GROUP_ID +
                            " " + GROUP_ID_TYPE +
                            " ," +

                            TITLE +
                            " " + TITLE_TYPE + ");"
            );
            Log.d("WIF", "Created table - " + RANKING_TOPIC_TABLE_NAME);
        }

    }

    /**
     * Keyed by the source text with an integer display_order, so each distinct source string holds
     * one row.
     */
    public static final class SourcesTable implements BaseColumns {

        public static final String SOURCES_TABLE_NAME = "table_sources";

        public static final String SOURCE = "source";
        public static final String SOURCE_TYPE = "TEXT UNIQUE PRIMARY KEY";

        public static final String DISPLAY_ORDER = "display_order";
        public static final String DISPLAY_ORDER_TYPE = "INTEGER";


        private SourcesTable() {}

        public static void createTable(SQLiteDatabase db) {
            // The statement is CREATE TABLE table_sources (source TEXT UNIQUE PRIMARY KEY
            // ,display_order INTEGER);
            db.execSQL("CREATE TABLE " +
                            SOURCES_TABLE_NAME + " (" +
                            SOURCE +
                            " " + SOURCE_TYPE +
                            " ," +

                            DISPLAY_ORDER +
                            " " + DISPLAY_ORDER_TYPE +
                            ");"
            );
            Log.d("WIF", "Created table - " + SOURCES_TABLE_NAME);
        }
    }

    /**
     * Nine columns keyed by integer id: type, user and article_id, plus country_profile_code,
     * country_profile_id, country_profile_ids, data_points and index_id. No column carries a NOT
     * NULL constraint.
     */
    public static final class UserFavouriteTable implements BaseColumns {

        public static final String USER_FAVOURITE_TABLE_NAME = "table_user_favourite";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String COUNTRY_PROFILE_CODE = "country_profile_code";
        public static final String COUNTRY_PROFILE_CODE_TYPE = "TEXT";

        public static final String COUNTRY_PROFILE_ID = "country_profile_id";
        public static final String COUNTRY_PROFILE_ID_TYPE = "INTEGER";

        /**
         * data_points and country_profile_ids are single TEXT values. Any structure inside them is
         * invisible to SQL, so filtering on one element of such a value needs a string match such
         * as LIKE.
         */
        public static final String DATA_POINTS = "data_points";
        public static final String DATA_POINTS_TYPE = "TEXT";

        public static final String INDEX_ID = "index_id";
        public static final String INDEX_ID_TYPE = "INTEGER";

        public static final String COUNTRY_PROFILE_IDS = "country_profile_ids";
        public static final String COUNTRY_PROFILE_IDS_TYPE = "TEXT";

        public static final String TYPE = "type";
        public static final String TYPE_TYPE = "INTEGER";

        public static final String USER = "user";
        public static final String USER_TYPE = "INTEGER";

        /**
         * The stored column is article_id while the constant is ARTICLE; SQL must use the
         * constant's value.
         */
        public static final String ARTICLE = "article_id";
        public static final String ARTICLE_TYPE = "INTEGER";


        private UserFavouriteTable() {}

        public static void createTable(SQLiteDatabase db) {
            // article_id is created second, right after id, and country_profile_ids comes before
            // data_points, so the table's column order differs from the constants above. Read
            // columns by name rather than by index.
            db.execSQL("CREATE TABLE " +
                            USER_FAVOURITE_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            ARTICLE +
                            " " + ARTICLE_TYPE +
                            " ," +

                            COUNTRY_PROFILE_CODE +
                            " " + COUNTRY_PROFILE_CODE_TYPE +
                            " ," +

                            COUNTRY_PROFILE_ID +
                            " " + COUNTRY_PROFILE_ID_TYPE +
                            " ," +

                            COUNTRY_PROFILE_IDS +
                            " " + COUNTRY_PROFILE_IDS_TYPE +
                            " ," +

                            DATA_POINTS +
                            " " + DATA_POINTS_TYPE +
                            " ," +

                            INDEX_ID +
                            " " + INDEX_ID_TYPE +
                            " ," +

                            TYPE +
                            " " + TYPE_TYPE +
                            " ," +

                            USER +
                            " " + USER_TYPE +

                            ");"
            );
            Log.d("WIF", "Created table - " + USER_FAVOURITE_TABLE_NAME);
        }
    }

    /**
     * Thirteen columns keyed by integer id, with email and name text, high_score, last_fact, two
     * BOOLEAN notify columns, two key text columns, subscription start and end dates as text, and
     * rank.
     */
    public static final class UserTable implements BaseColumns {

        public static final String USER_TABLE_NAME = "table_user";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String EMAIL = "email";
        public static final String EMAIL_TYPE = "TEXT";

        public static final String FIRST_NAME = "first_name";
        public static final String FIRST_NAME_TYPE = "TEXT";

        public static final String HIGH_SCORE = "high_score";
        public static final String HIGH_SCORE_TYPE = "INTEGER";

        public static final String LAST_FACT = "last_fact";
        public static final String LAST_FACT_TYPE = "TEXT";

        public static final String LAST_NAME = "last_name";
        public static final String LAST_NAME_TYPE = "TEXT";

        public static final String NOTIFY_EMAIL = "notify_email";
        /**
         * NUMERIC affinity, like every other BOOLEAN column in this schema.
         */
        public static final String NOTIFY_EMAIL_TYPE = "BOOLEAN";

        public static final String NOTIFY_PUSH = "notify_push";
        public static final String NOTIFY_PUSH_TYPE = "BOOLEAN";

        public static final String PRIVATE_KEY = "private_key";
        public static final String PRIVATE_KEY_TYPE = "TEXT";

        public static final String PUBLIC_KEY = "public_key";
        public static final String PUBLIC_KEY_TYPE = "TEXT";

        public static final String SUBSCRIPTION_END_DATE = "subscription_end_date";
        /**
         * Start and end dates are TEXT, so checking whether a moment lies between them is a string
         * comparison that holds only for one consistent, sortable format.
         */
        public static final String SUBSCRIPTION_END_DATE_TYPE = "TEXT";

        public static final String SUBSCRIPTION_START_DATE = "subscription_start_date";
        public static final String SUBSCRIPTION_START_DATE_TYPE = "TEXT";

        public static final String RANK = "rank";
        /**
         * Here rank is an ordinary integer column, not a key as in the leaderboard tables, so
         * several users may hold the same rank.
         */
        public static final String RANK_TYPE = "INTEGER";


        private UserTable() {}

        public static void createTable(SQLiteDatabase db) {
            // Thirteen columns, created in constant order, with rank last.
            db.execSQL("CREATE TABLE " +
                            USER_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            EMAIL +
                            " " + EMAIL_TYPE +
                            " ," +

                            FIRST_NAME +
                            " " + FIRST_NAME_TYPE +
                            " ," +

                            HIGH_SCORE +
                            " " + HIGH_SCORE_TYPE +
                            " ," +

                            LAST_FACT +
                            " " + LAST_FACT_TYPE +
                            " ," +

                            LAST_NAME +
                            " " + LAST_NAME_TYPE +
                            " ," +

                            NOTIFY_EMAIL +
                            " " + NOTIFY_EMAIL_TYPE +
                            " ," +

                            NOTIFY_PUSH +
                            " " + NOTIFY_PUSH_TYPE +
                            " ," +

                            PRIVATE_KEY +
                            " " + PRIVATE_KEY_TYPE +
                            " ," +

                            PUBLIC_KEY +
                            " " + PUBLIC_KEY_TYPE +
                            " ," +

                            SUBSCRIPTION_END_DATE +
                            " " + SUBSCRIPTION_END_DATE_TYPE +
                            " ," +

                            SUBSCRIPTION_START_DATE +
                            " " + SUBSCRIPTION_START_DATE_TYPE +
                            " ," +

                            RANK +
                            " " + RANK_TYPE +

                            ");"
            );
            Log.d("WIF", "Created table - " + USER_TABLE_NAME);
        }
    }

    /**
     * Rows keyed by integer id, each with five integer columns: articles, core, country_profiles_,
     * rankings and ranking_groups.
     */
    public static final class VersionsTable implements BaseColumns {

        public static final String VERSIONS_TABLE_NAME = "table_versions";

        public static final String ID = "id";
        public static final String ID_TYPE = "INTEGER UNIQUE PRIMARY KEY";

        public static final String ARTICLES = "articles";
        public static final String ARTICLES_TYPE = "INTEGER";

        public static final String CORE = "core";
        public static final String CORE_TYPE = "INTEGER";

        /**
         * Stored as country_profiles_, with a trailing underscore, so only this constant's value
         * matches the column.
         */
        public static final String COUNTRY_PROFILES = "country_profiles_";
        public static final String COUNTRY_PROFILES_TYPE = "INTEGER";

        public static final String RANKINGS = "rankings";
        public static final String RANKINGS_TYPE = "INTEGER";

        public static final String RANKING_GROUPS = "ranking_groups";
        public static final String RANKING_GROUPS_TYPE = "INTEGER";


        private VersionsTable() {}

        public static void createTable(SQLiteDatabase db) {
            // ranking_groups is created before rankings, the reverse of the constant order, so
            // rankings is the last column, at index 5.
            db.execSQL("CREATE TABLE " +
                            VERSIONS_TABLE_NAME + " (" +
                            ID +
                            " " + ID_TYPE +
                            " ," +

                            ARTICLES +
                            " " + ARTICLES_TYPE +
                            " ," +

                            CORE +
                            " " + CORE_TYPE +
                            " ," +

                            COUNTRY_PROFILES +
                            " " + COUNTRY_PROFILES_TYPE +
                            " ," +

                            RANKING_GROUPS +
                            " " + RANKING_GROUPS_TYPE +
                            " ," +

                            RANKINGS +
                            " " + RANKINGS_TYPE +

                            ");"
            );
            // Logged the same way as every other table, so the debug log lists tables in the order
            // their createTable methods were called.
            Log.d("WIF", "Created table - " + VERSIONS_TABLE_NAME);
        }
    }

}
