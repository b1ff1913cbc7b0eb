/*
 * Connects one ListView to an IListAdapterInterface. It passes the list's own view id on every
 * count and row request, so one interface can serve several lists and tell them apart by id. A row
 * is just its position, used as both item and id. A set of disabled positions answers isEnabled
 * and areAllItemsEnabled.
 */
package com.priraro.wif.servicelayer.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapter of one ListView that asks its IListAdapterInterface for the rows; disabled rows can't
 * be clicked.
 */
public class GenericListAdapter extends BaseAdapter
{
	private final ListView					m_listView;
	private final IListAdapterInterface		m_listInterface;
	/**
	 * A position added twice is kept once. Positions past the row count stay in the set until
	 * clearDisabledRows.
	 */
	private final Set<Integer>				m_disabledRows = new HashSet<Integer>();

	public GenericListAdapter(ListView listView, IListAdapterInterface listInterface)
	{
		m_listView = listView;
		m_listInterface = listInterface;
	}

	public ListView getListView()
	{
		return m_listView;
	}

	public void addDisabledRow(int row)
	{
		m_disabledRows.add(row);
	}

	public void clearDisabledRows()
	{
		m_disabledRows.clear();
	}

	@Override
	public int getCount()
	{
		return m_listInterface.getListCount(m_listView.getId());
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never passed on, so whatever view the interface returns is used as is and
		// no view is recycled here.
		return m_listInterface.getListView(m_listView.getId(), position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return m_disabledRows.isEmpty();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return !m_disabledRows.contains(position);
	}
}
