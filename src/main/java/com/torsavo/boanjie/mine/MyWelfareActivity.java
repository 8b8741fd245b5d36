/*
 * Shows a titled screen with two tabs of welfare fragments, investment envelopes and bonus
 * coupons. initView builds the tabs inline: it fills the TabInfo list, sets up the FragmentTabHost
 * against the realtabcontent container, hides the tab dividers and adds the tabs in list order.
 * createTabIndicator inflates each tab's label and depends on the inflater field being set before
 * the add loop.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.home.TabInfo;
import com.torsavo.boanjie.mine.fragment.welfare.BonusCouponsFragment;
import com.torsavo.boanjie.mine.fragment.welfare.InvestEnvelopesFragment;
import com.torsavo.boanjie.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

public class MyWelfareActivity extends BaseActivity {
    /**
     * Holds the two tabs in display order. initView appends to it, so initView must run once per
     * instance.
     */
    private List<TabInfo> tabs = new ArrayList<>(2);

    private LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_welfare;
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
        setTitleText(R.string.my_welfare);
        setLeftIcon(R.mipmap.back_black);

        TabInfo tab1 = new TabInfo(R.string.invest_envelopes, InvestEnvelopesFragment.class, R.drawable.selector_tab_invest_envelopes);
        TabInfo tab2 = new TabInfo(R.string.bonus_coupons, BonusCouponsFragment.class, R.drawable.selector_tab_bonus_coupons);
        tabs.add(tab1);
        tabs.add(tab2);

        inflater = LayoutInflater.from(this);
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // Must precede getTabWidget and addTab, since it binds the fragment manager and the
        // container view the tab fragments go into.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        tabHost.setCurrentTab(0);
        for(TabInfo tab : tabs) {
            // The localized title doubles as the tab tag, and the fragment receives no arguments.
            tabHost.addTab(tabHost.newTabSpec(getString(tab.getTitleResId()))
                    .setIndicator(createTabIndicator(tab)), tab.getFragmentClass(), null);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {

            }
        });
    }

    private View createTabIndicator(TabInfo tab) {
        // A null parent means the root's layout_ attributes are dropped. The TabInfo's title
        // resource is the only data shown.
        View tabIndicator = inflater.inflate(R.layout.tab_indicator1, null);
        TextView title = tabIndicator.findViewById(R.id.txt_indicator);
        title.setText(tab.getTitleResId());
        return tabIndicator;
    }
}
