/*
 * Shows subcategory rows as three text fields: a category code, a subcategory code and a name.
 * Each field is passed through escapeHTML and sized by Common.showfontsize. It loads no images, so
 * it needs only the inflater taken from the fragment's activity.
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

public class SubcategoriesAdapter extends BaseAdapter {
	private Activity aActivity;
	private Fragment aFragment;

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;
	
	/**
	 * The fragment must be attached when this runs, because getActivity is used at once. The list
	 * is kept as given, not copied.
	 */
	public SubcategoriesAdapter(Fragment _fragment, ArrayList<HashMap<String, String>> arr) {
		this.aFragment = _fragment;
		data = arr;
		this.aActivity = aFragment.getActivity();
		inflater = (LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position rather than the subcategory map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view shows the previous subcategory until all three fields below are set again.
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_subcategories_item, null);
        
        Common common = new Common();
		// Queried on each call with the activity, so every row is sized when it is bound.
		float Textsize=common.showfontsize(aActivity);
		
		TextView catCode = (TextView)vi.findViewById(R.id.catCode);
		TextView subCatCode = (TextView)vi.findViewById(R.id.subCatCode);
		TextView name = (TextView)vi.findViewById(R.id.name);
        
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap = data.get(position);

		catCode.setText(common.escapeHTML(dataMap.get("catCode")));
		subCatCode.setText(common.escapeHTML(dataMap.get("subCatCode")));
		name.setText(common.escapeHTML(dataMap.get("name")));
		
		subCatCode.setTextSize(Textsize);
		catCode.setTextSize(Textsize);
		name.setTextSize(Textsize);
		
        return vi;
	}
}
