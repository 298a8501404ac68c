/*
 * Shows the full details of subscriptions, one row per map. Each row has captioned fields for
 * abstract, language, frequency, year, issue count, unit price and subscription price, plus a name
 * with no caption. The caller supplies the caption language, held in a public field. Each getView
 * call first rewrites the seven caption views in that language through resetItemsLanguage, then
 * writes the eight escaped values into their own views. Captions and values are sized by separate
 * calls to Common.showfontsize with the activity.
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

public class SubscriptionDetailsAdapter extends BaseAdapter {
	private Activity aActivity;
	private Fragment aFragment;

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater=null;
	
	/**
	 * This is read on every getView call, so assigning it changes the captions only for rows bound
	 * afterwards. Codes other than en and zh leave the captions untouched, and null throws a
	 * NullPointerException in resetItemsLanguage.
	 */
	public String language;
	
	/**
	 * The fragment must be attached, because getActivity is used at once. The list is stored as
	 * given, and the language code is kept for every later row.
	 */
	public SubscriptionDetailsAdapter(Fragment _fragment, ArrayList<HashMap<String, String>> arr,String language) {
		this.aFragment = _fragment;
		data = arr;
		this.aActivity = aFragment.getActivity();
		inflater = (LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.language=language;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position rather than the details map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views hold the earlier row's captions and values, so both are rewritten below.
		View vi=convertView;
		
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_subscription_details_item, null);
        
        Context subscriptionDetailsContext = vi.getContext();
        
        Common common = new Common();
        
        // Captions live in their own title views, apart from the value views below, so this call
        // does not overwrite any value. It runs for every row so that a recycled view does not
        // keep captions written under an earlier value of language.
        resetItemsLanguage(vi,language);
        
		float Textsize=common.showfontsize(aActivity);
		
		TextView tvName = (TextView)vi.findViewById(R.id.subscriptionDetailsName);
		TextView tvAbstract = (TextView)vi.findViewById(R.id.subscriptionDetailsAbstract);
		TextView tvLanguage = (TextView)vi.findViewById(R.id.subscriptionDetailsLanguage);
		TextView tvFrequency = (TextView)vi.findViewById(R.id.subscriptionDetailsFrequency);
		TextView tvYear = (TextView)vi.findViewById(R.id.subscriptionDetailsYear);
		TextView tvIssue = (TextView)vi.findViewById(R.id.subscriptionDetailsIssue);
		TextView tvUnitPrice = (TextView)vi.findViewById(R.id.subscriptionDetailsUnitPrice);
		TextView tvSubPrice = (TextView)vi.findViewById(R.id.subscriptionDetailsSubPrice);
        
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap = data.get(position);

		// Each value passes through escapeHTML before display. The keys must match those the row
		// maps were built with, and a missing key makes get return null.
		tvName.setText(common.escapeHTML(dataMap.get("name")));
		tvAbstract.setText(common.escapeHTML(dataMap.get("abstract")));
		tvLanguage.setText(common.escapeHTML(dataMap.get("language")));
		tvFrequency.setText(common.escapeHTML(dataMap.get("frequency")));
		tvYear.setText(common.escapeHTML(dataMap.get("year")));
		tvIssue.setText(common.escapeHTML(dataMap.get("issue")));
		tvUnitPrice.setText(common.escapeHTML(dataMap.get("unitPrice")));
		tvSubPrice.setText(common.escapeHTML(dataMap.get("subscriptionPrice")));
		
		tvName.setTextSize(Textsize);
		tvAbstract.setTextSize(Textsize);
		tvLanguage.setTextSize(Textsize);
		tvFrequency.setTextSize(Textsize);
		tvYear.setTextSize(Textsize);
		tvIssue.setTextSize(Textsize);
		tvUnitPrice.setTextSize(Textsize);
		tvSubPrice.setTextSize(Textsize);
		
        return vi;
	}
	
    /**
     * Looks up the seven caption views and, for en or zh, sets each one to the matching string
     * resource. For any other value the texts stay as they are, but the sizes below are still
     * applied.
     */
    public void resetItemsLanguage(View v, String language){
        TextView tvAbstractTitle = (TextView) v.findViewById(R.id.subscriptionDetailsAbstractTitle);
        TextView tvLanguageTitle = (TextView) v.findViewById(R.id.subscriptionDetailsLanguageTitle);
        TextView tvFrequencyTitle = (TextView) v.findViewById(R.id.subscriptionDetailsFrequencyTitle);
        TextView tvYearTitle = (TextView) v.findViewById(R.id.subscriptionDetailsYearTitle);
        TextView tvIssueTitle = (TextView) v.findViewById(R.id.subscriptionDetailsIssueTitle);
        TextView tvUnitPriceTitle = (TextView) v.findViewById(R.id.subscriptionDetailsUnitPriceTitle);
        TextView tvSubPriceTitle = (TextView) v.findViewById(R.id.subscriptionDetailsSubPriceTitle);
        
        if(language.equals("en")){
            tvAbstractTitle.setText(R.string.Subscription_Details_Abstract_en);                                
            tvLanguageTitle.setText(R.string.Subscription_Details_Language_en);                                
            tvFrequencyTitle.setText(R.string.Subscription_Details_Frequency_en);                                
            tvYearTitle.setText(R.string.Subscription_Details_Year_en);                                
            tvIssueTitle.setText(R.string.Subscription_Details_Issue_en);                                
            tvUnitPriceTitle.setText(R.string.Subscription_Details_Unit_Price_en);                                
            tvSubPriceTitle.setText(R.string.Subscription_Details_Sub_Price_en);                                
        }
        else if(language.equals("zh")){
            tvAbstractTitle.setText(R.string.Subscription_Details_Abstract_zh);                                
            tvLanguageTitle.setText(R.string.Subscription_Details_Language_zh);                                
            tvFrequencyTitle.setText(R.string.Subscription_Details_Frequency_zh);                                
            tvYearTitle.setText(R.string.Subscription_Details_Year_zh);                                
            tvIssueTitle.setText(R.string.Subscription_Details_Issue_zh);                                
            tvUnitPriceTitle.setText(R.string.Subscription_Details_Unit_Price_zh);                                
            tvSubPriceTitle.setText(R.string.Subscription_Details_Sub_Price_zh);                                
        }
        
		Common common = new Common();
		// The text size is fetched again here rather than passed in from getView, so this public
		// method also works alone on any view that holds these title ids.
		float Textsize=common.showfontsize(aActivity);
        tvAbstractTitle.setTextSize(Textsize);
        tvLanguageTitle.setTextSize(Textsize);
        tvFrequencyTitle.setTextSize(Textsize);
        tvYearTitle.setTextSize(Textsize);
        tvIssueTitle.setTextSize(Textsize);
        tvUnitPriceTitle.setTextSize(Textsize);
        tvSubPriceTitle.setTextSize(Textsize);
        
    }

}
