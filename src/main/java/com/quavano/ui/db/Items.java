package com.quavano.ui.db;

/**
 * One seeded row of the items table.
 */
public class Items {

    String title;
    String type;

    // Empty constructor
    public Items() {

    }

    // setting title
    public void setTitle(String title) {
        this.title = title;
    }

    // setting type
    public void setType(String type) {
        this.type = type;
    }
}
