/*
 * Hosts four tabs, new pictures, top pictures, new users and top users in that order, each running
 * its own activity through a LocalActivityManager. onCreate creates the manager and dispatches
 * create before initWidget builds the tabs, and onResume and onPause forward to it so the embedded
 * activities follow this one. Tab labels are read from string resources into the static names
 * before any tab is built.
 */
package cn.com.landeto.paituo.main;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;

import java.io.Serializable;

public class TopsActivity extends RootActivity implements TabHost.TabContentFactory, Serializable {
    private LocalActivityManager mLocalActivityManager;
    private TabHost tabHost;
    private static final long serialVersionUID = 1L;
    /**
     * Avatars per row; TopUserActivity divides the screen width by it and steps its row grouping
     * by it.
     */
    final static int COUNT_PER_ROW = 4;
    /**
     * Type codes sent in the "type" extra to pick which list an embedded activity shows.
     */
    final static int TOP_PIC = 1;
    final static int NEW_PIC = 2;
    final static int TOP_USER = 3;
    final static int NEW_USER = 4;
    /**
     * Empty until initWidget fills them from resources.
     */
    static String TOP_PIC_NAME = "";
    static String NEW_PIC_NAME = "";
    static String TOP_USER_NAME = "";
    static String NEW_USER_NAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tops);
        // Passing false lets several embedded activities stay running at once.
        mLocalActivityManager = new LocalActivityManager(this, false);
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        initWidget();
    }

    private void initWidget() {
        TOP_PIC_NAME = this.getText(R.string.TOP_PIC_NAME).toString();
        NEW_PIC_NAME = this.getText(R.string.NEW_PIC_NAME).toString();
        TOP_USER_NAME = this.getText(R.string.TOP_USER_NAME).toString();
        NEW_USER_NAME = this.getText(R.string.NEW_USER_NAME).toString();
        tabHost = (TabHost) this.findViewById(R.id.my_tabhost);
        tabHost.setBackgroundResource(R.color.Zenvatra_blue);
        // The manager must be given to setup because each tab's content is an Intent.
        tabHost.setup(this.mLocalActivityManager);
        setupTab(new TextView(this), NEW_PIC);
        setupTab(new TextView(this), TOP_PIC);
        setupTab(new TextView(this), NEW_USER);
        setupTab(new TextView(this), TOP_USER);
    }

    private void setupTab(final View view, final int type) {
        String name = "";
        // Picture tabs keep this TopPicActivity intent; the user tabs replace it with
        // TopUserActivity.
        Intent intent = new Intent(this, TopPicActivity.class);
        switch (type) {
            case TOP_PIC:
                name = TOP_PIC_NAME;
                intent.putExtra("type", TOP_PIC);
                break;
            case NEW_PIC:
                name = NEW_PIC_NAME;
                intent.putExtra("type", NEW_PIC);
                break;
            case TOP_USER:
                name = TOP_USER_NAME;
                intent = new Intent(this, TopUserActivity.class);
                intent.putExtra("type", TOP_USER);
                break;
            case NEW_USER:
                name = NEW_USER_NAME;
                intent = new Intent(this, TopUserActivity.class);
                intent.putExtra("type", NEW_USER);
                break;
        }
        // Putting this activity in an extra needs it to be Serializable; TopUserActivity reads it
        // back as "Context".
        intent.putExtra("Context", this);
        View tabview = createTabView(tabHost.getContext(), name);

        // setIndicator ： 名称
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(name).setIndicator(tabview).setContent(intent);

        tabHost.addTab(tabSpec);
    }

    private static View createTabView(final Context context, final String text) {
        // R.layout.tabs_bg ： tabs的背景
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * No tab is built with this factory; each tab's content is set from an Intent in setupTab.
     */
    public View createTabContent(String tag) {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(true);
    }
}
