/*
 * Drawer toggle that fades the toolbar while the drawer slides and rebuilds the activity's options
 * menu once the drawer is fully open or closed. DrawerFragment.setUp creates it and registers it
 * as the drawer's listener.
 */
package com.school.optimize.fragments;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.FragmentActivity;

import com.school.optimize.R;

public final class DrawerToggle extends ActionBarDrawerToggle {
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    public final DrawerFragment fragment;


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // Alpha runs from 1 when closed to 0.5 when fully open; for example, halfway (0.5) gives 1
        // - 0.25 = 0.75.
        this.toolbar.setAlpha((float) 1 - slideOffset / (float) 2);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Both onDrawerClosed and onDrawerOpened rebuild the options menu of the fragment's activity.
        Activity activity = this.fragment.getActivity();
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        Activity activity = this.fragment.getActivity();
        activity.invalidateOptionsMenu();
    }

    public DrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar, DrawerFragment fragment, FragmentActivity activity) {
        // The two string resources are the accessibility descriptions for the open and close
        // actions.
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.fragment = fragment;
    }
}
