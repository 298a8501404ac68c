/*
 * Shows a list of strings as text rows. The constructor keeps the caller's list and reads the font
 * size once, and getView fills each new or recycled common_tab_row with one string at that size.
 */
package branolor.isd.sop.govbookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;

import java.util.ArrayList;

/**
 * Lists the Information and Setting titles, one text row per string. The rows set no listener, so
 * a click goes to the ListView's OnItemClickListener.
 */
public class InfoAndSettingListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> itemList;
	private float Textsize;

	/**
	 * The font size is read once here, so a changed setting shows in the next adapter built.
	 */
	public InfoAndSettingListAdapter(Context context, ArrayList<String> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemList = list;
		Common common = new Common();
		Textsize=common.showfontsize(context);
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the string; the string is at itemList.get(position).
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Only a null convertView inflates a new row. A reused row has its text and size set again
		// below, so it never keeps an old title.
		if(convertView==null)
			vi = inflater.inflate(R.layout.common_tab_row, null);

		TextView title = (TextView)vi.findViewById(R.id.rowTextView);
		title.setText(itemList.get(position));
		title.setTextSize(Textsize);

		return vi;
	}
}
