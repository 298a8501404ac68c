/*
 * Shows notice rows for new releases: the id, name and abstract of each map go into text views,
 * and one of its three image fields is loaded into the image view. Unlike the fragment-based
 * adapters, it needs only a Context. It reads the density string and the text size once in the
 * constructor, so every row uses those two values until a new adapter is built.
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
import branolor.isd.sop.govbookstore.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticesNewReleaseAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> itemList;
	private String imageSize;
	private float Textsize;
	
	public ImageLoader imageLoader;	
	
	/**
	 * The application context backs the image loader, while the given context serves the inflater
	 * and both Common lookups.
	 */
	public NoticesNewReleaseAdapter(Context contextTxt, ArrayList<HashMap<String, String>> list) {
		context = contextTxt;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemList = list;
		Common common = new Common();
		imageSize=common.getDeviceDensity(context);
		Textsize=common.showfontsize(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return itemList.size();
	}

	/**
	 * Returns the position rather than the map at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view keeps its earlier row's contents, so each field is overwritten below.
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_notices_newrelease_item, null);

        Common common = new Common();
        
        TextView id = (TextView)vi.findViewById(R.id.id);
        id.setTextSize(Textsize);
		TextView name = (TextView)vi.findViewById(R.id.name);
        name.setTextSize(Textsize);
		TextView nrabstract = (TextView)vi.findViewById(R.id.nrabstract);
        nrabstract.setTextSize(Textsize);
		ImageView image = (ImageView)vi.findViewById(R.id.image);
		TextView imagePath = (TextView)vi.findViewById(R.id.imagePath);
		// The imagePath view only gets its size set here; no text is written into it.
		imagePath.setTextSize(Textsize);
		
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap = itemList.get(position);

		id.setText(dataMap.get("id"));
		name.setText(common.escapeHTML(dataMap.get("name")));
		// The abstract appears where the book lists show a price, and it passes through escapeHTML
		// like the name.
		nrabstract.setText(common.escapeHTML(dataMap.get("abstract")));

	    String selectedimagePath=common.getImagePath(imageSize, dataMap.get("imageThumbnail"), dataMap.get("imageCover"), dataMap.get("imageLarge"));
	    imageLoader.DisplayImage(selectedimagePath, image,140,200,90);


        return vi;
	}
}
