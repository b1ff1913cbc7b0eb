/*
 * Shows one country's profile as an accordion list: an Overview group and the country's data
 * sections, with at most one open at a time, plus a pull-down panel for picking another country.
 * getListCount lays out the rows for the current m_openSection and records header, data and footer
 * positions in fields; getListView reads those fields to build each cell, and onItemClick changes
 * m_openSection and refreshes the list. setUpForSelectedCountry loads the country, its currency,
 * its sorted sections and three headline data points, and runs again whenever a new country is
 * picked. The picker list is built from the selected filter's countries, narrowed by the search
 * text in filterList.
 */
package com.priraro.wif.presentationlayer.controllers.country;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileCurrency;
import com.priraro.wif.datalayer.classes.CountryProfileFilter;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.classes.CountryProfileSection;
import com.priraro.wif.datalayer.classes.CountryProfileSectionData;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.presentationlayer.views.DigitalLabel;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;
import com.priraro.wif.servicelayer.ui.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One object serves as the row source and click handler for three lists (profile, country picker,
 * filter picker), so each callback switches on the list's view id.
 */
public class CountryHomeFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	/**
	 * Argument keys read in onCreateView: the country id and the index of the group to open first.
	 */
	public static final String kCountryHomeFragmentArgCountryId = "countryId";
	public static final String kCountryHomeFragmentArgOpenSection = "openSection";

	/**
	 * Read by isShareVisible and isFavouriteVisible; toggleMenu sets it false while the country
	 * picker panel is showing.
	 */
	private boolean m_menuAvailable = true;

	private int m_selectedCountryId;
	/**
	 * 0 means Overview is open, i of 1 or more means m_sortedSections.get(i - 1) is open, and -1
	 * means every group is collapsed.
	 */
	private int m_openSection = 0;
	private ListView m_listView = null;
	private GenericListAdapter m_listAdapter = null;
	private RelativeLayout m_countrySelectLayout = null;
	private ListView m_countryListView = null;
	private GenericListAdapter m_countryListAdapter = null;
	private ListView m_filterListView = null;
	private List<CountryProfileFilter> m_filters = null;
	private CountryProfileFilter m_selectedFilter = null;
	/**
	 * Picker rows in display order, narrowed by the search text; rebuilt by filterList and indexed
	 * directly by click position.
	 */
	private List<CountryProfileFilterCountry> m_filteredCountries = null;
	private AppCompatTextView m_countryNameTextView = null;
	private ImageView m_flagImageView = null;
	private AppCompatTextView m_filterNameTextView = null;
	private ImageView m_filterIconImageView = null;
	private ImageView m_filterOpenArrowImageView = null;
	private AppCompatEditText m_filterEditText = null;

	private CountryProfile m_country;
	private CountryProfileCurrency m_currency;
	private List<CountryProfileSection> m_sortedSections;
	private DataPoint m_gdpl;
	private DataPoint m_popn;
	private DataPoint m_ypcp;

	// Row positions of the section headers, the overview header first
	private int[] m_sectionHeaderRows;
	/**
	 * Position of the last row, which is disabled and shows the footer cell.
	 */
	private int m_footerRowIndex;
	/**
	 * Half-open range [m_dataStartRows, m_dataEndRows) of the open section's data rows; both are
	 * -1 when Overview is open or nothing is open, so no row falls in the range.
	 */
	private int m_dataStartRows;
	private int m_dataEndRows;

	/**
	 * Group whose rows should animate in on the next layout; set on a header click and reset to -1
	 * by the one-shot layout listener in onItemClick.
	 */
	private int m_animSection = -1;

	/**
	 * Reloads every per-country field from the model for m_selectedCountryId and updates the
	 * title, flag, favourite target and share text; callers refresh the list afterwards.
	 */
	private void setUpForSelectedCountry()
	{
		// Takes the first result of the id query and the first currency, so the country and at
		// least one currency are expected to exist.
		m_country = CountryProfile.get("id=?", new String[]{String.valueOf(m_selectedCountryId)}, null, ((WorldInFiguresActivity) getActivity()).getModelHelper()).get(0);
		m_currency = m_country.getCurrencies(((WorldInFiguresActivity) getActivity()).getModelHelper()).get(0);
		m_sortedSections = new ArrayList<>(m_country.getCountryProfileSections(((WorldInFiguresActivity) getActivity()).getModelHelper()));
		// Sorts the sections ascending by display order, which fixes header order and the meaning
		// of the section indexes in m_openSection.
		Collections.sort(m_sortedSections, new Comparator<CountryProfileSection>() {
			@Override
			public int compare(CountryProfileSection countryProfileSection1, CountryProfileSection countryProfileSection2) {
				return countryProfileSection1.getDisplayOrder() - countryProfileSection2.getDisplayOrder();
			}
		});

		// One slot per section plus slot 0 for the Overview header; getListCount fills it.
		m_sectionHeaderRows = new int[m_sortedSections.size() + 1];
		// Headline figures shown in overview rows 3 and 4, looked up by their data codes.
		m_gdpl = new DataPoint(m_country, "gdpl", ((WorldInFiguresActivity) getActivity()).getModelHelper());
		m_popn = new DataPoint(m_country, "popn", ((WorldInFiguresActivity) getActivity()).getModelHelper());
		m_ypcp = new DataPoint(m_country, "ypcp", ((WorldInFiguresActivity) getActivity()).getModelHelper());

		m_countryNameTextView.setText(m_country.getName());
		final String kFlagMipmapPrefix = "flag_";
		String flagMipmap = kFlagMipmapPrefix + m_country.getCode().toLowerCase(Locale.ROOT);
		// getIdentifier returns 0 when no mipmap named flag_ plus the lower-case country code
		// exists, and that case falls back to the unknown-flag image.
		int resId = getContext().getResources().getIdentifier(flagMipmap, "mipmap", getContext().getPackageName());
		m_flagImageView.setImageResource((resId == 0) ? R.mipmap.unknownflag : resId);

		setFavoriteTarget(2, String.valueOf(m_country.getId()), m_country.getCode());

		final String kShareMessageReplacementCountryName = "%%COUNTRY_NAME%%";
		HashMap<String, String> shareMessageReplacements = new HashMap<>();
		shareMessageReplacements.put(kShareMessageReplacementCountryName, m_country.getName());
		setShareMessageReplacements(shareMessageReplacements);

		WIFAnalytics.getInstance().addEvent("Country data", m_country.getName(), "Profile overview");
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_countryhome;
	}

	@Override
	protected boolean isShareVisible() {
		return m_menuAvailable;
	}

	@Override
	protected boolean isFavouriteVisible() {
		return m_menuAvailable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Bundle bundle = getArguments();
		// Fallback id used only when no arguments were passed; with arguments but no country key,
		// getInt yields 0.
		m_selectedCountryId = 192;
		if(bundle != null) {
			m_selectedCountryId = bundle.getInt(kCountryHomeFragmentArgCountryId);
			m_openSection = bundle.getInt(kCountryHomeFragmentArgOpenSection, 0);
		}

		// Filters come back in display order, and the one with id -1 is taken as the starting
		// filter.
		m_filters = CountryProfileFilter.get(null, null, "display_order ASC", ((WorldInFiguresActivity) getActivity()).getModelHelper());
		for (CountryProfileFilter filter : m_filters) {
			if (-1 == filter.getId()) {
				m_selectedFilter = filter;
				break;
			}
		}
		// Fills the picker with the starting filter's countries before any search text exists, in
		// the same order filterList uses.
		m_filteredCountries = new ArrayList<>(m_selectedFilter.getFilterCountries(((WorldInFiguresActivity) getActivity()).getModelHelper()));
		Collections.sort(m_filteredCountries, new Comparator<CountryProfileFilterCountry>() {
			@Override
			public int compare(CountryProfileFilterCountry countryProfileFilterCountry1, CountryProfileFilterCountry countryProfileFilterCountry2) {
				return countryProfileFilterCountry1.getDisplayOrder() - countryProfileFilterCountry2.getDisplayOrder();
			}
		});

		m_countrySelectLayout = view.findViewById(R.id.fragment_countryhome_countryselect_layout);
		// The picker panel and the filter list start hidden and are toggled by the two buttons in
		// onClick.
		m_countrySelectLayout.setVisibility(View.GONE);

		Button button = view.findViewById(R.id.fragment_countryhome_change_button);
		button.setOnClickListener(this);

		button = view.findViewById(R.id.fragment_countryhome_filter_button);
		button.setOnClickListener(this);

		m_filterListView = view.findViewById(R.id.fragment_countryhome_filterlist_listview);
		m_filterListView.setVisibility(View.GONE);

		m_listView = view.findViewById(R.id.fragment_countryhome_country_listview);
		m_listAdapter = ListViewService.createList(view, R.id.fragment_countryhome_country_listview, this);
		m_listAdapter.getListView().setOnItemClickListener(this);

		m_countryListView = view.findViewById(R.id.fragment_countryhome_countrylist_listview);
		m_countryListAdapter = ListViewService.createList(view, R.id.fragment_countryhome_countrylist_listview, this);
		m_countryListAdapter.getListView().setOnItemClickListener(this);

		// The filter list's adapter is not kept; its rows are refreshed when its visibility
		// changes rather than through a stored adapter.
		ListViewService.createList(view, R.id.fragment_countryhome_filterlist_listview, this).getListView().setOnItemClickListener(this);

		m_countryNameTextView = view.findViewById(R.id.fragment_countryhome_title_textview);
		m_flagImageView = view.findViewById(R.id.fragment_countryhome_flag_image);

		m_filterNameTextView = view.findViewById(R.id.fragment_countryhome_filterbar_textview);
		m_filterNameTextView.setText(m_selectedFilter.getName() + ":");
		m_filterIconImageView = view.findViewById(R.id.fragment_countryhome_filterbar_imageview);
		m_filterIconImageView.setImageResource(R.mipmap.white_filter_funnel);
		m_filterOpenArrowImageView = view.findViewById(R.id.fragment_countryhome_arrow_image);
		m_filterOpenArrowImageView.setImageResource(R.mipmap.whitearrowdown);
		m_filterEditText = view.findViewById(R.id.fragment_countryhome_searchbar_edittext);
		m_filterEditText.addTextChangedListener(this);

		setUpForSelectedCountry();

		m_listAdapter.notifyDataSetChanged();

		// Set up the sharing and favourite target after creating the view hierarchy
		setFavoriteTarget(2, String.valueOf(m_country.getId()), m_country.getCode());
		final String kShareMessageReplacementCountryName = "%%COUNTRY_NAME%%";
		HashMap<String, String> shareMessageReplacements = new HashMap<>();
		shareMessageReplacements.put(kShareMessageReplacementCountryName, m_country.getName());
		setShareMessageReplacements(shareMessageReplacements);

		return view;
	}

	@Override
	public int getListCount(int list) {

		int rowCount = 0;

		switch(list)
		{
			case R.id.fragment_countryhome_country_listview:
			{
				// Returns no rows if the adapter asks before setUpForSelectedCountry has loaded
				// the sections.
				if(m_sortedSections == null) {
					return 0;
				}

				// Keep track of rows which aren't selectable
				m_listAdapter.clearDisabledRows();

				// Loops through and adds the overview and sections to the selectable
				m_sectionHeaderRows[0] = rowCount++;
				// With Overview open, rows 1 to 4 carry the capital, currency/area, GDP/population
				// and GDP per person/median age cells, and all are disabled so only headers
				// respond to taps.
				if(0 == m_openSection) {
					m_listAdapter.addDisabledRow(rowCount++);		// Capital
					m_listAdapter.addDisabledRow(rowCount++);		// Currency
					m_listAdapter.addDisabledRow(rowCount++);
					m_listAdapter.addDisabledRow(rowCount++);
				}
				// Reset on every count so a previously open section's range cannot be left behind
				// when Overview is open or nothing is open.
				m_dataStartRows = -1;
				m_dataEndRows = -1;
				// Example with three sections and m_openSection 2 whose section has four data
				// items: Overview header 0, section headers 1 and 2, data rows 3 to 6 (start 3,
				// end 7), third header 7, footer 8, count 9; with Overview open instead, headers
				// sit at 0, 5, 6 and 7, the footer at 8, and the count is again 9.
				for(int i = 0; i < m_sortedSections.size(); i++) {
					m_sectionHeaderRows[i + 1] = rowCount++;
					if ((i + 1) == m_openSection)
					{
						m_dataStartRows = rowCount;
						rowCount += m_sortedSections.get(i).getSectionData(((WorldInFiguresActivity) getActivity()).getModelHelper()).size();
						m_dataEndRows = rowCount;
						for(int j = m_dataStartRows; j < m_dataEndRows; j++)
						{
							m_listAdapter.addDisabledRow(j);
						}
					}
				}
				// The footer always takes the final row and is disabled.
				m_footerRowIndex = rowCount;
				m_listAdapter.addDisabledRow(rowCount);
				++rowCount;
			}
			break;

			case R.id.fragment_countryhome_countrylist_listview:
				rowCount = m_filteredCountries.size();
				break;

			case R.id.fragment_countryhome_filterlist_listview:
				rowCount = m_filters.size();
				break;

			default:
				return 0;
		}

		return rowCount;
	}

	/**
	 * Treats both null and the literal text "null" as no unit, so labels never display the word.
	 */
	private static String unitOrEmpty(String unit) {
		return (unit != null && unit.compareTo("null") != 0) ? unit : "";
	}

	@Override
	public View getListView(int list, int row) {

		View cell = null;
		switch (list)
		{
			case R.id.fragment_countryhome_country_listview:
			{
				// These positions come from the last getListCount call, so the two must agree on
				// m_openSection.
				if(row >= m_dataStartRows && row < m_dataEndRows)
				{
					int sectionRow = row - m_dataStartRows;
					// Re-fetches and re-sorts the open section's data for each cell so sectionRow
					// indexes the same display order used when the rows were counted.
					List<CountryProfileSectionData> sortedSectionData = new ArrayList<>(m_sortedSections.get(m_openSection - 1).getSectionData(((WorldInFiguresActivity) getActivity()).getModelHelper()));
					Collections.sort(sortedSectionData, new Comparator<CountryProfileSectionData>() {
						@Override
						public int compare(CountryProfileSectionData countryProfileSectionData1, CountryProfileSectionData countryProfileSectionData2) {
							return countryProfileSectionData1.getDisplayOrder() - countryProfileSectionData2.getDisplayOrder();
						}
					});
					DataPoint dataPoint = new DataPoint(m_country, sortedSectionData.get(sectionRow).getCode(), ((WorldInFiguresActivity) getActivity()).getModelHelper());
					cell = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_data);

					// Sets the title
					AppCompatTextView textView = cell.findViewById(R.id.listitem_countryprofile_data_title_textview);
					textView.setText(dataPoint.getTitle());

					// Sets the value and description
					textView = cell.findViewById(R.id.listitem_countryprofile_data_year_textview);
					// Starts with no year and a "..." value; the real year and value replace them
					// only when the section data has a year.
					textView.setText("");
					textView = cell.findViewById(R.id.listitem_countryprofile_data_value_textview);
					textView.setText("...");
					if (null != sortedSectionData.get(sectionRow).getYear()){
						textView = cell.findViewById(R.id.listitem_countryprofile_data_year_textview);
						textView.setText("(" + sortedSectionData.get(sectionRow).getYear() + ")");
						textView = cell.findViewById(R.id.listitem_countryprofile_data_value_textview);
						// The value text is the estimate marker, currency and rationalised figure
						// joined with no separators.
						textView.setText(dataPoint.getEstimated() + dataPoint.getDisplayCurrency() + dataPoint.getDisplayRationalised());
					}

					// Only the group that was just opened animates; rows fade in 50 ms apart, so
					// the fourth data row (sectionRow 3) starts after 150 ms.
					if(m_openSection == m_animSection) {
						Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_movedownfadein);
						myFadeInAnimation.setStartOffset(sectionRow * 50);
						((ViewGroup) cell).getChildAt(0).startAnimation(myFadeInAnimation);
					}
				}
				else if(row == m_footerRowIndex)
				{
					cell = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_footer);
				}
				else if(row > 0 && row < 5 && 0 == m_openSection)
				{
					// Rows 1 to 4 are overview cells only while Overview is open; otherwise these
					// positions belong to headers and are handled in the last branch.
					switch(row)
					{
						case 1:
							cell = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_countryprofile_capital, m_country.getCapital());
							break;
						case 2:
							cell = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_overview);
							AppCompatTextView textView = cell.findViewById(R.id.listitem_countryprofile_overview_left_title);
							textView.setText("Currency");
							ImageView imageView = cell.findViewById(R.id.listitem_countryprofile_overview_left_icon);
							imageView.setImageResource(R.mipmap.countrycoin);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_left_subtitle);
							textView.setText(m_currency.getName());
							DigitalLabel digitalLabel = cell.findViewById(R.id.listitem_countryprofile_overview_left_digitallabel);
							digitalLabel.setValue(m_currency.getCode());
							digitalLabel.setUnits("");
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_right_title);
							textView.setText("Area (000s)");
							imageView = cell.findViewById(R.id.listitem_countryprofile_overview_right_icon);
							imageView.setImageResource(R.mipmap.countryworld);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_right_subtitle);
							textView.setText("");
							digitalLabel = cell.findViewById(R.id.listitem_countryprofile_overview_right_digitallabel);
							// Area is divided by 1000 to match the "Area (000s)" title before
							// commas are inserted.
							digitalLabel.setValue(DataPoint.numberWithCommas(String.valueOf(m_country.getArea()/1000)));
							digitalLabel.setUnits("sq km");
							break;
						case 3:
							cell = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_overview);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_left_title);
							textView.setText("GDP (" + m_gdpl.getYear() + ")");
							imageView = cell.findViewById(R.id.listitem_countryprofile_overview_left_icon);
							imageView.setImageResource(R.mipmap.countryflag);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_left_subtitle);
							textView.setText("");
							digitalLabel = cell.findViewById(R.id.listitem_countryprofile_overview_left_digitallabel);
							digitalLabel.setValue(DataPoint.numberWithCommas(m_gdpl.getDisplayFormattedValue()));
							digitalLabel.setUnits(unitOrEmpty(m_gdpl.getDisplayCurrency()) + unitOrEmpty(m_gdpl.getDisplayFormatSuffix()));
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_right_title);
							textView.setText("Population (" + m_popn.getYear() + ")");
							imageView = cell.findViewById(R.id.listitem_countryprofile_overview_right_icon);
							imageView.setImageResource(R.mipmap.countryglobe);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_right_subtitle);
							textView.setText("");
							digitalLabel = cell.findViewById(R.id.listitem_countryprofile_overview_right_digitallabel);
							digitalLabel.setValue(DataPoint.numberWithCommas(m_popn.getDisplayFormattedValue()));
							digitalLabel.setUnits(m_popn.getDisplayFormatSuffix());
							break;
						case 4:
							cell = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_overview);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_left_title);
							textView.setText("GDP per person (" + m_ypcp.getYear() + ")");
							imageView = cell.findViewById(R.id.listitem_countryprofile_overview_left_icon);
							imageView.setImageResource(R.mipmap.countrycrate);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_left_subtitle);
							textView.setText("");
							digitalLabel = cell.findViewById(R.id.listitem_countryprofile_overview_left_digitallabel);
							digitalLabel.setValue(DataPoint.numberWithCommas(m_ypcp.getDisplayFormattedValue()));
							// The per-person unit appends "ppp" after the currency and suffix,
							// each blank if missing.
							digitalLabel.setUnits(unitOrEmpty(m_ypcp.getDisplayCurrency()) + unitOrEmpty(m_ypcp.getDisplayFormatSuffix()) + "ppp");
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_right_title);
							textView.setText("Median age (" + m_country.getMedianAgeYear() + ")");
							imageView = cell.findViewById(R.id.listitem_countryprofile_overview_right_icon);
							imageView.setImageResource(R.mipmap.countryfam);
							textView = cell.findViewById(R.id.listitem_countryprofile_overview_right_subtitle);
							textView.setText("");
							digitalLabel = cell.findViewById(R.id.listitem_countryprofile_overview_right_digitallabel);
							digitalLabel.setValue(String.valueOf(m_country.getMedianAge()));
							digitalLabel.setUnits("yrs");
							break;
					}
					
					// Overview rows stagger from row 1, so row 1 starts at once and row 4 after
					// 150 ms.
					if(m_animSection == 0) {
						Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_movedownfadein);
						myFadeInAnimation.setStartOffset((row - 1) * 50);
						((ViewGroup) cell).getChildAt(0).startAnimation(myFadeInAnimation);
					}
				}
				else
				{
					// Any other row is looked up in the header table; slot 0 is titled Overview
					// and the rest use section names, with a minus icon on the open group and plus
					// on the others.
					for(int i = 0; i < m_sectionHeaderRows.length; i++) {
						if(row == m_sectionHeaderRows[i])
						{
							cell = ListViewService.createCellWithTitleAndImage(getContext(), R.layout.listitem_countryprofile_header, (0 == i) ? "Overview" : m_sortedSections.get(i-1).getName(), (m_openSection == i) ? R.mipmap.white_minus : R.mipmap.white_plus);
							break;
						}
					}
				}
			}
			break;

			case R.id.fragment_countryhome_countrylist_listview:
				cell = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_countryprofile_select, m_filteredCountries.get(row).getName());
				final String kFlagMipmapPrefix = "flag_";
				String flagMipmap = kFlagMipmapPrefix + m_filteredCountries.get(row).getCode().toLowerCase(Locale.ROOT);
				int resId = getContext().getResources().getIdentifier(flagMipmap, "mipmap", getContext().getPackageName());
				ListViewService.setMainImageOrDefault(cell, resId, R.mipmap.unknownflag);
				break;

			case R.id.fragment_countryhome_filterlist_listview:
				cell = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_countryprofile_select_filter, m_filters.get(row).getName());
				break;

			default:
				break;
		}
		return cell;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicks from all three lists arrive here and are told apart by the list view id.
		switch (adapterView.getId())
		{
			case R.id.fragment_countryhome_country_listview:{
				// Determine if we've selected a top level item
				for (int i = 0; i < m_sectionHeaderRows.length; i++) {
					if(position == m_sectionHeaderRows[i]) {
						// Tapping the open header collapses all groups; tapping a section header
						// without a subscription shows the paywall and leaves m_openSection
						// unchanged; any other header opens, starts its animation and logs an
						// analytics event.
						if(i == m_openSection) {
							m_openSection = -1;
						} else if (0 < i && !UserHelper.getInstance().isUserSubscribed()) {
							UserGateFragment.showPaywall((WorldInFiguresActivity) getActivity(), UserHelper.getInstance().isUserLoggedIn() ? UserGateFragment.PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT : UserGateFragment.PW_PAGE_GUEST_USER_ACCESS_PREMIUM_CONTENT);
						}
						else {
							m_openSection = i;
							m_animSection = i;
							WIFAnalytics.getInstance().addEvent("Country data", m_country.getName(), ((0 == m_openSection) ? "Overview" : m_sortedSections.get(m_openSection-1).getName()));
						}
						break;
					}
				}
				// Refreshing makes getListCount lay out rows again for the new m_openSection
				// before getListView runs.
				m_listAdapter.notifyDataSetChanged();
				// The listener removes itself on the first layout after the refresh, so scrolling
				// and the animation reset happen once per click.
				m_listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
						if(null != CountryHomeFragment.this) {
							CountryHomeFragment.this.m_listView.removeOnLayoutChangeListener(this);
							// With only one group open and all groups above it collapsed, the
							// header of group i sits at row i, so scrolling to m_openSection
							// brings that header to the top.
							CountryHomeFragment.this.m_listView.smoothScrollToPositionFromTop(m_openSection, 0);
							CountryHomeFragment.this.m_animSection = -1;
						}
					}
				});
			}
			break;

			case R.id.fragment_countryhome_countrylist_listview:
			{
				UIUtils.closeKeyboard(getActivity(), view);
				// Position indexes m_filteredCountries directly, so it must match the list the
				// picker is currently showing.
				m_selectedCountryId = m_filteredCountries.get(position).getCountryId();
				m_countrySelectLayout.setVisibility(View.GONE);
				m_filterOpenArrowImageView.setImageResource(R.mipmap.whitearrowdown);
				// A new country always opens on Overview, scrolled to the top.
				m_openSection = 0;
				m_listView.smoothScrollToPosition(m_openSection);
				setUpForSelectedCountry();
				m_listAdapter.notifyDataSetChanged();
				// The panel was hidden just above, so this makes the share and favourite items
				// available again.
				toggleMenu();
			}
			break;

			case R.id.fragment_countryhome_filterlist_listview:
				UIUtils.closeKeyboard(getActivity(), view);
				// Applies the chosen filter and keeps the current search text, so picking a filter
				// and searching combine.
				m_selectedFilter = m_filters.get(position);
				m_filterNameTextView.setText(m_selectedFilter.getName() + ":");

				filterList(m_filterEditText.getText().toString());
				m_countryListView.smoothScrollToPosition(0);
				m_countryListAdapter.notifyDataSetChanged();
				m_filterIconImageView.setImageResource(R.mipmap.white_filter_funnel);
				m_filterListView.setVisibility(View.GONE);

				break;

			default:
				break;
		}

	}

	@Override
	protected String getTitle() {
		return "Country profile";
	}

	@Override
	protected boolean isHamburgerVisible()
	{
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_countryhome_change_button:
				// Each tap on the change button shows or hides the picker panel, with the arrow
				// pointing up while it is open.
				m_countrySelectLayout.setVisibility(m_countrySelectLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				m_filterOpenArrowImageView.setImageResource(m_countrySelectLayout.getVisibility() == View.VISIBLE ? R.mipmap.whitearrowup : R.mipmap.whitearrowdown);
				m_filterListView.setVisibility(View.GONE);
				m_filterIconImageView.setImageResource(R.mipmap.white_filter_funnel);
				// Updates menu availability to match the panel's new visibility.
				toggleMenu();
				break;
			case R.id.fragment_countryhome_filter_button:
				UIUtils.closeKeyboard(getActivity(), v);
				// Opening or closing the filter list clears the search; setting the text to empty
				// also fires afterTextChanged, which calls filterList again with the empty string.
				filterList("");
				m_filterEditText.setText("");
				m_filterListView.setVisibility(m_filterListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				// The filter icon turns into a cross while the filter list is showing.
				m_filterIconImageView.setImageResource(View.GONE != m_filterListView.getVisibility() ? R.mipmap.white_cross : R.mipmap.white_filter_funnel);
				break;
		}
	}

	private void toggleMenu()
	{
		// Share and favourite are hidden while the picker panel is visible; invalidateOptionsMenu
		// asks the activity to rebuild the menu so the change takes effect.
		m_menuAvailable = m_countrySelectLayout.getVisibility() != View.VISIBLE;
		getActivity().invalidateOptionsMenu();
	}

	private void filterList(String search)
	{
		// Rebuilds the list from the selected filter's full country set on every call rather than
		// narrowing the previous result.
		m_filteredCountries = new ArrayList<>();
		List<CountryProfileFilterCountry> filteredCountries = new ArrayList<>(m_selectedFilter.getFilterCountries(((WorldInFiguresActivity) getActivity()).getModelHelper()));
		Collections.sort(filteredCountries, new Comparator<CountryProfileFilterCountry>() {
			@Override
			public int compare(CountryProfileFilterCountry countryProfileFilterCountry1, CountryProfileFilterCountry countryProfileFilterCountry2) {
				return countryProfileFilterCountry1.getDisplayOrder() - countryProfileFilterCountry2.getDisplayOrder();
			}
		});
		for (CountryProfileFilterCountry filterCountry : filteredCountries) {
			// Null or empty search keeps every country; otherwise a country stays if its
			// lower-cased name contains the lower-cased search, so "an" keeps any name with that
			// pair anywhere in it.
			if (search != null && search.length() >= 1 && !filterCountry.getName().toLowerCase().contains(search.toLowerCase())) {
				continue;
			}
			m_filteredCountries.add(filterCountry);
		}
		m_countryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Each edit to the search box refilters the picker against the whole text typed so far.
		filterList(editable.toString());
	}
}
