/*
 * Builds a slide-in navigation menu from a list of item maps, choosing entries by login and
 * subscription state when the fragment is constructed, and supplies them to a list view through
 * the IListAdapterInterface callbacks. Creating the view starts a timer that slides the list in
 * from the left while fading in a translucent black backdrop, and playCloseAnim runs the reverse.
 * Tapping an item either creates its controller class by reflection and navigates to it, or runs a
 * named action. Dragging the list left past half its width asks the activity to close the menu; a
 * shorter drag springs back. The open, close and spring-back animations share m_timer, m_alpha and
 * m_menuX, and each one cancels the running timer before starting its own.
 */
package com.priraro.wif.presentationlayer.controllers.other;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MenuFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * One timer shared by all three animations; starting a new animation cancels and replaces it
     * so two tasks never step the same fields at once.
     */
    private Timer m_timer = null;
    /**
     * Animation progress from 0 to 128, used both as the backdrop's alpha byte and, divided by
     * 128, as the fraction of the list's width that is on screen.
     */
    private int m_alpha = 0;

    private RelativeLayout m_background = null;
    private ListView m_listView = null;

    /**
     * Raw screen coordinates of the touch-down, the origin for drag distance and horizontal
     * offset.
     */
    private float m_startX = 0;
    private float m_startY = 0;
    /**
     * The list's x offset when a drag ended; the close animation slides left from here and the
     * spring-back raises it to 0.
     */
    private float m_menuX = 0;

    /**
     * Each map holds "title" and "cellType" ("black" or "white"), a hex "colour" for white cells,
     * and either "controller" plus "navName" (optionally "subscriberOnly") or an "action" string.
     */
    private final ArrayList<HashMap<String, Object>> m_menuItems = new ArrayList<>();

    /**
     * The item list is built once, so entries reflect the login and subscription state at
     * construction time, not later changes.
     */
    public MenuFragment() {
        super();

        HashMap<String, Object> item = null;

        item = new HashMap<>();
        item.put("title", "Home");
        item.put("cellType", "black");
        item.put("action", "home");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Factquest");
        item.put("cellType", "white");
        item.put("colour", "#f9ce1d");
        item.put("controller", "com.priraro.wif.presentationlayer.controllers.trivia.TriviaHomeFragment");
        item.put("navName", "trivia/home");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Rankings");
        item.put("cellType", "white");
        item.put("colour", "#f6501c");
        item.put("controller", "com.priraro.wif.presentationlayer.controllers.rankings.RankingsGroupFragment");
        item.put("navName", "rankings/groups");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Country profiles");
        item.put("cellType", "white");
        item.put("colour", "#009788");
        item.put("controller", "com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment");
        item.put("navName", "country/home");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Comparison tool");
        item.put("cellType", "white");
        item.put("colour", "#865697");
        item.put("controller", "com.priraro.wif.presentationlayer.controllers.comparison.ComparisonBuilderFragment");
        item.put("navName", "comparison/builder");
        item.put("subscriberOnly", true);
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Highlights");
        item.put("cellType", "white");
        item.put("colour", "#00acc2");
        item.put("controller", "com.priraro.wif.presentationlayer.controllers.highlights.HighlightsListFragment");
        item.put("navName", "highlights/list");
        m_menuItems.add(item);

        // The upgrade entry appears only for users who are logged in but not subscribed.
        if (UserHelper.getInstance().isUserLoggedIn() && !UserHelper.getInstance().isUserSubscribed()) {
            item = new HashMap<>();
            item.put("title", "Upgrade to Premium");
            item.put("cellType", "black");
            item.put("action", "upgradeToPremium");
            m_menuItems.add(item);
        }

        item = new HashMap<>();
        item.put("title", "References");
        item.put("cellType", "black");
        item.put("controller", "com.priraro.wif.presentationlayer.controllers.references.ReferencesMenuFragment");
        item.put("navName", "references/menu");
        m_menuItems.add(item);

        // Logged-in users get Favourites, Settings and Log out; everyone else gets a single Log in
        // entry.
        if (UserHelper.getInstance().isUserLoggedIn()) {
            item = new HashMap<>();
            item.put("title", "Favourites");
            item.put("cellType", "black");
            item.put("controller", "com.priraro.wif.presentationlayer.controllers.user.UserFavouritesFragment");
            item.put("navName", "user/favourites");
            m_menuItems.add(item);

            item = new HashMap<>();
            item.put("title", "Settings");
            item.put("cellType", "black");
            item.put("controller", "com.priraro.wif.presentationlayer.controllers.user.UserSettingsFragment");
            item.put("navName", "user/settings");
            m_menuItems.add(item);

            item = new HashMap<>();
            item.put("title", "Log out");
            item.put("cellType", "black");
            item.put("action", "logout");
            m_menuItems.add(item);
        } else {
            item = new HashMap<>();
            item.put("title", "Log in");
            item.put("cellType", "black");
            item.put("controller", "com.priraro.wif.presentationlayer.controllers.user.UserLoginFragment");
            item.put("navName", "user/login");
            m_menuItems.add(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, false);

        m_listView = v.findViewById(R.id.fragment_menu_listview);
        m_listView.setOnTouchListener(this);

        // The list on the same view id is filled from this fragment's getListCount and
        // getListView, and item taps come back to onItemClick.
        ListViewService.createList(v, R.id.fragment_menu_listview, this).getListView().setOnItemClickListener(this);
        v.findViewById(R.id.fragment_menu_background_button).setOnClickListener(this);
        m_background = v.findViewById(R.id.fragment_menu_layout);

        // Stops any earlier animation so it cannot keep changing m_alpha alongside this one.
        if (m_timer != null) {
            m_timer.cancel();
        }

        m_timer = new Timer();
        // Fires every 16 ms after a 16 ms delay; each tick posts its work to the main thread
        // because view properties must be changed there.
        m_timer.schedule(new TimerTask() {
        	@Override
        	public void run() {
        		if (MenuFragment.this != null) {
        			WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
						@Override
						public void run() {
				        	// At 8 per tick the open animation needs 16 ticks to go from 0 to 128,
				        	// roughly 256 ms.
				        	m_alpha += 8;

				        	if (m_alpha >= 128) {
				        		m_alpha = 128;

				        		if (m_timer != null) {
				            		m_timer.cancel();
				            		m_timer = null;
				            	}
				        	}

				        	int width = m_listView.getWidth();

				        	// x = -width * (1 - m_alpha/128): with width 600 and m_alpha 64 the
				        	// list sits at -300, and at 128 it reaches 0, fully on screen.
				        	m_listView.setX(-width + width * (m_alpha / 128.0f));
				        	m_listView.setVisibility(View.VISIBLE);
				        	// Shifting into the top byte leaves RGB at zero, so 128 << 24 =
				        	// 0x80000000 is half-opaque black.
				        	m_background.setBackgroundColor(m_alpha << 24);
						}
        			});
        		}
        	}
        }, 16, 16);

        return v;
    }

    /**
     * Steps m_alpha down from its current value, so a close started during the open animation
     * continues from the same point instead of jumping.
     */
    public void playCloseAnim() {
        if (m_timer != null) {
            m_timer.cancel();
        }

        m_timer = new Timer();
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MenuFragment.this != null) {
                    WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            m_alpha -= 8;

                            if (m_alpha <= 0) {
                                m_alpha = 0;

                                if (m_timer != null) {
                                    m_timer.cancel();
                                    m_timer = null;
                                }
                            }

                            int width = m_listView.getWidth();

                            // Slides from the dragged offset: with m_menuX -400, width 600 and
                            // m_alpha 64, x = -400 - 300 = -700; when m_alpha reaches 0 the list
                            // is a full width left of m_menuX.
                            m_listView.setX(m_menuX - (width * (1.0f - m_alpha / 128.0f)));
                            m_background.setBackgroundColor(m_alpha << 24);
                        }
                    });
                }
            }
        }, 16, 16);
    }

    @Override
    public int getListCount(int listId) {
        // There is only one list, so listId is not consulted.
        return m_menuItems.size();
    }

    @Override
    public View getListView(int listId, int index) {
        HashMap<String, Object> item = m_menuItems.get(index);

        // Black cells show only the title; any other cell type takes the white layout and must
        // carry a "colour" string for Color.parseColor.
        if (((String)item.get("cellType")).compareTo("black") == 0) {
            return ListViewService.createCellWithTitle(getContext(), R.layout.listitem_menu_black, (String)item.get("title"));
        }

        return ListViewService.createCellWithTitleAndColour(getContext(), R.layout.listitem_menu_white, (String)item.get("title"), Color.parseColor((String)item.get("colour")));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
    	// The click position indexes m_menuItems directly, matching the order used by getListView.
    	HashMap<String, Object> item = m_menuItems.get(i);

    	// Controller entries close the menu and return to the top of the stack before the new
    	// screen is pushed.
    	if (item.containsKey("controller")) {
            String controllerClassName = (String)item.get("controller");

            ((WorldInFiguresActivity)getActivity()).openMenu(false);
            ((WorldInFiguresActivity)getActivity()).returnToTopOfStack();

            try {
                // The class needs a public no-argument constructor and must be a BaseFragment; any
                // exception here is caught and ignored, leaving the menu closed and the stack
                // reset with no new screen.
                Class<?> clazz = Class.forName(controllerClassName);
                Object controllerObject = clazz.getConstructor().newInstance();
                // A missing "subscriberOnly" key counts as false; only the comparison tool entry
                // sets it.
                boolean isSubscriberOnly = (item.get("subscriberOnly") == null ? false : (boolean)item.get("subscriberOnly"));

                Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), (BaseFragment)controllerObject, (String)item.get("navName"), isSubscriberOnly);
            } catch (Exception dummy) {
            }
        } else if (item.containsKey("action")) {
            String action = (String)item.get("action");

            // Action strings match those set in the constructor; an unrecognised action does
            // nothing.
            switch (action) {
                case "home":
                    ((WorldInFiguresActivity)getActivity()).openMenu(false);
                    ((WorldInFiguresActivity)getActivity()).returnToTopOfStack();
                    break;

                case "logout":
                    UserHelper.getInstance().logout();

                    ((WorldInFiguresActivity) getActivity()).openMenu(false);
                    ((WorldInFiguresActivity) getActivity()).returnToTopOfStack();
                    break;

                case "upgradeToPremium":
                    ((WorldInFiguresActivity)getActivity()).openMenu(false);
                    // Unlike the other actions, the upgrade entry does not reset the stack, so the
                    // paywall opens over the current screen.
                    UserGateFragment.showPaywall((WorldInFiguresActivity)getActivity(), UserGateFragment.PW_PAGE_BASIC_USER_SOFT_PROMPT);
                    break;
            }
    	}
    }

    @Override
    public void onClick(View v) {
        // A tap on the backdrop button around the list closes the menu.
        if (v.getId() == R.id.fragment_menu_background_button) {
            ((WorldInFiguresActivity)getActivity()).openMenu(false);
        }
    }

    private boolean cancelMenuAction(float x, float y) {
    	// Reports a drag once the finger has moved more than 10 px from the touch-down point; e.g.
    	// a move of (6, 8) is exactly 10 and still counts as a tap.
    	if (Math.sqrt((double)(x - m_startX) * (x - m_startX) + (double)(y - m_startY) * (y - m_startY)) > 10.0) {
    		m_listView.clearFocus();

    		return true;
    	}

    	return false;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	if (v.getId() != R.id.fragment_menu_listview) {
    		return false;
    	}

    	// Drag handling runs only while the list's alpha is exactly 1.
    	if (1.0 != v.getAlpha()) {
    		return false;
    	}

    	boolean result = false;

    	switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN: {
    			// Raw coordinates are in screen space, so moving the list under the finger does
    			// not shift the reference point.
    			m_startX = event.getRawX();
    			m_startY = event.getRawY();

    			break;
    		}

    		case MotionEvent.ACTION_CANCEL:
    		case MotionEvent.ACTION_UP: {
				float x = event.getRawX();
				float y = event.getRawY();

				if (cancelMenuAction(x, y)) {
					// Math.min keeps the offset at or below 0, so the list can be dragged left but
					// never right of its open position.
					m_listView.setX(Math.min(x - m_startX, 0));

					// With width 600, releasing at x -350 (past -300) closes the menu, while
					// releasing at -200 springs back.
					if (m_listView.getX() < -(m_listView.getWidth() / 2.0)) {
						// Saved so the close animation continues from where the finger left the
						// list.
						m_menuX = m_listView.getX();

						((WorldInFiguresActivity)getActivity()).openMenu(false);
					} else {
						m_menuX = m_listView.getX();

						if (m_timer != null) {
				            m_timer.cancel();
				        }

						m_timer = new Timer();
				        m_timer.schedule(new TimerTask() {
				        	@Override
				        	public void run() {
				        		if (MenuFragment.this != null) {
				        			WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
										@Override
										public void run() {
											// Springs back 16 px per 16 ms tick; from -200 it
											// takes 13 ticks, the last clamped to 0.
											m_menuX += 16.0f;

								        	if (m_menuX >= 0.0f) {
								        		m_menuX = 0.0f;

								        		if (m_timer != null) {
								            		m_timer.cancel();
								            		m_timer = null;
								            	}
								        	}

								        	m_listView.setX(m_menuX);
										}
				        			});
				        		}
				        	}
				        }, 16, 16);
					}

					// Returning true only after a drag consumes the release, so the list does not
					// also treat it as an item tap; ACTION_DOWN returns false so the list still
					// receives the start of normal taps and scrolls.
					result = true;
				}

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float x = event.getRawX();
				float y = event.getRawY();

				if (cancelMenuAction(x, y)) {
					// While moving past the threshold, the list follows the finger's horizontal
					// offset.
					m_listView.setX(Math.min(x - m_startX, 0));
				}

				break;
			}
		}

    	return result;
    }

	@Override
	protected int getLayout() {
		return R.layout.fragment_menu;
	}
}
