/*
 * Checks that rows loaded by loadData into a ModelHelper come back as Abbreviation and Article
 * objects with the values the assertions expect. Each test builds its own ModelHelper on the app
 * from AppTest and asserts that the load succeeded before reading, so a failed load is reported as
 * such rather than as a wrong value.
 */
package com.priraro.wif.datalayer;

import android.database.Cursor;

import com.priraro.wif.AppTest;
import com.priraro.wif.datalayer.classes.Abbreviation;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.junit.Test;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ParsersTest extends AppTest
{
    @Test
    public void abbreviationsKeepTheirOrderInTheColumnTheSchemaNames() throws Exception
    {
        ModelHelper db = new ModelHelper( app );
        assertTrue( loadData( db ) );

        List< String > abbreviations = new ArrayList<>();
        // The third argument is passed as an ordering clause, and the expected list below fixes
        // the order the rows come back in under it, so changing that clause or the loaded rows
        // changes this result.
        for( Abbreviation abbreviation : Abbreviation.get( null, null, "country_name ASC", db ) )
        {
            abbreviations.add( abbreviation.getAbbr() );
        }
        assertEquals( Arrays.asList( "PPP", "GDP", "LCU", "UN" ), abbreviations );
    }

    @Test
    public void anArticleReadFromItsRowKeepsItsDeepLinkAndDate() throws Exception
    {
        ModelHelper db = new ModelHelper( app );
        assertTrue( loadData( db ) );

        // The pattern matches the phrase anywhere in the title; the cursor is handed back to
        // finishQuery only after the Article constructor has read its row.
        Cursor cursor = db.startQuery( "table_article", "title LIKE ?", new String[]{ "%most people%" } );
        Article article = new Article( cursor );
        db.finishQuery( cursor );

        assertEquals( "rankings/ranking", article.getDeepLinkAction() );
        assertEquals( "Largest populations", new org.json.JSONObject( article.getDeepLinkArgs() ).getString( "index" ) );
        assertEquals( "See the ranking", article.getDeeplinkCaption() );
        // The expected text is formatted with the default locale's long date style, so the
        // assertion holds whatever that locale is.
        assertEquals( DateFormat.getDateInstance( DateFormat.LONG ).format( new Date( 1767225600000L ) ), article.getPublicationDate() );

        // The row with id 5 has neither a deep link action nor a publication date, so both getters
        // return null for it.
        Article archived = Article.get( "id=?", new String[]{ "5" }, null, db ).get( 0 );
        assertNull( archived.getDeepLinkAction() );
        assertNull( archived.getPublicationDate() );
    }
}
