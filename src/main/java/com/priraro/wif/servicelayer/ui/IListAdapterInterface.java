package com.priraro.wif.servicelayer.ui;

import android.view.View;

/**
 * Supplies the rows of a list; listId is the R.id of the ListView asking.
 */
public interface IListAdapterInterface
{
	public int getListCount(int listId);
	/**
	 * row runs from 0 to getListCount(listId) - 1. It is called for each row with no view to
	 * reuse.
	 */
	public View getListView(int listId, int row);
}
