/*
 * Keeps an ordered list of book-detail fragments for a state-saving view pager. Each fragment gets
 * a Bundle with the book id under "id" and the language from Common.checkLanguage under
 * "language". The page count is held in its own field and not taken from the list, so each
 * updateAdapter call raises count first and then has updateFragment append new fragments when inc
 * is 0 or prepend them otherwise. destroyItem also removes the pager's fragment through its own
 * transaction.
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
import branolor.isd.sop.govbookstore.publication.BookDetailsAsynctask;

import java.util.ArrayList;

public class BookDetailsPageAdapter extends FragmentStatePagerAdapter {
	/**
	 * The list order is the page order; getItem indexes it directly.
	 */
	public ArrayList<Fragment> af;
	public static final String KEY_ID = "id";
	public static final String KEY_LANG = "language";
	/**
	 * getCount returns this field, not af.size(), so both updateAdapter overloads raise it by the
	 * number of fragments they add to keep the two equal.
	 */
	public int count;
	private FragmentManager mFragmentManager;
	public Context context;

	public BookDetailsPageAdapter(FragmentManager fragmentManager, Context ctx,
			ArrayList<String> arrayList) {
		super(fragmentManager);
		af = new ArrayList<Fragment>();
		mFragmentManager = fragmentManager;
		setCount(arrayList.size());
		context = ctx;
		updateFragment(arrayList, 0);
	}

	/**
	 * For example, with count 5, three new ids and inc 1, count becomes 8 and the new fragments
	 * take pages 0 to 2 while the old ones move to 3 to 7.
	 */
	public void updateAdapter(ArrayList<String> arrayList, int inc) {
		int currentArrayListSize = count;
		int updateArrayListSize = arrayList.size();
		setCount(currentArrayListSize + updateArrayListSize);
		updateFragment(arrayList, inc);
	}

	/**
	 * aIdString must parse as an int, or Integer.parseInt throws NumberFormatException. Only that
	 * one id gets a fragment, placed last for inc 0 and first otherwise, so count grows by one.
	 */
	public void updateAdapter(ArrayList<String> arrayList, int inc, String aIdString) {
		int currentArrayListSize = count;
		setCount(currentArrayListSize + 1);
		int aId = Integer.parseInt(aIdString);
		updateFragment(arrayList, inc, aId);
	}

	@Override
	public int getCount() {
		return count;
	}

	public void updateFragment(ArrayList<String> arrayList, int inc) {
		ArrayList<Fragment> newFragments = new ArrayList<Fragment>();
		Common common = new Common();
		String language = common.checkLanguage(context);
		for (int i = 0; i < arrayList.size(); i++) {
			Bundle data = new Bundle();
			data.putString(KEY_ID, arrayList.get(i).toString());
			// The language is read once per call, so every fragment built in one batch gets the
			// same value.
			data.putString(KEY_LANG, language);

			Fragment fragment = new BookDetailsAsynctask();
			fragment.setArguments(data);
			newFragments.add(fragment);
		}
		if (inc == 0) {
			af.addAll(newFragments);
		} else {
			// Prepending builds a new list and reassigns af, so anyone holding the old list
			// reference no longer sees updates.
			newFragments.addAll(af);
			af = new ArrayList<Fragment>();
			af.addAll(newFragments);
		}
	}

	public void updateFragment(ArrayList<String> arrayList, int inc, int aId) {
		ArrayList<Fragment> newFragments = new ArrayList<Fragment>();
		Common common = new Common();
		String language = common.checkLanguage(context);
		Bundle data = new Bundle();
		data.putString(KEY_ID, "" + aId);
		data.putString(KEY_LANG, language);

		Fragment fragment = new BookDetailsAsynctask();
		fragment.setArguments(data);

		// Unlike the else branch, this one refills the same af instance after clearing it.
		if (inc == 0) {
			newFragments.addAll(af);
			newFragments.add(fragment);
			af.clear();
			af.addAll(newFragments);
		} else {
			newFragments.add(fragment);
			newFragments.addAll(af);
			af = new ArrayList<Fragment>();
			af.addAll(newFragments);
		}
	}

	@Override
	public Fragment getItem(int position) {
		// A position at or past af.size() throws IndexOutOfBoundsException, so count must never
		// run ahead of the list.
		return af.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// After the superclass detaches and saves the page, the fragment is also removed in a
		// separate transaction; commit only schedules it, so the removal finishes later.
		super.destroyItem(container, position, object);

		if (position <= this.count) {
			FragmentManager manager = mFragmentManager;
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object);
			trans.commit();
		}

	}

	public void setCount(int aCount) {
		count = aCount;
	}
}
