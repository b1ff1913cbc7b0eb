/*
 * Creates lists backed by GenericListAdapter and inflates row cells, then fills the parts that
 * have the shared ids. The createCellWith methods build on each other: each one inflates through
 * createCell, sets the title through setTitle, then fills one more part. The layout passed in must
 * therefore contain every id the chosen method looks up. Otherwise findViewById returns null and
 * the cast or call throws.
 */
package com.priraro.wif.servicelayer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priraro.wif.R;

/**
 * Builds lists and their cells. A cell layout names its parts with the shared ids
 * listitem_title_text, listitem_subtitle_text, listitem_third_text, listitem_main_image,
 * listitem_main_view and listitem_main_edittext.
 */
public class ListViewService
{
	public static GenericListAdapter createList(View root, int listViewId, IListAdapterInterface listInterface)
	{
		ListView listView = root.findViewById(listViewId);
		GenericListAdapter adapter = new GenericListAdapter(listView, listInterface);
		// From here on the ListView asks the interface for its row count and its rows, each time
		// passing the list's id.
		listView.setAdapter(adapter);
		return adapter;
	}

	/**
	 * The context is the activity, which the custom views of the cells take from it.
	 */
	public static View createCell(Context context, int layout)
	{
		// With a null parent and attachToRoot false, the view comes back detached, and the layout
		// parameters of its root are not resolved against any parent; the ListView adds it when it
		// is used as a row.
		return LayoutInflater.from(context).inflate(layout, null, false);
	}

	public static View createCellWithTitle(Context context, int layout, String title)
	{
		View cell = createCell(context, layout);
		setTitle(cell, title);
		return cell;
	}

	public static View createCellWithTitleAndSubtitle(Context context, int layout, String title, String subtitle)
	{
		View cell = createCellWithTitle(context, layout, title);
		setSubtitle(cell, subtitle);
		return cell;
	}

	/**
	 * An image of 0 leaves the cell without one.
	 */
	public static View createCellWithTitleAndImage(Context context, int layout, String title, int image)
	{
		View cell = createCellWithTitle(context, layout, title);
		if (image != 0)
		{
			((ImageView) cell.findViewById(R.id.listitem_main_image)).setImageResource(image);
		}
		return cell;
	}

	public static View createCellWithTitleAndColour(Context context, int layout, String title, int colour)
	{
		View cell = createCellWithTitle(context, layout, title);
		cell.findViewById(R.id.listitem_main_view).setBackgroundColor(colour);
		return cell;
	}

	public static View createCellWithTitleAndEditText(Context context, int layout, String title, EditTextValue value)
	{
		View cell = createCellWithTitle(context, layout, title);
		EditText editText = cell.findViewById(R.id.listitem_main_edittext);
		// The text is set before the listener is added, so this first setText does not call back
		// into value. After that, afterTextChanged copies every edit into it.
		editText.setText(value.getValue());
		editText.addTextChangedListener(value);
		return cell;
	}

	public static void setTitle(View cell, String title)
	{
		((TextView) cell.findViewById(R.id.listitem_title_text)).setText(title);
	}

	public static void setSubtitle(View cell, String subtitle)
	{
		((TextView) cell.findViewById(R.id.listitem_subtitle_text)).setText(subtitle);
	}

	public static void setThirdTitle(View cell, String title)
	{
		((TextView) cell.findViewById(R.id.listitem_third_text)).setText(title);
	}

	/**
	 * view is the cell or its image itself; the default is shown when image is 0.
	 */
	public static void setMainImageOrDefault(View view, int image, int defaultImage)
	{
		// The instanceof check lets a caller pass either the whole cell or an ImageView it already
		// holds. A cell without listitem_main_image gives null here.
		ImageView imageView = (view instanceof ImageView) ? (ImageView) view : (ImageView) view.findViewById(R.id.listitem_main_image);
		setImageOrDefault(imageView, image, defaultImage);
	}

	public static void setImageOrDefault(ImageView imageView, int image, int defaultImage)
	{
		imageView.setImageResource((image != 0) ? image : defaultImage);
	}
}
