/*
 * Fills the activity's api field from an Api Provider, either through an instance made with create
 * or through the static injectApi.
 */
package com.velsalin.masterpass.qreader.ui;

import com.velsalin.masterpass.qreader.network.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MasterPassQRActivity_MembersInjector
        implements MembersInjector<MasterPassQRActivity> {
    private final Provider<Api> apiProvider;

    public MasterPassQRActivity_MembersInjector(Provider<Api> apiProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    public static MembersInjector<MasterPassQRActivity> create(
            Provider<Api> apiProvider) {
        return new MasterPassQRActivity_MembersInjector(apiProvider);
    }

    @Override
    public void injectMembers(MasterPassQRActivity instance) {
        // A null target throws NullPointerException; otherwise the provider is queried on every
        // call.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.api = apiProvider.get();
    }

    /**
     * Unlike injectMembers, this skips the null check on instance.
     */
    public static void injectApi(MasterPassQRActivity instance, Provider<Api> apiProvider) {
        instance.api = apiProvider.get();
    }
}
