/*
 * Reads bank locations from a JSON asset once and keeps them in a static list that every later
 * call returns. Gson's streaming reader walks the top-level object. It binds each element of the
 * bank_location array to a BankLocation and skips every other key.
 */
package com.quavano.ui.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.quavano.ui.model.BankLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AtmLocator {

    private static List<BankLocation> sBankLocation;

    /**
     * Gets the list of BankLocations
     * @param context context
     * @return {@link List} of {@link BankLocation}s
     */
    public static List<BankLocation> getBankLocations(Context context) {
        // The list is assigned before parsing. After an IOException it keeps whatever elements
        // were read, and later calls return that list without reading the asset again.
        if(sBankLocation != null)
            return sBankLocation;
        sBankLocation = new ArrayList<>(150);

        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open("atm_locator_1.json");
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(is)));
            Gson gson = new GsonBuilder().create();
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                // Only the array under this key is bound; if the key is absent, the cached list
                // stays empty.
                if(name.equals("bank_location")) {
                    reader.beginArray();
                    while(reader.hasNext()) {
                        BankLocation bankLocation = gson.fromJson(reader, BankLocation.class);
                        sBankLocation.add(bankLocation);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sBankLocation;
    }

}
