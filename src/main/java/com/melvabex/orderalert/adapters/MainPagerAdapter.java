/*
 * Supplies a pager with a single page, a StreamFragment titled from a string resource, and passes
 * filter and date changes on to that fragment. getItem creates the fragment and keeps a reference
 * to it, so setArgs can only trigger a reload once the pager has built page 0.
 */
package com.melvabex.orderalert.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.fragments.StreamFragment;
import com.melvabex.orderalert.library.adapters.AMainPagerAdapter;

public class MainPagerAdapter extends AMainPagerAdapter {

    private static final int PAGE_COUNT = 1;

    private String[] mTabTitles = new String[PAGE_COUNT];

    private StreamFragment mStreamFragment;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
        mTabTitles[0] = mContext.getString(R.string.stream_title);
    }

    @Override
    public final void setArgs(String filter, String date, boolean createdDateChecked) {
        saveDates(filter, date);
        if (mStreamFragment != null) {
            // The comparison uses getDate() as it stands after saveDates; a reload happens when
            // that differs from the new date, or always when createdDateChecked is true.
            if (!date.equals(getDate()) || createdDateChecked) {
                setDate(date);
                mStreamFragment.downloadNewOrders(mFilter, null, true, createdDateChecked);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            mStreamFragment = StreamFragment.newInstance(mTabTitles[position], mFilter, getOrderId(), isStoreChanged());
            return mStreamFragment;
        }
        // Any position other than 0 yields null; getCount of one keeps the pager from asking for
        // another.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
