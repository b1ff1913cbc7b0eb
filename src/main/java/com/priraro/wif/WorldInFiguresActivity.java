/*
 * Hosts every screen as a fragment in one of three containers: content (with a back stack), the
 * side menu, and the overlay. onCreate must run before anything else uses the app's services,
 * because it gives the application context and the shared ModelHelper to the static services,
 * Navigation and UserHelper. The fragment methods post their work to the UI thread and commit
 * allowing state loss, so background callbacks can call them. The toolbar's navigation button
 * opens or closes the menu while the hamburger flag is set, and otherwise pops the back stack. The
 * options menu passes share and favourite taps to whichever fragment is in the content slot.
 */
package com.priraro.wif;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.iap.IAPPurchase;
import com.priraro.wif.businesslayer.model.DataHelper;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.ConfirmFragment;
import com.priraro.wif.presentationlayer.controllers.other.LoadingFragment;
import com.priraro.wif.presentationlayer.controllers.other.MenuFragment;
import com.priraro.wif.presentationlayer.controllers.other.SearchFragment;
import com.priraro.wif.servicelayer.iap.IAPService;
import com.priraro.wif.servicelayer.reachability.ReachabilityService;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import java.util.Collections;

/**
 * The app's one activity: a toolbar over the content fragment, with a slot for the side menu and
 * one for an overlay (busy, message, confirm...) above it.
 */
public class WorldInFiguresActivity extends AppCompatActivity
{
    /**
     * Milliseconds between starting the menu's close animation and removing its fragment in
     * openMenu(false).
     */
    private static final long kMenuCloseDuration = 300;

    private ModelHelper m_modelHelper;
    private Toolbar m_toolbar;
    private Typeface m_boldFont;
    private Typeface m_mediumFont;
    /**
     * Both navigation flags feed updateNavigationIcon; when both are set, the hamburger wins both
     * in the icon and in the click handling.
     */
    private boolean m_hamburgerVisible = false;
    private boolean m_backButtonVisible = false;
    /**
     * Favourite item title waiting for onPrepareOptionsMenu to apply it; null keeps the title from
     * the inflated menu.
     */
    private String m_menuFavouriteTitle = null;
    /**
     * Set to false through allowUpdateCheck so that onRestart does not offer new data.
     */
    private boolean m_allowUpdateCheck = true;
    /**
     * Non-null from openMenu(true) until openMenu(false) starts closing it; the toolbar click
     * reads it to choose between opening and closing.
     */
    private MenuFragment m_menuFragment = null;
    /**
     * The overlay currently shown, kept so hideOverlay knows which fragment to remove.
     */
    private Fragment m_overlayFragment = null;

    public static void postTaskToMainThread( Runnable task )
    {
        // A new main-looper Handler is made on each call; the task is always queued, even when the
        // caller is already on the main thread, unlike runOnUiThread.
        new Handler( Looper.getMainLooper() ).post( task );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_worldinfigures );

        // These services get the application context, not the activity, and must have it before
        // their first use.
        WIFAnalytics.m_context = getApplicationContext();
        LocalStorage.m_context = getApplicationContext();
        ReachabilityService.m_context = getApplicationContext();

        // One ModelHelper per activity instance, shared with Navigation and UserHelper;
        // UserHelper.setModelHelper also loads the users from the database at this point.
        m_modelHelper = new ModelHelper( this );
        Navigation.setActivity( this );
        Navigation.setModelHelper( m_modelHelper );
        UserHelper.getInstance().setModelHelper( m_modelHelper );

        IAPService.m_activity = this;
        // IAPService keeps this activity, and the product lookup starts at once for the single
        // product id from IAPPurchase.
        IAPService.getInstance().enumerateProducts( Collections.singletonList( IAPPurchase.getIAPProductId() ), null );

        // Fonts are made once here and handed out through getBoldFont and getMediumFont.
        m_boldFont = Typeface.create( "sans-serif", Typeface.BOLD );
        m_mediumFont = Typeface.create( "sans-serif-medium", Typeface.NORMAL );

        m_toolbar = findViewById( R.id.activity_worldinfigures_toolbar );
        setSupportActionBar( m_toolbar );
        m_toolbar.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // With the hamburger shown, each tap toggles the menu: it opens when no menu
                // fragment is held and closes otherwise. Without it, the icon is the back arrow,
                // so the tap pops one back stack entry.
                if( m_hamburgerVisible )
                {
                    openMenu( m_menuFragment == null );
                }
                else
                {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } );

        // Only a fresh start adds the LoadingFragment; after recreation the fragment manager
        // restores the content fragment itself.
        if( savedInstanceState == null )
        {
            changeFragment( new LoadingFragment(), false, true );
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Back in the foreground, once data has loaded; on a start the splash loads new data itself
        if( m_allowUpdateCheck && Versions.getVersions( 0, m_modelHelper ) != null )
        {
            DataHelper.isNewDataAvailable( m_modelHelper, new DataHelper.IAvailable()
            {
                @Override
                public void callback( boolean available )
                {
                    if( available )
                    {
                        // The availability callback may arrive off the main thread, so the confirm
                        // is posted to it.
                        postTaskToMainThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ConfirmFragment.showConfirm( WorldInFiguresActivity.this );
                            }
                        } );
                    }
                }
            } );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Every activity result is handed to IAPService as received, with no filtering on the
        // request code.
        IAPService.getInstance().activityResult( requestCode, resultCode, data );
    }

    public ModelHelper getModelHelper()
    {
        return m_modelHelper;
    }

    public Typeface getBoldFont()
    {
        return m_boldFont;
    }

    public Typeface getMediumFont()
    {
        return m_mediumFont;
    }

    public void allowUpdateCheck( boolean allow )
    {
        m_allowUpdateCheck = allow;
    }

    // FRAGMENTS (from any thread)
    public void changeFragment( final BaseFragment fragment, final boolean addToBackStack, final boolean animate )
    {
        // runOnUiThread runs the transaction at once when already on the UI thread, and otherwise
        // queues it.
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if( animate )
                {
                    // The same fade is used for enter, exit, pop enter and pop exit, so going back
                    // also fades.
                    transaction.setCustomAnimations( android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out );
                }
                // replace removes whatever is in the content slot; with addToBackStack the
                // previous fragment returns when the entry is popped.
                transaction.replace( R.id.activity_worldinfigures_content, fragment );
                if( addToBackStack )
                {
                    transaction.addToBackStack( null );
                }
                // commitAllowingStateLoss lets this run after onSaveInstanceState, for example
                // when a background callback lands while the app is stopped; such a change may be
                // lost if the activity is restored.
                transaction.commitAllowingStateLoss();
            }
        } );
    }

    // Home makes its view again when it is popped back to; already there, it resets its content
    public void returnToTopOfStack()
    {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment content = fragmentManager.findFragmentById( R.id.activity_worldinfigures_content );
                // A count of 0 means home is already on top, so no pop will rebuild its view and
                // it is reset in place instead.
                if( fragmentManager.getBackStackEntryCount() == 0 && content instanceof BaseFragment )
                {
                    ( ( BaseFragment )content ).resetContent();
                }
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, back to the first
                // fragment added without the back stack.
                fragmentManager.popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
            }
        } );
    }

    // One overlay at a time, off the back stack: a new one takes the place of the one showing
    public void showOverlay( final BaseFragment fragment )
    {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                m_overlayFragment = fragment;
                // The overlay is not added to the back stack, so Back does not remove it; only
                // hideOverlay or another showOverlay does.
                getSupportFragmentManager().beginTransaction().replace( R.id.activity_worldinfigures_overlay, fragment ).commitAllowingStateLoss();
            }
        } );
    }

    public void hideOverlay()
    {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // With no overlay held, the call does nothing, so calling hideOverlay twice is
                // harmless.
                if( m_overlayFragment != null )
                {
                    getSupportFragmentManager().beginTransaction().remove( m_overlayFragment ).commitAllowingStateLoss();
                    m_overlayFragment = null;
                }
            }
        } );
    }

    // A new MenuFragment each time, as it reads the login state when it is made
    public void openMenu( boolean open )
    {
        // Unlike the fragment methods above, this commits directly without posting, so it must be
        // called on the UI thread, as the toolbar click does.
        if( open )
        {
            m_menuFragment = new MenuFragment();
            getSupportFragmentManager().beginTransaction().add( R.id.activity_worldinfigures_menu, m_menuFragment ).commitAllowingStateLoss();
        }
        else if( m_menuFragment != null )
        {
            // The field is cleared at once so that a tap during the animation opens a fresh menu
            // rather than closing again; the local copy is what the delayed removal uses.
            final MenuFragment menuFragment = m_menuFragment;
            m_menuFragment = null;
            menuFragment.playCloseAnim();
            // The fragment stays in the menu container for the length of the close animation and
            // is then removed.
            new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    getSupportFragmentManager().beginTransaction().remove( menuFragment ).commitAllowingStateLoss();
                }
            }, kMenuCloseDuration );
        }
    }

    // TOOLBAR
    public void setTitle( String title )
    {
        m_toolbar.setTitle( title );
    }

    public void setSubTitle( String subTitle )
    {
        m_toolbar.setSubtitle( subTitle );
    }

    public void showActionBar( boolean show )
    {
        // GONE gives the toolbar's space to the content below, not just hiding it.
        m_toolbar.setVisibility( show ? View.VISIBLE : View.GONE );
    }

    public void showHamburgerMenu( boolean show )
    {
        m_hamburgerVisible = show;
        updateNavigationIcon();
    }

    public void showBackButton( boolean show )
    {
        m_backButtonVisible = show;
        updateNavigationIcon();
    }

    private void updateNavigationIcon()
    {
        if( m_hamburgerVisible || m_backButtonVisible )
        {
            // DrawerArrowDrawable draws three lines at progress 0 and a back arrow at 1; a new
            // drawable is made for each change.
            DrawerArrowDrawable icon = new DrawerArrowDrawable( m_toolbar.getContext() );
            icon.setProgress( m_hamburgerVisible ? 0 : 1 );
            m_toolbar.setNavigationIcon( icon );
        }
        else
        {
            // With neither flag set, the navigation button shows no icon.
            m_toolbar.setNavigationIcon( null );
        }
    }

    // May come from any thread and before the menu exists: kept, and applied when it is prepared
    public void setMenuFavouriteTitle( String title )
    {
        m_menuFavouriteTitle = title;
        // The title is stored first; invalidateOptionsMenu must run on the main thread and makes
        // onPrepareOptionsMenu run again, which applies it.
        postTaskToMainThread( new Runnable()
        {
            @Override
            public void run()
            {
                invalidateOptionsMenu();
            }
        } );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_worldinfigures, menu );
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        if( m_menuFavouriteTitle != null )
        {
            // Relies on menu_worldinfigures holding an item with id action_favourite.
            menu.findItem( R.id.action_favourite ).setTitle( m_menuFavouriteTitle );
        }
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Looked up on every tap, so share and favourite always go to the fragment currently in
        // the content slot.
        Fragment content = getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_content );

        switch( item.getItemId() )
        {
            case R.id.action_search:
                Navigation.gotoFragment( this, new SearchFragment(), Navigation.kNavigationSearchControllerId, false );
                return true;
            case R.id.action_share:
                // If the content is not a BaseFragment, the tap is still consumed and nothing
                // happens.
                if( content instanceof BaseFragment )
                {
                    ( ( BaseFragment )content ).didTapShare();
                }
                return true;
            case R.id.action_favourite:
                if( content instanceof BaseFragment )
                {
                    ( ( BaseFragment )content ).didTapFavourite();
                }
                return true;
        }

        // Items not handled above fall back to the default handling.
        return super.onOptionsItemSelected( item );
    }
}
