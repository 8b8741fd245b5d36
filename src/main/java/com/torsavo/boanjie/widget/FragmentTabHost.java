/*
 * setup adds the tab views if the layout lacks them, stores the manager and container, and
 * registers the host as TabHost's own change listener. addTab records a TabInfo for each spec.
 * onTabChanged and onAttachedToWindow both go through doTabChanged, which detaches lastTab's
 * fragment and attaches or creates the new one in one transaction. Fragment work waits until the
 * view is attached to a window: switches before that only move the tab, and onAttachedToWindow
 * then finds restored fragments by tag and brings the container in line. setup must come before
 * addTab.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are support Fragments shown in a container of the activity:
 * {@link #setup(Context, FragmentManager, int)}, then {@link #addTab(TabSpec, Class, Bundle)} per tab.
 * The current tab's fragment is attached to the container and the others detached. A listener
 * given to {@link #setOnTabChangedListener} is told of each change after the switch.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener userListener;
    /**
     * The tab whose fragment is attached now, or null before the first switch.
     */
    private TabInfo lastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fragment transactions run only
     * during that time.
     */
    private boolean attached;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the fragment is created or found by its tag.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** Tab content of the TabHost itself: an empty view (the fragments live in the container). */
    private static class EmptyTabFactory implements TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost.setup looks up the tabs and tabcontent views, so they must exist before it runs.
        ensureHierarchy(context);
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // The superclass method is called here because the override below only stores the caller's
        // listener.
        super.setOnTabChangedListener(this);
    }

    /** Adds the TabWidget and tab content views a TabHost needs when the layout has none. */
    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) != null) {
            return;
        }
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TabWidget tw = new TabWidget(context);
        tw.setId(android.R.id.tabs);
        tw.setOrientation(TabWidget.HORIZONTAL);
        ll.addView(tw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        ll.addView(content, new LinearLayout.LayoutParams(0, 0, 0));
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        userListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Every tab gets an empty view, so TabHost's own content area shows nothing; this reads
        // the context stored by setup.
        tabSpec.setContent(new EmptyTabFactory(context));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        if (attached && fragmentManager != null) {
            // A fragment of this tag may be left from a previous instance of the activity
            info.fragment = fragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                // Detached at once so that only the current tab's fragment stays attached.
                fragmentManager.beginTransaction().detach(info.fragment).commit();
            }
        }
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (fragmentManager == null) {
            return; // not set up yet
        }
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        // Pick up fragments restored with the activity: keep the current one, detach the rest
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        // Shares the transaction, so detaching the other fragments and showing the current tab
        // commit together.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the transaction now rather than later, so the fragment is in the container when
            // this method returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before attach only the tab changes; onAttachedToWindow shows the matching fragment
        // later.
        if (attached && fragmentManager != null) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        // The caller's listener hears of every change, including one made before attach.
        if (userListener != null) {
            userListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            // There is no break, so with duplicate tags the last one added wins.
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Reselecting the shown tab, or passing an unknown tag, returns the transaction as it came
        // in, which may be null.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // Created from the class name and args, so the class needs a public no-argument
            // constructor.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            // Added under its tag so that findFragmentByTag can find it after the activity is
            // recreated.
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            // A detached fragment keeps its state and rebuilds its view when it is attached again.
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
