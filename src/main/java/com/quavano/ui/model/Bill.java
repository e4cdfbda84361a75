package com.quavano.ui.model;

import java.util.List;

/**
 * pmbillers.json: {"merchant":{"NG":[category, ...]}, "bank":{...}}. The bank part is read by
 * PMBillers.
 */
public class Bill {

    private Merchant merchant;

    public Merchant getMerchant() {
        return merchant;
    }

    public static class Merchant {

        private List<NG> NG;

        public List<NG> getNG() {
            return NG;
        }

        @Override
        public String toString() {
            return "Merchant [NG=" + NG + "]";
        }
    }
}
