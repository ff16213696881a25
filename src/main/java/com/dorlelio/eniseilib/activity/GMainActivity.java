/*
 * Sets up the main screen: a toolbar titled with the current category, a drawer listing the main
 * category followed by each cate_title entry, and a ViewPager whose tabs are built from tabOrder.
 * Picking a drawer entry passes its title to update on every tab, retitles the toolbar and closes
 * the drawer. The same tabs array backs the pager adapter, the drawer listener and
 * updatePhotoFragment, so all three reach the same fragment instances. onCreate also schedules the
 * AlarmReceiver alarm, and the options menu opens the feedback screen.
 */
package com.dorlelio.eniseilib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.controlvariable.UniPref;
import com.dorlelio.eniseilib.fragment.AbsTabFragment;
import com.dorlelio.eniseilib.fragment.NewsFragment;
import com.dorlelio.eniseilib.fragment.PhotosFragment;
import com.dorlelio.eniseilib.fragment.VideosFragment;
import com.dorlelio.eniseilib.service.AlarmReceiver;

/**
 * Main screen: the tabs named by tabName in the order of tabOrder, and a drawer that picks the
 * category every tab shows.
 */
public class GMainActivity extends PListActivity {
    /**
     * Item id of the one entry onCreateOptionsMenu adds.
     */
    private static final int MENU_FEEDBACK = 0;

    private AbsTabFragment[] tabs;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Falls back to the main category when none was chosen yet, so the toolbar title starts on
        // it.
        if (UniGlobal.currentCate == null || UniGlobal.currentCate.equals(""))
            UniGlobal.currentCate = UniGlobal.mainCate;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(UniGlobal.currentCate);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigation = (NavigationView) findViewById(R.id.nav_view);
        View header = navigation.getHeaderView(0);
        ((TextView) header.findViewById(R.id.tvAppName)).setText(UniGlobal.appName);
        ((TextView) header.findViewById(R.id.tvSubtitle)).setText(UniGlobal.menuSubtitle);
        Menu categories = navigation.getMenu();
        // The main category takes id and order 0 and category i takes i + 1, so drawer order
        // follows cate_title; cate_icon needs at least as many entries as cate_title.
        categories.add(0, 0, 0, UniGlobal.mainCate).setIcon(preferences.getInt(UniPref.pref_icon, R.drawable.icon144));
        for (int i = 0; i < UniGlobal.cate_title.length; i++)
            categories.add(0, i + 1, i + 1, UniGlobal.cate_title[i]).setIcon(UniGlobal.cate_icon[i]);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The menu title is the category name handed to the tabs, so drawer titles must
                // equal category names.
                getSupportActionBar().setTitle(item.getTitle());
                for (AbsTabFragment tab : tabs)
                    tab.update(item.getTitle().toString());
                drawer.closeDrawers();
                return true;
            }
        });

        // One tab per tabOrder entry; getPageTitle reads tabName at the same position, so tabName
        // must be at least as long.
        tabs = new AbsTabFragment[UniGlobal.tabOrder.length];
        for (int i = 0; i < tabs.length; i++) {
            // Any entry other than "photos" or "videos" gives a news tab; tabOrder {"news",
            // "photos"} gives NewsFragment at 0 and PhotosFragment at 1.
            if (UniGlobal.tabOrder[i].equals("photos"))
                tabs[i] = new PhotosFragment();
            else if (UniGlobal.tabOrder[i].equals("videos"))
                tabs[i] = new VideosFragment();
            else
                tabs[i] = new NewsFragment();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Every tab stays alive, so a new category reaches all of them.
        pager.setOffscreenPageLimit(tabs.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands out the prebuilt instance rather than a new fragment, so the drawer
                // listener updates the fragments the pager shows.
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return UniGlobal.tabName[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // Scheduled on every onCreate, including each recreation of the activity.
        new AlarmReceiver().setAlarm(this);
    }

    /**
     * Called by the news tab once news are in: the photos tab starts looking for their images.
     */
    public void updatePhotoFragment() {
        // Every PhotosFragment in the tabs starts, whatever its position.
        for (AbsTabFragment tab : tabs) {
            if (tab instanceof PhotosFragment)
                ((PhotosFragment) tab).startPhoto();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_FEEDBACK, Menu.NONE, "Feedback");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the default handling.
        if (item.getItemId() == MENU_FEEDBACK) {
            startActivity(new Intent(this, DoFeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
