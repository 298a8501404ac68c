/*
 * Fills the new-releases list: each row map supplies an id, a name and a price for text views,
 * plus three image fields from which one path is chosen by the device density. Inflater, image
 * loader and density string are resolved once from the fragment's activity in the constructor.
 * getView reuses them for every position.
 */
package branolor.isd.sop.govbookstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class NewReleasesAdapter extends BaseAdapter {

	private Activity aActivity;
	private Fragment aFragment;

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;
	
	public ImageLoader imageLoader;	
	private int count = 0;
	public String imageSize;
	
	/**
	 * Requires an attached fragment, since getActivity is dereferenced immediately. The list is
	 * stored by reference, so later additions change getCount and the rows that getView reads.
	 */
	public NewReleasesAdapter(Fragment _fragment, ArrayList<HashMap<String, String>> arr) {
		this.aFragment = _fragment;
		data = arr;
		this.aActivity = aFragment.getActivity();
		inflater = (LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader(aActivity.getApplicationContext());
		Common common = new Common();
		imageSize=common.getDeviceDensity(aActivity);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Yields the position itself rather than the row data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old contents, so every text, size and image is rewritten on
		// each call to avoid showing stale values.
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_new_releases_item, null);

        Common common = new Common();
		// Fetched per call, unlike imageSize, which is fixed when the adapter is built.
		float Textsize=common.showfontsize(aActivity);
		
		TextView id = (TextView)vi.findViewById(R.id.id);
		TextView name = (TextView)vi.findViewById(R.id.name);
		TextView price = (TextView)vi.findViewById(R.id.price);
		ImageView image = (ImageView)vi.findViewById(R.id.image);
		TextView imagePath = (TextView)vi.findViewById(R.id.imagePath);

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap = data.get(position);

		id.setText(dataMap.get("id"));
		name.setText(common.escapeHTML(dataMap.get("name")));
		price.setText(common.escapeHTML(dataMap.get("price")));
		
		id.setTextSize(Textsize);
		name.setTextSize(Textsize);
		price.setTextSize(Textsize);
		
	    // The density string chooses among the thumbnail, cover and large fields, and the loader
	    // then gets that path together with the constant arguments 140, 200 and 90.
	    String selectedimagePath=common.getImagePath(imageSize, dataMap.get("imageThumbnail"), dataMap.get("imageCover"), dataMap.get("imageLarge"));
	    imageLoader.DisplayImage(selectedimagePath, image,140,200,90);		
        return vi;
	}
}
