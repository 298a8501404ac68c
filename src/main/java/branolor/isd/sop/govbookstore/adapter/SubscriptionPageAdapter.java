/*
 * Supplies the pages of a fragment pager, one SubscriptionDetailsAsynctask fragment per
 * subscription code, each given that code and the current language as arguments. The page total
 * the pager sees is the count field, which the constructor and both updateAdapter overloads raise,
 * while getItem reads pages from the af list that updateFragment builds. An inc of zero adds new
 * pages after the existing ones, and any other value puts them in front. destroyItem also removes
 * each destroyed page from the fragment manager.
 */
package branolor.isd.sop.govbookstore.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import branolor.isd.sop.govbookstore.other.Common;
import branolor.isd.sop.govbookstore.subscription.SubscriptionDetailsAsynctask;

import java.util.ArrayList;

public class SubscriptionPageAdapter extends FragmentStatePagerAdapter
{

    /**
     * Argument keys for each page's subscription code and language.
     */
    public static final String KEY_SUBCODE = "subCode";
    public static final String KEY_LANG = "language";
    /**
     * Pages in display order; getItem indexes it directly, so it must hold at least count entries.
     */
    public ArrayList<Fragment> af = new ArrayList<Fragment>();
    /**
     * Kept apart from af.size(); callers raise it before they add the matching pages.
     */
    public int count;
    private FragmentManager mFragmentManager;
    
    public Context context;
    public SubscriptionPageAdapter(FragmentManager aFragmentManager, Context ctx, ArrayList<String> aSubCodeArrayList)
    {
        super(aFragmentManager);
        mFragmentManager = aFragmentManager;
        setCount(aSubCodeArrayList.size());
        context = ctx;
        // Inc 0 appends, so the first pages follow the order of aSubCodeArrayList.
        updateFragment(aSubCodeArrayList,0);
    }
    
  
    /**
     * Raises count by the number of new codes, then adds one page per code; with 3 pages and 2
     * codes, count becomes 5.
     */
    public void updateAdapter(ArrayList<String> aSubCodeArrayList,int inc)
    {
        int currentArrayListSize;
        int updateArrayListSize;
        currentArrayListSize = this.count;
        updateArrayListSize = aSubCodeArrayList.size();
        this.setCount(currentArrayListSize + updateArrayListSize);
        
        updateFragment(aSubCodeArrayList,inc);
    }
    
    /**
     * Builds a single page from aId and places it by inc, as the other overload does; count grows
     * by that one page.
     */
    public void updateAdapter(ArrayList<String> aSubCodeArrayList,int inc,String aIdString)
    {
        int currentArrayListSize;
        currentArrayListSize = this.count;
        this.setCount(currentArrayListSize + 1);
        
        updateFragment(aSubCodeArrayList,inc,aIdString);
    }

    @Override
    public int getCount()
    {
        return this.count;
    }

   /**
    * Language is looked up once for the whole batch. With a nonzero inc the batch goes in front:
    * af [A,B] plus codes [c,d] gives [C,D,A,B].
    */
   public void updateFragment(ArrayList<String> aSubCodeArrayList,int inc)
    {
       ArrayList<Fragment> thisAf = new ArrayList<Fragment>();
       Common common = new Common();   
       Fragment subscriptionDetailsFrgment;
       String language = common.checkLanguage(this.context);
       for(int i=0;i<aSubCodeArrayList.size();i++){
           Bundle data = new Bundle();
           data.putString(KEY_SUBCODE, aSubCodeArrayList.get(i).toString());
           data.putString(KEY_LANG, language);
           subscriptionDetailsFrgment = new SubscriptionDetailsAsynctask();
           subscriptionDetailsFrgment.setArguments(data);
           thisAf.add(subscriptionDetailsFrgment);
       }
       if(inc==0)
       {
           af.addAll(thisAf);
       }else{
           thisAf.addAll(af);
           // The prepend path swaps in a new list object, so a reference held to the old af keeps
           // the old pages.
           af = new ArrayList<Fragment>();
           af.addAll(thisAf);
       }   
    }
   
   public void updateFragment(ArrayList<String> aSubCodeArrayList,int inc, String aId)
   {
       ArrayList<Fragment> thisAf = new ArrayList<Fragment>();
       Common common = new Common();   
       Fragment subscriptionDetailsFrgment;
       String language = common.checkLanguage(this.context);
       Bundle data = new Bundle();
       data.putString(KEY_SUBCODE, aId);
       data.putString(KEY_LANG, language);
       
       subscriptionDetailsFrgment = new SubscriptionDetailsAsynctask();
       subscriptionDetailsFrgment.setArguments(data);
       
       if(inc==0){
           thisAf.addAll(af);
           thisAf.add(subscriptionDetailsFrgment);
           
           // The append path clears and refills the same list object instead of replacing it.
           af.clear();
           af.addAll(thisAf);
       }else{
           thisAf.add(subscriptionDetailsFrgment);
           thisAf.addAll(af);
           af = new ArrayList<Fragment>();
           af.addAll(thisAf);
       }
       
   }

    @Override
    public Fragment getItem(int position)
    {
        return this.af.get(position);
    }

   
    public void setCount(int aCount)
    {
        count = aCount;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
       super.destroyItem(container, position, object);
        // After the superclass detaches the page, the fragment is also removed in its own
        // transaction, which commit schedules rather than runs at once.
        if (position <= count) {
            FragmentManager manager = mFragmentManager;
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }


   
}
