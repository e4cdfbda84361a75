/*
 * Loads the banks stored under the NG key of a JSON asset once and caches them in a static list.
 * It can order banks with a chosen bank first, and it maps bank names to pairs of drawable
 * resources. getBanks binds each array element to the nested Bank class through Gson.
 * getBankDrawable and getBankImageRes look the name up in the static table built at class load, so
 * icons exist only for names listed there.
 */
package com.quavano.ui.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.quavano.ui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds information about banks
 */
public class PMBillers {

    /**
     * Null until the first getBanks call; after that the same list is returned, even when loading
     * failed part way.
     */
    private static List<Bank> sBanks;

    /**
     * Keyed by exact bank name, case included; index 0 holds the selected-state image and index 1
     * the default one.
     */
    private static Map<String, int[]> localDrawables;

    static {
        localDrawables = new HashMap<>(20);
        localDrawables.put("ACCESS", new int[]{R.drawable.access_active, R.drawable.access_unactive});
        localDrawables.put("ABMFB", new int[]{R.drawable.abmfb_active, R.drawable.abmfb_unactive});
        localDrawables.put("PARALLEX MFB", new int[]{R.drawable.parallexbank_active, R.drawable.parallexbank_unactive});
        localDrawables.put("JAIZ BANK", new int[]{R.drawable.jaiz_active, R.drawable.jaiz_unactive});
        localDrawables.put("KEYSTONE", new int[]{R.drawable.keystone_active, R.drawable.keystone_unactive});
        localDrawables.put("CMFB", new int[]{R.drawable.cmfb_active, R.drawable.cmfb_unactive});
        localDrawables.put("ECOBANK", new int[]{R.drawable.ecobank_active, R.drawable.ecobank_unactive});
        localDrawables.put("FCMB", new int[]{R.drawable.fcmb_active, R.drawable.fcmb_unactive});
        localDrawables.put("FIDELITY", new int[]{R.drawable.fidelity_active, R.drawable.fidelity_unactive});
        localDrawables.put("FIRST BANK", new int[]{R.drawable.firstbank_active, R.drawable.firstbank_unactive});
        localDrawables.put("GTBANK", new int[]{R.drawable.gtb_active, R.drawable.gtb_unactive});
        localDrawables.put("POLARIS", new int[]{R.drawable.polaris_active, R.drawable.polaris_unactive});
        localDrawables.put("STANBIC IBTC", new int[]{R.drawable.stanbic_active, R.drawable.stanbic_unactive});
        localDrawables.put("Sterling", new int[]{R.drawable.sterling_active, R.drawable.sterling_unactive});
        localDrawables.put("UBA", new int[]{R.drawable.uba_active, R.drawable.uba_unactive});
        localDrawables.put("Union Bank", new int[]{R.drawable.union_active, R.drawable.union_unactive});
        localDrawables.put("Unity", new int[]{R.drawable.unity_active, R.drawable.unity_unactive});
        localDrawables.put("Wema", new int[]{R.drawable.wema_active, R.drawable.wema_unactive});
        localDrawables.put("Zenith", new int[]{R.drawable.zenith_active, R.drawable.zenith_unactive});
        localDrawables.put("DIAMOND", new int[]{R.drawable.diamond_active, R.drawable.diamond_unactive});
        localDrawables.put("HERITAGE", new int[]{R.drawable.heritage_active, R.drawable.heritage_unactive});
        localDrawables.put("ACCION MFB", new int[]{R.drawable.accion_active, R.drawable.accion_unactive});
    }

    /**
     * Gets the list of banks
     * @param context context
     * @return {@link List} of {@link Bank}s
     */
    public static List<Bank> getBanks(Context context) {
        if(sBanks != null)
            return sBanks;
        sBanks = new ArrayList<>(20);

        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open("pmbillers.json");
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(is)));
            Gson gson = new GsonBuilder().create();
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                // Only the first top-level "bank" key is read. The break after it ends the loop,
                // so later keys are never visited and no endObject is needed before close.
                if(name.equals("bank")) {
                    reader.beginObject();
                    while(reader.hasNext()) {
                        String countryCode = reader.nextName();
                        // Entries for other country codes are skipped whole; once the NG array is
                        // read, the break leaves the remaining codes unread.
                        if(countryCode.equals("NG")) {
                            reader.beginArray();
                            while(reader.hasNext()) {
                                // Each fromJson call consumes exactly one array element, so the
                                // loop ends when the array runs out.
                                Bank bank = gson.fromJson(reader, Bank.class);
                                sBanks.add(bank);
                            }
                            reader.endArray();
                            break;
                        } else {
                            reader.skipValue();
                        }
                    }
                    break;
                } else {
                    reader.skipValue();
                }
            }
            reader.close();
        } catch (IOException e) {
            // Only IOException is caught; a Gson JsonSyntaxException from a malformed element
            // propagates to the caller.
            e.printStackTrace();
        }
        return sBanks;
    }

    /**
     * Builds a comparator that sorts the bank whose code equals bankCode ahead of every other
     * bank.
     */
    public static Comparator<? super Bank> getBanksComparator(final String bankCode) {
        return new Comparator<Bank>() {
            @Override
            public int compare(Bank lhs, Bank rhs) {
                int res;
                // getBankCode must not be null here or equals throws; a null bankCode simply
                // matches nothing and leaves plain name order.
                if(lhs.getBankCode().equals(bankCode)) {
                    res = -1;
                } else if(rhs.getBankCode().equals(bankCode)) {
                    res = 1;
                } else {
                    String lname = lhs.getBankName();
                    String rname = rhs.getBankName();
                    // Names are compared ignoring case first, and only ties fall back to
                    // compareTo. So "abc" and "Abc" still get a fixed order: 'A' (65) minus 'a'
                    // (97) is -32, which puts "Abc" first.
                    res = String.CASE_INSENSITIVE_ORDER.compare(lname, rname);
                    if(res == 0) {
                        res = lname.compareTo(rname);
                    }
                }
                return res;
            }
        };
    }

    /**
     * Returns null for names missing from the table. Otherwise it returns a StateListDrawable that
     * shows the first image while selected and the second in every other state.
     */
    public static Drawable getBankDrawable(Context context, Bank bank) {
        if(!localDrawables.containsKey(bank.getBankName()))
            return null;
        int[] drawableRes = localDrawables.get(bank.getBankName());
        Drawable d1 = ContextCompat.getDrawable(context, drawableRes[0]);
        Drawable d2 = ContextCompat.getDrawable(context, drawableRes[1]);
        // States are tried in the order added, so the selected state must go in before WILD_CARD,
        // which matches every state and would otherwise always win.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] { android.R.attr.state_selected }, d1);
        d.addState(StateSet.WILD_CARD, d2);
        return d;
    }

    public static int getBankImageRes(String bankName) {
        // Returns the selected-state image id, or 0 for an unknown name; Android treats 0 as no
        // resource.
        return localDrawables.containsKey(bankName)?localDrawables.get(bankName)[0]:0;
    }

    public static class Bank {

        @SerializedName("Bank_Name")
        private String bankName;

        @SerializedName("Bank_code")
        private String bankCode;

        @SerializedName("country_code_text")
        private String countryCode;

        @SerializedName("country_currency_Symbol")
        private String countryCurrency;

        @SerializedName("activeicon")
        private String activeIcon;

        /**
         * Bound as an int, so a value Gson cannot read as a number makes fromJson throw during
         * getBanks.
         */
        @SerializedName("Country_Code")
        private int countryPhoneExt;

        public String getActiveIcon() {
            return activeIcon;
        }

        public void setActiveIcon(String activeIcon) {
            this.activeIcon = activeIcon;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCurrency() {
            return countryCurrency;
        }

        public void setCountryCurrency(String countryCurrency) {
            this.countryCurrency = countryCurrency;
        }

        public int getCountryPhoneExt() {
            return countryPhoneExt;
        }

        public void setCountryPhoneExt(int Country_Code) {
            this.countryPhoneExt = Country_Code;
        }
    }

}
