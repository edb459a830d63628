package com.school.optimize.models;

/**
 * One row of the navigation drawer: its title.
 */
public class NavDrawerItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
