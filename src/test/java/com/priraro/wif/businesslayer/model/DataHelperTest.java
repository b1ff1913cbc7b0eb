/*
 * Tests DataHelper.loadData against the test ApiServer. A first load must fill the tables with
 * known rows. A second load, with versions stored, must not restore a deleted row. A new version
 * whose data is not an object must leave the stored rows as they were.
 */
package com.priraro.wif.businesslayer.model;

import com.priraro.wif.AppTest;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.RankingGroup;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.datalayer.model.other.DataPoint;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataHelperTest extends AppTest
{
    @Test
    public void loadFillsTheTablesAndASecondLoadKeepsThem() throws Exception
    {
        ModelHelper db = new ModelHelper( app );

        assertTrue( loadData( db ) );

        // Known values from the server's data. numNavsBeforePaywall is "12", the count
        // NavigationTest reaches before the paywall.
        assertEquals( "12", Core.get( "key=?", new String[]{ "numNavsBeforePaywall" }, null, db ).get( 0 ).getValue() );
        assertEquals( 5, Article.get( null, null, null, db ).size() );
        assertEquals( 6, RankingGroup.get( null, null, null, db ).size() );
        assertEquals( "Largest populations", RankingIndex.get( "id=?", new String[]{ "11" }, null, db ).get( 0 ).getTitle() );
        CountryProfile home = CountryProfile.get( "id=?", new String[]{ "192" }, null, db ).get( 0 );
        assertEquals( "United Kingdom", home.getName() );
        assertEquals( "67.3 m", new DataPoint( home, "popn", db ).getDisplayRationalised() );
        Versions versions = Versions.getVersions( 0, db );
        // Version 1 is what the first load stored for core and country profiles.
        assertEquals( 1, versions.getCore() );
        assertEquals( 1, versions.getCountryProfiles() );

        // With the versions stored, the server sends no section again: a row taken out stays out
        db.deleteEntryInTable( "table_article", "id=?", new String[]{ "5" } );
        // The cache is emptied so the next get reads the table. Example: 5 articles, id 5 deleted,
        // a reload, and 4 remain, so the reload did not put the row back.
        Article.emptyCache();
        assertTrue( loadData( db ) );
        assertEquals( 4, Article.get( null, null, null, db ).size() );
        assertEquals( 6, RankingGroup.get( null, null, null, db ).size() );
    }

    @Test
    public void aNewVersionWhoseDataIsNotAnObjectLeavesTheStoredDataAsItWas() throws Exception
    {
        ModelHelper db = new ModelHelper( app );
        assertTrue( loadData( db ) );

        // Three sections are published with the data "none", a string and not an object. This
        // load's result is not asserted, only that the earlier rows survive it.
        server.publish( "countryProfiles", "none" );
        server.publish( "core", "none" );
        server.publish( "rankings", "none" );
        loadData( db );

        // The caches are emptied so the gets read the stored tables and not values kept in memory
        // from the first load.
        CountryProfile.emptyCache();
        Core.emptyCache();
        RankingIndex.emptyCache();
        assertEquals( "United Kingdom", CountryProfile.get( "id=?", new String[]{ "192" }, null, db ).get( 0 ).getName() );
        assertEquals( "12", Core.get( "key=?", new String[]{ "numNavsBeforePaywall" }, null, db ).get( 0 ).getValue() );
        assertEquals( "Largest populations", RankingIndex.get( "id=?", new String[]{ "11" }, null, db ).get( 0 ).getTitle() );
    }
}
