/*
 * Supplies the Api field of PayWalletElectricity from a Provider, when the Dagger component's
 * inject call runs during onCreate.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayWalletElectricity_MembersInjector implements MembersInjector<PayWalletElectricity> {
    private final Provider<Api> apiProvider;

    public PayWalletElectricity_MembersInjector(Provider<Api> apiProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    public static MembersInjector<PayWalletElectricity> create(Provider<Api> apiProvider) {
        return new PayWalletElectricity_MembersInjector(apiProvider);
    }

    @Override
    public void injectMembers(PayWalletElectricity instance) {
        // A null instance is rejected with NullPointerException before any field is set.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.api = apiProvider.get();
    }

    /**
     * Static form that sets api on the given instance without the null check.
     */
    public static void injectApi(PayWalletElectricity instance, Provider<Api> apiProvider) {
        instance.api = apiProvider.get();
    }

}
