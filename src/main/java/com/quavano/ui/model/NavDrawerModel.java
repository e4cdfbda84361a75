/*
 * Immutable pair of an int image value and a label text for one drawer entry.
 */
package com.quavano.ui.model;

public class NavDrawerModel {

    private int img;
    private String text;

    public NavDrawerModel(int img, String text) {
        this.img = img;
        this.text = text;
    }

    public int getImg() {
        return img;
    }

    public String getText() {
        return text;
    }
}
