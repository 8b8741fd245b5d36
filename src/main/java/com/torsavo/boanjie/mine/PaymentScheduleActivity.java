/*
 * Shows a titled payment schedule split into three swipeable pages: current month, within three
 * months, and after three months. The fragments are built once, when the activity object is
 * constructed, and held in pages. PagerAdapter hands them to a ViewPager, and the TabLayout takes
 * its tab labels from the adapter's page titles.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.paymentschedule.AfterThreeMonthFragment;
import com.torsavo.boanjie.mine.paymentschedule.CurrentMonthFragment;
import com.torsavo.boanjie.mine.paymentschedule.InThreeMonthFragment;

public class PaymentScheduleActivity extends BaseActivity {

    /**
     * Array order is page order. getCount and getItem read this array, so the title resource array
     * must line up with it.
     */
    private Fragment[] pages = {
            CurrentMonthFragment.newInstance(),
            InThreeMonthFragment.newInstance(),
            AfterThreeMonthFragment.newInstance()
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_schedule;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        setTitleText(R.string.date_of_payment);
        setLeftIcon(R.mipmap.back_black);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // With autoRefresh true, the TabLayout rebuilds its tabs whenever the adapter reports a
        // data change, labelling them from getPageTitle.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    /**
     * Non-static so it can read the activity's pages array and resources.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Must hold at least pages.length entries. getPageTitle indexes it directly, so a shorter
         * array throws for the last positions.
         */
        private String[] titles = getResources().getStringArray(R.array.payment_schedule_title);

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt instance for each position. FragmentPagerAdapter calls
            // this only when its FragmentManager has no fragment for that position yet.
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
