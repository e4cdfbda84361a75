/*
 * Dagger members injector that sets the activity's api field by asking the given Provider for an
 * Api, either through an instance made by create or through the static injectApi.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayAirtimeDataActivity_MembersInjector implements MembersInjector<PayAirtimeDataActivity> {
    public PayAirtimeDataActivity_MembersInjector(Provider<Api> apiProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    @Override
    public void injectMembers(PayAirtimeDataActivity instance) {
        // A null target is rejected with NullPointerException; each injection asks the provider
        // again.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.api = this.apiProvider.get();
        }
    }

    private final Provider<Api> apiProvider;

    public static MembersInjector<PayAirtimeDataActivity> create(Provider<Api> apiProvider) {
        return new PayAirtimeDataActivity_MembersInjector(apiProvider);
    }

    public static void injectApi(PayAirtimeDataActivity instance, Provider<Api> apiProvider) {
        instance.api = apiProvider.get();
    }
}
