/*
 * Shows book rows, each a map of string fields, as list items with an id, a name, a price and an
 * image. The constructor takes the inflater, an image loader and a density string from the
 * fragment's activity. getView then fills one row per position and picks the image among three
 * fields by that density.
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

public class CategoriesBookAdapter extends BaseAdapter {

	private Activity aActivity;
	private Fragment aFragment;

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;

	public ImageLoader imageLoader;	
	private int count = 0;

	public String imageSize;
	
	/**
	 * The fragment must already be attached to an activity, because the result of getActivity is
	 * used at once. The caller's list is kept as it is rather than copied, so its current size is
	 * what getCount reports.
	 */
	public CategoriesBookAdapter(Fragment _fragment, ArrayList<HashMap<String, String>> arr) {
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
	 * Returns the position, not the row map, so a caller that wants the row reads the list at that
	 * index.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still holds the previous row's text, so each field below is set again on
		// every call.
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_categories_book_item, null);

        Common common = new Common();
		// The text size is looked up on each call, while the density string stays as it was read
		// in the constructor.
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
		
	    // getImagePath receives the density string and all three image fields of the row, and the
	    // path it returns goes to the loader with the fixed arguments 140, 200 and 90.
	    String selectedimagePath=common.getImagePath(imageSize, dataMap.get("imageThumbnail"), dataMap.get("imageCover"), dataMap.get("imageLarge"));
	    imageLoader.DisplayImage(selectedimagePath, image,140,200,90);		
        return vi;
	}
}
