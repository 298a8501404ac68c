/*
 * Binds each category map's "catCode" and "name" values, passed through Common.escapeHTML, into a
 * list_categories_item row and applies the font size from Common.showfontsize to both fields.
 */
package branolor.isd.sop.govbookstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesAdapter extends BaseAdapter {

	private Activity aActivity;
	private Fragment aFragment;
	private LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;

	/**
	 * The fragment must be attached, because getActivity is called here to get the inflater.
	 */
	public CategoriesAdapter(Fragment fragment,
			ArrayList<HashMap<String, String>> detailsData) {
		aFragment = fragment;
		data = detailsData;
		aActivity = aFragment.getActivity();
		inflater = (LayoutInflater) aActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position rather than the category map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike the book details adapter, this method has no range check, so data.get throws for a
	 * position outside the list. Both fields are written on every call, so a recycled view never
	 * keeps the text of an earlier row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_categories_item, null);
		Common common = new Common();
		float Textsize = common.showfontsize(aActivity);

		TextView catCode = (TextView) vi.findViewById(R.id.catCode);
		TextView name = (TextView) vi.findViewById(R.id.name);

		// The new map is replaced at once by the row's own map.
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		detailsMap = data.get(position);
		catCode.setText(common.escapeHTML(detailsMap.get("catCode")));
		name.setText(common.escapeHTML(detailsMap.get("name")));

		catCode.setTextSize(Textsize);
		name.setTextSize(Textsize);
		return vi;
	}
}
