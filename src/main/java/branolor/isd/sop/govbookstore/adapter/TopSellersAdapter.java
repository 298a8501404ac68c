/*
 * Fills a list of top-selling items, one row per map in data, showing its id, name, price and
 * description in the user's font size and an image chosen for the screen density. The constructor
 * takes the inflater, image loader and density from the fragment's activity, so the fragment must
 * be attached when the adapter is built. getView reuses a recycled row when given one, binds the
 * map at that position and leaves image fetching to ImageLoader.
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

public class TopSellersAdapter extends BaseAdapter
{
private Fragment aFragment;
private Activity aActivity;
private ArrayList<HashMap<String,String>> data; 
/**
 * Set by the constructor from the fragment's activity; each adapter keeps its own.
 */
private LayoutInflater inflater=null;
public ImageLoader imageLoader;
private int count=0;
/**
 * Density label read once at construction and passed to getImagePath for every row.
 */
public  String imageSize;

public TopSellersAdapter(Fragment aFragment,
        ArrayList<HashMap<String, String>> items)
{
    this.aFragment = aFragment;
 
    data = items;
    aActivity =  aFragment.getActivity();
    
    inflater = (LayoutInflater)aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader = new ImageLoader(aActivity.getApplicationContext());
    
    Common common = new Common();
    imageSize = common.getDeviceDensity(aActivity);
    
}



public int getCount() {
    // The list is held by reference, so rows added to it appear after notifyDataSetChanged.
    return data.size();
}



/**
 * Returns the position itself rather than the row's map.
 */
public Object getItem(int position) {
    return position;
}

public long getItemId(int position) {
    return position;
}



public View getView(int position, View convertView, ViewGroup parent)
{
    View vi=convertView;
    // Only the inflation depends on convertView; every line below runs for new and recycled rows
    // alike, rebinding all views each time.
    if(convertView==null)
        vi = inflater.inflate(R.layout.list_top_seller_item, null);
        
        Common common = new Common();
        final float Textsize = common.showfontsize(aActivity);
        
        TextView id = (TextView)vi.findViewById(R.id.id);
        TextView name = (TextView)vi.findViewById(R.id.name); // title
        TextView price = (TextView)vi.findViewById(R.id.price);
        TextView description = (TextView)vi.findViewById(R.id.desciption);
        
        
        ImageView image=(ImageView)vi.findViewById(R.id.image); // thumb image
        TextView imagePath = (TextView) vi.findViewById(R.id.imagePath); 
                
        HashMap<String, String> detailsMap = new HashMap<String, String>();
        // get the map item
        detailsMap = data.get(position);
        
        id.setText(detailsMap.get("id"));
        // Name, price and description go through Common.escapeHTML; the id is shown as stored.
        name.setText(common.escapeHTML(detailsMap.get("name")));
        price.setText(common.escapeHTML(detailsMap.get("price")));
        description.setText(common.escapeHTML(detailsMap.get("description")));
        
        
        id.setTextSize( Textsize );
        name.setTextSize( Textsize );
        price.setTextSize( Textsize);
        description.setTextSize( Textsize );
        
        // getImagePath picks among the thumbnail, cover and large image values using the density
        // label.
        String selectedimagePath = common.getImagePath(imageSize, detailsMap.get("imageThumbnail"), detailsMap.get("imageCover"), detailsMap.get("imageLarge"));
        
        imageLoader.DisplayImage( selectedimagePath, image,140 ,200,90);
       
    return vi;
}

}
