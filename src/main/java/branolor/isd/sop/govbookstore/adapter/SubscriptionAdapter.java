/*
 * Shows subscription rows in which the issue count, the unit price and the subscription price each
 * carry a caption in front. For each row, getView takes the language from the view's context, and
 * resetItemsLanguage writes the captions for that language into three title views. The captions
 * are then read back and joined in front of the row values. The code, the name and the three
 * joined values are all sized with the same text size.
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

public class SubscriptionAdapter extends BaseAdapter {
	private Activity aActivity;
	private Fragment aFragment;

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;
	
	private int count = 0;
	
	/**
	 * The fragment must be attached, since getActivity is dereferenced here. The caller's list is
	 * stored itself, so its size drives getCount.
	 */
	public SubscriptionAdapter(Fragment _fragment, ArrayList<HashMap<String, String>> arr) {
		this.aFragment = _fragment;
		data = arr;
		this.aActivity = aFragment.getActivity();
		inflater = (LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the subscription map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still carries the previous row's captions and values, so the captions
		// are rewritten before being read, and every value field is set again.
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_subscription_item, null);
        
        Context subscriptionContext = vi.getContext();
        TextView tvIssueTitle = (TextView) vi.findViewById(R.id.issueTitle);
        TextView tvUnitPriceTitle = (TextView) vi.findViewById(R.id.unitPriceTitle);
        TextView tvSubPriceTitle = (TextView) vi.findViewById(R.id.subPriceTitle);
        Common common = new Common();
        String language = common.checkLanguage(subscriptionContext);
        // This must run before the three getText calls below, which copy whatever the title views
        // hold at that moment. If the language is neither en nor zh, the captions stay as they
        // were: the layout text or, on a recycled view, the captions written last.
        resetItemsLanguage(vi,language);
        String issueTitleString = tvIssueTitle.getText().toString();
        String unitPriceTitleString = tvUnitPriceTitle.getText().toString();
        String subPriceTitleString = tvSubPriceTitle.getText().toString();
        
		float Textsize=common.showfontsize(aActivity);
		
		TextView subCode = (TextView)vi.findViewById(R.id.subCode);
		TextView name = (TextView)vi.findViewById(R.id.name);
		TextView issue = (TextView)vi.findViewById(R.id.issue);
		TextView unitPrice = (TextView)vi.findViewById(R.id.unitPrice);
		TextView subPrice = (TextView)vi.findViewById(R.id.subPrice);
        
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap = data.get(position);

		subCode.setText(common.escapeHTML(dataMap.get("subCode")));
		name.setText(common.escapeHTML(dataMap.get("name")));
        // No separator is added here. With a caption T and an issue value of 12, the view shows T
        // followed directly by 12, so any spacing has to come from the string resource.
        issue.setText(issueTitleString + common.escapeHTML(dataMap.get("issue")));
        unitPrice.setText(unitPriceTitleString + common.escapeHTML(dataMap.get("unitPrice")));
        subPrice.setText(subPriceTitleString + common.escapeHTML(dataMap.get("subscriptionPrice")));
		
		subCode.setTextSize(Textsize);
		name.setTextSize(Textsize);
		issue.setTextSize(Textsize);
		unitPrice.setTextSize(Textsize);
		subPrice.setTextSize(Textsize);
		
        return vi;
	}
	
    /**
     * Sets the three title views to the en or zh string resources. Any other code leaves their
     * text unchanged but still sizes them. language must not be null, because equals is called on
     * it.
     */
    public void resetItemsLanguage(View v, String language){
        TextView tvIssueTitle = (TextView) v.findViewById(R.id.issueTitle);
        TextView tvUnitPriceTitle = (TextView) v.findViewById(R.id.unitPriceTitle);
        TextView tvSubPriceTitle = (TextView) v.findViewById(R.id.subPriceTitle);

        if(language.equals("en")){
            tvIssueTitle.setText(R.string.Subscription_Issue_Total_en);                                
            tvUnitPriceTitle.setText(R.string.Subscription_Unit_Price_en);                                
            tvSubPriceTitle.setText(R.string.Subscription_Sub_Price_en);                                
        }
        else if(language.equals("zh")){
            tvIssueTitle.setText(R.string.Subscription_Issue_Total_zh);                                
            tvUnitPriceTitle.setText(R.string.Subscription_Unit_Price_zh);                                
            tvSubPriceTitle.setText(R.string.Subscription_Sub_Price_zh);                                
        }
        
		Common common = new Common();
		// The activity is passed to the same showfontsize call that getView uses for the row
		// values.
		float Textsize=common.showfontsize(aActivity);      
        tvIssueTitle.setTextSize(Textsize);
        tvUnitPriceTitle.setTextSize(Textsize);
        tvSubPriceTitle.setTextSize(Textsize);
    }
}
