/*
 * Declares the Dagger component that fills the injected fields of the app's screens from ApiModule
 * and its network objects. Each inject overload takes one screen type. Dagger generates
 * DaggerApiComponent from this interface, and that class decides which providers each screen
 * receives.
 */
package com.quavano.ui.dagger;

import com.quavano.ui.ActivationPage;
import com.quavano.ui.AddAccount;
import com.quavano.ui.Login;
import com.quavano.ui.PayAirtimeDataActivity;
import com.quavano.ui.PayCableTvFinal;
import com.quavano.ui.PayCableTvVerify;
import com.quavano.ui.PayChurchesActivity;
import com.quavano.ui.PayDataActivity;
import com.quavano.ui.PayElectricity;
import com.quavano.ui.ReplyToMessageFinalActivity;
import com.quavano.ui.SavedTransaction;
import com.quavano.ui.SavedTransactionSend;
import com.quavano.ui.SendMessageActivity;
import com.quavano.ui.SignUp;
import com.quavano.ui.SignUpExisting;
import com.quavano.ui.UnityMain;
import com.quavano.ui.unitywallet.CodeActivationWallet;
import com.quavano.ui.unitywallet.LoginWallet;
import com.quavano.ui.unitywallet.PayWalletAirtimeDataActivity;
import com.quavano.ui.unitywallet.PayWalletCableTvFinal;
import com.quavano.ui.unitywallet.PayWalletCableTvVerify;
import com.quavano.ui.unitywallet.PayWalletChurchesActivity;
import com.quavano.ui.unitywallet.PayWalletDataActivity;
import com.quavano.ui.unitywallet.PayWalletElectricity;
import com.quavano.ui.unitywallet.ReceiverMobileActivityWallett;
import com.quavano.ui.unitywallet.SignUpWallet;
import com.quavano.ui.unitywallet.WalletMainActivity;
import com.quavano.ui.unitywallet.WalletSavedTransaction;
import com.quavano.ui.unitywallet.WalletSavedTransactionSend;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApiModule.class})
public interface ApiComponent {
    // Overloads resolve on the argument's compile-time type, so a screen must be passed as its own
    // class for its fields to be filled.
    void inject(ReplyToMessageFinalActivity replyToMessageFinalActivity);

    void inject(SavedTransactionSend savedTransactionSend);

    void inject(SendMessageActivity sendMessageActivity);

    void inject(SavedTransaction savedTransaction);

    void inject(PayDataActivity payDataActivity);

    void inject(PayElectricity payElectricity);

    void inject(ActivationPage activationPage);

    void inject(SignUpExisting signUpExisting);


    void inject(AddAccount addAccount);

    void inject(SignUp signUp);

    // Login is listed, but the generated component injects nothing into it.
    void inject(Login login);

    // The parameter is named login but takes the wallet login screen, and it resolves separately
    // from inject(Login).
    void inject(LoginWallet login);

    void inject(UnityMain unityMain);

    void inject(SignUpWallet signUpWallet);

    void inject(WalletMainActivity walletMainActivity);

    void inject(ReceiverMobileActivityWallett receiverMobileActivityWallett);

    void inject(CodeActivationWallet codeActivationWallet);

    void inject(WalletSavedTransaction walletSavedTransaction);

    void inject(WalletSavedTransactionSend walletSavedTransactionSend);

    void inject(PayChurchesActivity payChurchesActivity);

    void inject(PayWalletDataActivity payWalletDataActivity);

    void inject(PayWalletElectricity payWalletElectricity);

    void inject(PayWalletChurchesActivity payWalletChurchesActivity);

    void inject(PayAirtimeDataActivity payAirtimeDataActivity);

    void inject(PayWalletAirtimeDataActivity payWalletAirtimeDataActivity);

    void inject(PayCableTvVerify payCableTvVerify);

    void inject(PayCableTvFinal payCableTvFinal);

    void inject(PayWalletCableTvVerify payWalletCableTvVerify);

    void inject(PayWalletCableTvFinal payWalletCableTvFinal);

    // Takes the ApiModule the component needs, and build() returns the finished component. The
    // generated DaggerApiComponent.Builder offers methods of the same shape and also accepts an
    // optional NetworkingModule.
    interface Builder {
        Builder apiModule(ApiModule apiModule);

        ApiComponent build();
    }
}
