/*
 * Hands out one Dagger ApiComponent per API base URL, caching each in a static map so later
 * lookups reuse it.
 */
package com.quavano.ui;

import com.quavano.ui.dagger.ApiComponent;
import com.quavano.ui.dagger.ApiModule;
import com.quavano.ui.dagger.DaggerApiComponent;

import java.util.HashMap;

public class  DaggerUtil {

    // One component per base URL, built on first use.
    private static HashMap<String, ApiComponent> sApiComponents = new HashMap<>(2);

public static  ApiComponent getApiComponent(String apiBaseUrl) {
    ApiComponent component = sApiComponents.get(apiBaseUrl);
    // On a miss, builds one around an ApiModule for this URL and stores it under that URL.
    if (component == null) {
        component = DaggerApiComponent.builder()
                .apiModule(new ApiModule(apiBaseUrl))
                .build();
        sApiComponents.put(apiBaseUrl, component);
    }
    return component;
}

}
