/*
 * Shows a titled screen with four tabs, each hosting a record fragment: all transactions,
 * recharges, withdrawals and investments. initView sets the back icon and title, then initTabs
 * builds the TabInfo list. It then sets up the FragmentTabHost against the support fragment
 * manager and the realtabcontent container, and adds one tab per list entry in list order.
 * createTabIndicator makes each tab's label and reads the inflater field that initTabs assigns
 * first.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.home.TabInfo;
import com.torsavo.boanjie.mine.fund.AllTransactionsFragment;
import com.torsavo.boanjie.mine.invest.InvestRecordFragment;
import com.torsavo.boanjie.mine.fund.RechargeRecordFragment;
import com.torsavo.boanjie.mine.fund.WithdrawRecordFragment;
import com.torsavo.boanjie.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

public class FinancialDetailsActivity extends BaseActivity {
    /**
     * Filled by initTabs in display order. Each call appends all four entries again, so initTabs
     * must run once per activity instance.
     */
    private List<TabInfo> tabs = new ArrayList<>(4);

    private LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_financial_details;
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
        setLeftIcon(R.mipmap.back_black);
        setTitleText(R.string.financial_details);
        initTabs();
    }

    private void initTabs() {
        TabInfo tab1 = new TabInfo(R.string.all_transactions, AllTransactionsFragment.class, 0);
        TabInfo tab2 = new TabInfo(R.string.recharge_record, RechargeRecordFragment.class, 0);
        TabInfo tab3 = new TabInfo(R.string.withdraw_record, WithdrawRecordFragment.class, 0);
        TabInfo tab4 = new TabInfo(R.string.invest_record, InvestRecordFragment.class, 0);
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);
        tabs.add(tab4);

        // Must be assigned before the loop below, because createTabIndicator inflates through this
        // field.
        inflater = LayoutInflater.from(this);
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // setup comes before addTab because it supplies the fragment manager and the
        // realtabcontent container that each tab's fragment class is placed into.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setCurrentTab(0);
        for(TabInfo tab : tabs) {
            // The localized title doubles as the tab tag. The fragment class gets null as its
            // arguments, so no Bundle is passed.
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
        // With a null parent the inflater ignores the root's layout_ attributes. Only the title
        // resource from the TabInfo is shown in the indicator.
        View tabIndicator = inflater.inflate(R.layout.tab_indicator1, null);
        TextView title = tabIndicator.findViewById(R.id.txt_indicator);
        title.setText(tab.getTitleResId());
        return tabIndicator;
    }

}
