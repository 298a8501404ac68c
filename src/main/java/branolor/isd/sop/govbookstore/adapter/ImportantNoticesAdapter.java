/*
 * Turns a list of notice maps into ListView rows. The constructor keeps the caller's list itself
 * and reads the font size once. getView fills a new or recycled row with the icon, that size and
 * the converted text of the row's "notice" value, so changes to the list show after
 * notifyDataSetChanged.
 */
package branolor.isd.sop.govbookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists important notices, one row per map with the key "notice", each behind the notice icon.
 * Used by Notices and ImportantNotices, so it takes a plain Context.
 */
public class ImportantNoticesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> itemList;
	private float Textsize;

	/**
	 * The font size is read once here. A changed font setting only shows in a newly built adapter.
	 */
	public ImportantNoticesAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemList = list;
		Common common = new Common();
		Textsize=common.showfontsize(context);
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row's map; the map is at
		// itemList.get(position).
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Only a null convertView inflates a new row. Every view in a reused row is set again
		// below, so it never keeps the notice it showed before.
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_important_notices_item, null);

		Common common = new Common();

		ImageView icon = (ImageView)vi.findViewById(R.id.importantNoticeIcon);
		icon.setImageResource(R.drawable.important_notice_icon);
		TextView notice = (TextView)vi.findViewById(R.id.rowTextView);
		notice.setTextSize(Textsize);

		// A notice may hold HTML; Notices passes it raw, so it is turned into plain text here.
		notice.setText(common.escapeHTML(itemList.get(position).get("notice")));

		return vi;
	}
}
