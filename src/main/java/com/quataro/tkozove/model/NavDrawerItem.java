/*
 * A mutable entry that NavDrawerListAdapter reads each time it draws a row. The title is fixed at
 * construction, while the count and its visibility can change afterwards.
 */
package com.quataro.tkozove.model;

/**
 * One entry of the navigation drawer: its title and a counter that shows only when made visible.
 */
public class NavDrawerItem {

    private String title;
    /**
     * Kept as text because the adapter passes it straight to TextView.setText; it reads 0 if made
     * visible before it is set.
     */
    private String count = "0";
    private boolean isCounterVisible = false;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }

    public void setCounterVisibility(boolean isCounterVisible) {
        this.isCounterVisible = isCounterVisible;
    }
}
