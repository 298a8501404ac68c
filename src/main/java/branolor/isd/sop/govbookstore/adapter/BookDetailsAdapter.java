/*
 * Shows one book's details per row of a list, filling views from maps of string fields under keys
 * like "name", "price" and "salesRank", each passed through Common.escapeHTML. Each getView call
 * first sets the field titles and button labels to "en" or "zh" text, then binds the row's values
 * and text size, then calls setContent to read titles and values back out of the view. setContent
 * builds a newline-separated copy text and a br-separated HTML email text and stores them in
 * shared fields. getView copies those fields into final locals before attaching the copy and email
 * listeners, so each row's buttons keep that row's text.
 */
package branolor.isd.sop.govbookstore.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import branolor.isd.sop.govbookstore.R;
import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BookDetailsAdapter extends BaseAdapter {

	private Activity aActivity;
	private Fragment aFragment;
	private LayoutInflater inflater = null;
	/**
	 * Created once per adapter with the application context and reused for every row's cover
	 * image.
	 */
	public ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * This is the older android.text ClipboardManager taken from CLIPBOARD_SERVICE, and only the
	 * copy button's listener writes to it.
	 */
	private ClipboardManager clipMan;

	/**
	 * These are rewritten by setContent on every getView call, so they hold the text of the row
	 * bound most recently; each row's buttons keep their own row's text.
	 */
	public String emailContent;
	public String copyContent;
	/**
	 * Density string from Common.getDeviceDensity, read once in the constructor and passed as the
	 * first argument of Common.getImagePath for every row.
	 */
	public String imageSize;
	/**
	 * Fixed at construction and passed to resetItemsLanguage on every getView; only "en" and "zh"
	 * change any titles, and any other value leaves the layout's own text.
	 */
	public String language;

	/**
	 * The fragment must already be attached, because getActivity is used at once to get the
	 * inflater, clipboard and density. The list is kept as given, so later changes to it show
	 * after the next getView.
	 */
	public BookDetailsAdapter(Fragment fragment,
			ArrayList<HashMap<String, String>> detailsData, String lang) {
		aFragment = fragment;
		data = detailsData;
		aActivity = aFragment.getActivity();
		inflater = (LayoutInflater) aActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		clipMan = (android.text.ClipboardManager) aActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		imageLoader = new ImageLoader(aActivity.getApplicationContext());
		Common common = new Common();
		imageSize = common.getDeviceDensity(aActivity);
		language = lang;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position, not the row's map, so callers cannot reach the row data through
	 * getItem.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binding order matters: titles come first, then values, then setContent reads both back, and
	 * the listeners are attached last with the text captured for this row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A null parent is passed to inflate, and a recycled convertView keeps whatever text its
		// last row left until the steps below overwrite it.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_book_details_item, null);
		Context ctx = vi.getContext();
		Common common = new Common();
		// Titles must be set before setContent runs, since the copy and email texts take their
		// labels straight from these TextViews.
		resetItemsLanguage(vi, this.language);
		float Textsize = common.showfontsize(aActivity);

		TextView tvName = (TextView) vi
				.findViewById(R.id.bookDetailsName);
		TextView tvReleaseDate = (TextView) vi
				.findViewById(R.id.bookDetailsReleaseDate);
		TextView tvAbstract = (TextView) vi
				.findViewById(R.id.bookDetailsAbstract);
		TextView tvLanguage = (TextView) vi
				.findViewById(R.id.bookDetailsLanguage);
		TextView tvForm = (TextView) vi
				.findViewById(R.id.bookDetailsForm);
		TextView tvWeight = (TextView) vi
				.findViewById(R.id.bookDetailsWeight);
		TextView tvPrice = (TextView) vi
				.findViewById(R.id.bookDetailsPrice);
		TextView tvAvailable = (TextView) vi
				.findViewById(R.id.bookDetailsAvailable);
		TextView tvSalesRank = (TextView) vi
				.findViewById(R.id.bookDetailsSalesRank);
		Button sendEmailButton = (Button) vi
				.findViewById(R.id.sendEmailButton);
		Button copyButton = (Button) vi
				.findViewById(R.id.copyButton);

		ImageView image = (ImageView) vi.findViewById(R.id.bookDetailsImage);

		// Empty placeholder, replaced by the row's map only when the position is in range.
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		TextView tvSalesRankTitle = (TextView) vi.findViewById(R.id.bookDetailsSalesRankTitle);

		// For a position at or past data.size(), no value field is written, so a recycled view
		// keeps its previous row's values and setContent captures those.
		if(position < data.size()) {
			detailsMap = data.get(position);
			tvName.setText(common.escapeHTML(detailsMap.get("name")));
			tvReleaseDate.setText(common.escapeHTML(detailsMap.get("releaseDate")));
			tvAbstract.setText(common.escapeHTML(detailsMap.get("abstract")));
			tvLanguage.setText(common.escapeHTML(detailsMap.get("language")));
			tvForm.setText(common.escapeHTML(detailsMap.get("form")));
			tvWeight.setText(common.escapeHTML(detailsMap.get("weight")));
			tvPrice.setText(common.escapeHTML(detailsMap.get("price")));
			tvAvailable.setText(common.escapeHTML(detailsMap.get("available")));
			tvSalesRank.setText(common.escapeHTML(detailsMap.get("salesRank")));

			String salesRankString = common.escapeHTML(detailsMap.get("salesRank"));
			// The literal is on the left of equals, so a null string does not throw there. A null
			// or empty rank hides the rank title, and a non-empty one shows it again on a recycled
			// view.
			if(!"".equals(salesRankString) && salesRankString != null) {
				tvSalesRankTitle.setVisibility(TextView.VISIBLE);
			}
			else {
				tvSalesRankTitle.setVisibility(TextView.GONE);
			}

			// The density string, an empty string, and the cover and large image paths from the
			// map go to Common.getImagePath to get the one path loaded below.
			String selectedimagePath = common.getImagePath(imageSize,"",  detailsMap.get("imageCover"), detailsMap.get("imageLarge"));
			int width = vi.getContext().getResources().getDisplayMetrics().widthPixels;
			imageLoader.DisplayImage(selectedimagePath, image,250, 0,1000);

			// The font size from Common.showfontsize is applied to every value field on each bind,
			// so a recycled view follows the current setting.
			tvName.setTextSize(Textsize);
			tvReleaseDate.setTextSize(Textsize);
			tvAbstract.setTextSize(Textsize);
			tvLanguage.setTextSize(Textsize);
			tvForm.setTextSize(Textsize);
			tvWeight.setTextSize(Textsize);
			tvPrice.setTextSize(Textsize);
			tvAvailable.setTextSize(Textsize);
			tvSalesRank.setTextSize(Textsize);
		}

		// setContent overwrites copyContent and emailContent, which every row shares. Reading them
		// into finals right away pins this row's text, because the next getView will overwrite the
		// fields before a click happens.
		setContent(vi);
		final String rowCopyContent = copyContent;
		final String rowEmailContent = emailContent;
		copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// The clipboard is written before the language check, so the copy takes place even
				// when no toast is shown, which happens for any language other than "en" or "zh".
				clipMan.setText(rowCopyContent);
            	Common common = new Common();
				// The language is read from the click's context at click time, not from the
				// adapter's language field, so the toast and labels can differ from the row's
				// titles.
				String language = common.checkLanguage(v.getContext());

				if("en".equals(language)) {
					Toast.makeText(v.getContext(), R.string.Copy_Completed_en, Toast.LENGTH_SHORT).show();
				}
				else if("zh".equals(language)) {
					Toast.makeText(v.getContext(), R.string.Copy_Completed_zh, Toast.LENGTH_SHORT).show();
				}
            }
		});

		sendEmailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Common common = new Common();
				String language = common.checkLanguage(v.getContext());

				// These stay empty for any language other than "en" or "zh", which gives an empty
				// subject and chooser title.
				String emailTitle = "";
				String emailSendingLabel = "";
				if(language.equals("en")) {
					emailTitle = v.getContext().getString(R.string.Book_Details_Email_Title_en);
					emailSendingLabel = v.getContext().getString(R.string.Book_Details_Email_Sending_en);
				}
				else if(language.equals("zh")) {
					emailTitle = v.getContext().getString(R.string.Book_Details_Email_Title_zh);
					emailSendingLabel = v.getContext().getString(R.string.Book_Details_Email_Sending_zh);
				}

                Intent newIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks the chooser for apps that handle email messages.
                newIntent.setType("message/rfc822");

                newIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);
                // Html.fromHtml turns the br tags from setContent into line breaks, so EXTRA_TEXT
                // carries styled text rather than raw HTML.
                newIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(rowEmailContent));

                // When no app can handle the intent, or the start fails in any other way, the
                // error is only logged and the user sees nothing.
                try {
  				  v.getContext().startActivity(Intent.createChooser(newIntent, emailSendingLabel));
  				} catch (ActivityNotFoundException e) {
  					Log.d("Exception Occurs", "" + e);
  				} catch (Exception e) {
  					Log.d("Exception Occurs", "" + e);
  				}
            }
		});
		return vi;
	}

	/**
	 * Looks up the same title and button ids as setContent and sets localized text and the current
	 * font size on them; it can be called on a recycled view because every label is set again each
	 * time.
	 */
	public void resetItemsLanguage(View v, String language) {
		TextView tvReleaseDateTitle = (TextView) v
				.findViewById(R.id.bookDetailsReleaseDateTitle);
		TextView tvAbstractTitle = (TextView) v
				.findViewById(R.id.bookDetailsAbstractTitle);
		TextView tvLanguageTitle = (TextView) v
				.findViewById(R.id.bookDetailsLanguageTitle);
		TextView tvFormTitle = (TextView) v
				.findViewById(R.id.bookDetailsFormTitle);
		TextView tvWeightTitle = (TextView) v
				.findViewById(R.id.bookDetailsWeightTitle);
		TextView tvPriceTitle = (TextView) v
				.findViewById(R.id.bookDetailsPriceTitle);
		TextView tvAvailableTitle = (TextView) v
				.findViewById(R.id.bookDetailsAvailbleTitle);
		TextView tvSalesRankTitle = (TextView) v
				.findViewById(R.id.bookDetailsSalesRankTitle);
		Button sendEmailButton = (Button) v
				.findViewById(R.id.sendEmailButton);
		Button copyButton = (Button) v
				.findViewById(R.id.copyButton);

		// language.equals throws for a null language; values other than "en" or "zh" skip both
		// branches but still get the text size below.
		if (language.equals("en")) {
			tvReleaseDateTitle.setText(R.string.Book_Details_Release_Date_en);
			tvAbstractTitle.setText(R.string.Book_Details_Abstract_en);
			tvLanguageTitle.setText(R.string.Book_Details_Language_en);
			tvFormTitle.setText(R.string.Book_Details_Form_en);
			tvWeightTitle.setText(R.string.Book_Details_Weight_en);
			tvPriceTitle.setText(R.string.Book_Details_Price_en);
			tvAvailableTitle.setText(R.string.Book_Details_Availablility_en);
			tvSalesRankTitle.setText(R.string.Book_Details_Sales_Rank_en);
			sendEmailButton.setText(R.string.Book_Details_Email_Button_en);
			copyButton.setText(R.string.Book_Details_Copy_Button_en);
		} else if (language.equals("zh")) {
			tvReleaseDateTitle.setText(R.string.Book_Details_Release_Date_zh);
			tvAbstractTitle.setText(R.string.Book_Details_Abstract_zh);
			tvLanguageTitle.setText(R.string.Book_Details_Language_zh);
			tvFormTitle.setText(R.string.Book_Details_Form_zh);
			tvWeightTitle.setText(R.string.Book_Details_Weight_zh);
			tvPriceTitle.setText(R.string.Book_Details_Price_zh);
			tvAvailableTitle.setText(R.string.Book_Details_Availablility_zh);
			tvSalesRankTitle.setText(R.string.Book_Details_Sales_Rank_zh);
			sendEmailButton.setText(R.string.Book_Details_Email_Button_zh);
			copyButton.setText(R.string.Book_Details_Copy_Button_zh);
		}

		Common common = new Common();
		float Textsize = common.showfontsize(aActivity);
		tvReleaseDateTitle.setTextSize(Textsize);
		tvAbstractTitle.setTextSize(Textsize);
		tvLanguageTitle.setTextSize(Textsize);
		tvFormTitle.setTextSize(Textsize);
		tvWeightTitle.setTextSize(Textsize);
		tvPriceTitle.setTextSize(Textsize);
		tvAvailableTitle.setTextSize(Textsize);
		tvSalesRankTitle.setTextSize(Textsize);
		sendEmailButton.setTextSize(Textsize);
		copyButton.setTextSize(Textsize);
	}

	/**
	 * Reads the view, not the data map, so both texts show what the row currently displays, titles
	 * included. For name N and one pair with title T and value V, the email text starts "N<br
	 * /><br />T : V" and the copy text starts "N\nT : V\n".
	 */
	public void setContent(View v) {
		String aCopyContent = "";
		String aEmailContent = "";
        TextView tvReleaseDateTitle = (TextView) v
				.findViewById(R.id.bookDetailsReleaseDateTitle);
		TextView tvAbstractTitle = (TextView) v
				.findViewById(R.id.bookDetailsAbstractTitle);
		TextView tvLanguageTitle = (TextView) v
				.findViewById(R.id.bookDetailsLanguageTitle);
		TextView tvFormTitle = (TextView) v
				.findViewById(R.id.bookDetailsFormTitle);
		TextView tvWeightTitle = (TextView) v
				.findViewById(R.id.bookDetailsWeightTitle);
		TextView tvPriceTitle = (TextView) v
				.findViewById(R.id.bookDetailsPriceTitle);
		TextView tvAvailableTitle = (TextView) v
				.findViewById(R.id.bookDetailsAvailbleTitle);
		TextView tvSalesRankTitle = (TextView) v
				.findViewById(R.id.bookDetailsSalesRankTitle);

		TextView tvName = (TextView) v
				.findViewById(R.id.bookDetailsName);
		TextView tvReleaseDate = (TextView) v
				.findViewById(R.id.bookDetailsReleaseDate);
		TextView tvAbstract = (TextView) v
				.findViewById(R.id.bookDetailsAbstract);
		TextView tvLanguage = (TextView) v
				.findViewById(R.id.bookDetailsLanguage);
		TextView tvForm = (TextView) v
				.findViewById(R.id.bookDetailsForm);
		TextView tvWeight = (TextView) v
				.findViewById(R.id.bookDetailsWeight);
		TextView tvPrice = (TextView) v
				.findViewById(R.id.bookDetailsPrice);
		TextView tvAvailable = (TextView) v
				.findViewById(R.id.bookDetailsAvailable);
		TextView tvSalesRank = (TextView) v
				.findViewById(R.id.bookDetailsSalesRank);


		// For email body content as string type
		aEmailContent+=tvName.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvReleaseDateTitle.getText().toString() + " : " + tvReleaseDate.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvAbstractTitle.getText().toString() + " : " + tvAbstract.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvLanguageTitle.getText().toString() + " : " + tvLanguage.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvFormTitle.getText().toString() + " : " + tvForm.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvWeightTitle.getText().toString() + " : " + tvWeight.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvPriceTitle.getText().toString() + " : " + tvPrice.getText().toString();
		aEmailContent+="<br /><br />";
		aEmailContent+=tvAvailableTitle.getText().toString() + " : " + tvAvailable.getText().toString();
		aEmailContent+="<br /><br />";
		// The last entry has no trailing separator, so neither text ends in a blank line or a
		// break.
		aEmailContent+=tvSalesRankTitle.getText().toString() + " : " + tvSalesRank.getText().toString();


		// For copy content to system clipboard as string type
		aCopyContent+=tvName.getText().toString() + "\n";
		aCopyContent+=tvReleaseDateTitle.getText().toString() + " : " + tvReleaseDate.getText().toString() + "\n";
		aCopyContent+=tvAbstractTitle.getText().toString() + " : " + tvAbstract.getText().toString() + "\n";
		aCopyContent+=tvLanguageTitle.getText().toString() + " : " + tvLanguage.getText().toString() + "\n";
		aCopyContent+=tvFormTitle.getText().toString() + " : " + tvForm.getText().toString() + "\n";
		aCopyContent+=tvWeightTitle.getText().toString() + " : " + tvWeight.getText().toString() + "\n";
		aCopyContent+=tvPriceTitle.getText().toString() + " : " + tvPrice.getText().toString() + "\n";
		aCopyContent+=tvAvailableTitle.getText().toString() + " : " + tvAvailable.getText().toString() + "\n";
		aCopyContent+=tvSalesRankTitle.getText().toString() + " : " + tvSalesRank.getText().toString();

		// These assignments replace the shared fields that getView reads at once into final
		// locals.
		this.setCopyContent(aCopyContent);
		this.setEmailContent(aEmailContent);
	}

	public String getCopyContent() {
		return this.copyContent;
	}

	public void setCopyContent(String copyContent) {
		this.copyContent = copyContent;
	}

	public String getEmailContent() {
		return this.emailContent;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}
}
