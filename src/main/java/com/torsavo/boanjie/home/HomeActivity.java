/*
 * Hosts the app's four bottom tabs, backed by HomeFragment, ArrangeFinanceFragment,
 * InteractFragment and MineFragment in a tab host. loadData builds the tabs and then picks the
 * start tab from the launching intent's "tab" extra, and onNewIntent repeats that choice when the
 * activity is reused. Switching to the interaction or account tab while App.userInfo is null opens
 * the login screen. App.switchToFirstTab asks onResume to jump back to the first tab once, and
 * back must be pressed twice within two seconds to close the screen.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.interact.InteractFragment;
import com.torsavo.boanjie.util.StatusBarUtil;
import com.torsavo.boanjie.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {


    private FragmentTabHost tabHost;
    private boolean initialized = false;
    /**
     * List order is the tab index: 0 is the HomeFragment tab, which onResume selects and
     * selectTabFromIntent uses as its default.
     */
    private List<TabInfo> tabs = new ArrayList<TabInfo>(4);
    private LayoutInflater inflater;
    /**
     * Time of the last back press that showed the exit hint; it is zero until the first press.
     */
    private long lastBackPressTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {
        // Tabs are built here rather than in initView, and tabHost exists only after this call.
        initialized = true;
        initTabs();
    }

    private void initTabs(){
        TabInfo tabInfoIndex = new TabInfo(R.string.index, HomeFragment.class,R.drawable.selector_tab_index);
        TabInfo tabInfoArrang = new TabInfo(R.string.arrange_finance,ArrangeFinanceFragment.class, R.drawable.selector_tab_arrange_finance);
        TabInfo tabInfoInteract = new TabInfo(R.string.interact, InteractFragment.class, R.drawable.selector_tab_interact);
        TabInfo tabInfoMine = new TabInfo(R.string.mine,MineFragment.class, R.drawable.selector_tab_mine);
        this.tabs.add(tabInfoIndex);
        this.tabs.add(tabInfoArrang);
        this.tabs.add(tabInfoInteract);
        this.tabs.add(tabInfoMine);

        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this,getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        for (TabInfo tab:tabs){
            // Each tab's id is its title string, which is what the tab-change listener compares
            // against.
            TabHost.TabSpec mSpec = tabHost.newTabSpec(getString(tab.getTitle())).setIndicator(createTabIndicator(tab));
            tabHost.addTab(mSpec,tab.getFragmentClass(),null);
        }


        // Tabs that need a logged-in user send guests to the login screen
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if ((tabId.equals(getString(R.string.interact)) || tabId.equals(getString(R.string.mine))) && App.userInfo==null){
                    Intent intent = new Intent(HomeActivity.this, LoginStepOneActivity.class);
                    startActivity(intent);
                }
            }
        });


        // Must follow the tab setup, because it selects a tab by index.
        selectTabFromIntent();
    }
    private View createTabIndicator(TabInfo tab){
        View view = inflater.inflate(R.layout.tab_indicator,null);
        ImageView icon = view.findViewById(R.id.icon_tab);
        TextView title = view.findViewById(R.id.txt_indicator);
        icon.setBackgroundResource(tab.getIcon());
        title.setText(tab.getTitle());

        return view;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // One-shot flag: clearing it before switching limits the jump to the first tab to a single
        // resume.
        if (App.switchToFirstTab) {
            App.switchToFirstTab=!App.switchToFirstTab;
            tabHost.setCurrentTab(0);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        final int action = event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // The first press, or one more than 2000 ms after the last, only shows the hint and
            // records the time; a second press within 2000 ms finishes the activity. The back
            // event is consumed either way.
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, R.string.click_again_will_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtil.setColor(this,null,Color.TRANSPARENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets selectTabFromIntent read its "tab" extra instead of the one
        // that first launched the activity.
        setIntent(intent);
        selectTabFromIntent();
    }

    private void selectTabFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to tab 0.
            int tabIndex = intent.getIntExtra("tab", 0);
            tabHost.setCurrentTab(tabIndex);
        } else {
            tabHost.setCurrentTab(0);
        }
    }

}
