/*
 * Holds the provider list of one biller category. getPROVIDERS returns the stored list itself,
 * which stays null until something fills the field.
 */
package com.quavano.ui.model;

import java.util.List;

/**
 * One biller category of pmbillers.json: {"PROVIDERS":[...]}.
 */
public class NG {

    private List<Provider> PROVIDERS;

    public List<Provider> getPROVIDERS() {
        return PROVIDERS;
    }

    @Override
    public String toString() {
        return "NG [PROVIDERS=" + PROVIDERS + "]";
    }
}
