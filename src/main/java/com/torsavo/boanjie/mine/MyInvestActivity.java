/*
 * Shows three investment record tabs under the activity's own header, with the base title bar
 * hidden. The header's bt_back button is wired in initTabs and leaves through onBackPressed.
 * initTabs builds the TabInfo list, sets up the FragmentTabHost on the realtabcontent container,
 * turns off the tab widget's dividers and adds one tab per entry in list order. Each indicator
 * comes from createTabIndicator, which relies on the inflater field being set just before the
 * loop.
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
import com.torsavo.boanjie.mine.invest.ContractRecordFragment;
import com.torsavo.boanjie.mine.invest.RaisingInvestRecordFragment;
import com.torsavo.boanjie.mine.invest.InvestRecordFragment;
import com.torsavo.boanjie.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the back button. onClick never checks which view was
 * clicked.
 */
public class MyInvestActivity extends BaseActivity implements View.OnClickListener {

    private List<TabInfo> tabs = new ArrayList<>(3);

    private LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_invest;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
        setLeftIcon(R.mipmap.back_black);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        initTabs();
    }

    private void initTabs() {
        // The base title bar is hidden, so this button in the activity's own layout is the way
        // back.
        findViewById(R.id.bt_back).setOnClickListener(this);

        TabInfo tab1 = new TabInfo(R.string.participate, RaisingInvestRecordFragment.class, R.drawable.selector_tab_participate);
        TabInfo tab2 = new TabInfo(R.string.investment, InvestRecordFragment.class, R.drawable.selector_tab_investment);
        TabInfo tab3 = new TabInfo(R.string.paid_back, ContractRecordFragment.class, R.drawable.selector_tab_paid_back);
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        inflater = LayoutInflater.from(this);
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Called after setup. It stops the tab widget from drawing a divider between indicators.
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        tabHost.setCurrentTab(0);
        for(TabInfo tab : tabs) {
            // Tabs appear in list order, and each one's tag is its localized title.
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
        // Only the title text is filled in. With a null parent the root's layout_ attributes are
        // ignored.
        View tabIndicator = inflater.inflate(R.layout.tab_indicator1, null);
        TextView title = tabIndicator.findViewById(R.id.txt_indicator);
        title.setText(tab.getTitleResId());
        return tabIndicator;
    }

    @Override
    public void onClick(View view) {
        // Any registered click closes the screen, and bt_back is the only view registered.
        onBackPressed();
    }
}
