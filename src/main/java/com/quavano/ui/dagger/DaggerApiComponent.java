/*
 * Builds the object graph for ApiComponent. initialize turns the two modules into chained
 * providers for the OkHttp client, Gson, Retrofit and the Api and Push services, then builds one
 * members injector per screen type from those providers. Each inject call hands the screen to its
 * stored injector, which pulls values from the shared providers and writes them into the screen's
 * fields. Network objects are wrapped in DoubleCheck, so each one is created on first request and
 * then reused for the life of this component instance. Instances come only through Builder, which
 * requires an ApiModule and supplies a default NetworkingModule.
 */
package com.quavano.ui.dagger;

import com.google.gson.Gson;
import com.quavano.ui.ActivationPage;
import com.quavano.ui.ActivationPage_MembersInjector;
import com.quavano.ui.AddAccount;
import com.quavano.ui.AddAccount_MembersInjector;
import com.quavano.ui.Login;
import com.quavano.ui.PayAirtimeDataActivity;
import com.quavano.ui.PayAirtimeDataActivity_MembersInjector;
import com.quavano.ui.PayCableTvFinal;
import com.quavano.ui.PayCableTvFinal_MembersInjector;
import com.quavano.ui.PayCableTvVerify;
import com.quavano.ui.PayCableTvVerify_MembersInjector;
import com.quavano.ui.PayChurchesActivity;
import com.quavano.ui.PayChurchesActivity_MembersInjector;
import com.quavano.ui.PayDataActivity;
import com.quavano.ui.PayDataActivity_MembersInjector;
import com.quavano.ui.PayElectricity;
import com.quavano.ui.PayElectricity_MembersInjector;
import com.quavano.ui.ReplyToMessageFinalActivity;
import com.quavano.ui.ReplyToMessageFinalActivity_MembersInjector;
import com.quavano.ui.SavedTransaction;
import com.quavano.ui.SavedTransactionSend;
import com.quavano.ui.SavedTransactionSend_MembersInjector;
import com.quavano.ui.SavedTransaction_MembersInjector;
import com.quavano.ui.SendMessageActivity;
import com.quavano.ui.SendMessageActivity_MembersInjector;
import com.quavano.ui.SignUp;
import com.quavano.ui.SignUpExisting;
import com.quavano.ui.SignUpExisting_MembersInjector;
import com.quavano.ui.SignUp_MembersInjector;
import com.quavano.ui.UnityMain;
import com.quavano.ui.UnityMain_MembersInjector;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.Push;
import com.quavano.ui.unitywallet.CodeActivationWallet;
import com.quavano.ui.unitywallet.CodeActivationWallet_MembersInjector;
import com.quavano.ui.unitywallet.LoginWallet;
import com.quavano.ui.unitywallet.LoginWallet_MembersInjector;
import com.quavano.ui.unitywallet.PayWalletAirtimeDataActivity;
import com.quavano.ui.unitywallet.PayWalletAirtimeDataActivity_MembersInjector;
import com.quavano.ui.unitywallet.PayWalletCableTvFinal;
import com.quavano.ui.unitywallet.PayWalletCableTvFinal_MembersInjector;
import com.quavano.ui.unitywallet.PayWalletCableTvVerify;
import com.quavano.ui.unitywallet.PayWalletCableTvVerify_MembersInjector;
import com.quavano.ui.unitywallet.PayWalletChurchesActivity;
import com.quavano.ui.unitywallet.PayWalletChurchesActivity_MembersInjector;
import com.quavano.ui.unitywallet.PayWalletDataActivity;
import com.quavano.ui.unitywallet.PayWalletDataActivity_MembersInjector;
import com.quavano.ui.unitywallet.PayWalletElectricity;
import com.quavano.ui.unitywallet.PayWalletElectricity_MembersInjector;
import com.quavano.ui.unitywallet.ReceiverMobileActivityWallett;
import com.quavano.ui.unitywallet.ReceiverMobileActivityWallett_MembersInjector;
import com.quavano.ui.unitywallet.SignUpWallet;
import com.quavano.ui.unitywallet.SignUpWallet_MembersInjector;
import com.quavano.ui.unitywallet.WalletMainActivity;
import com.quavano.ui.unitywallet.WalletMainActivity_MembersInjector;
import com.quavano.ui.unitywallet.WalletSavedTransaction;
import com.quavano.ui.unitywallet.WalletSavedTransactionSend;
import com.quavano.ui.unitywallet.WalletSavedTransactionSend_MembersInjector;
import com.quavano.ui.unitywallet.WalletSavedTransaction_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class DaggerApiComponent implements ApiComponent {
  /**
   * initialize fills the provider fields once and never reassigns them; the private constructor
   * runs it, so they are set before any inject call can read them.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<Gson> provideGsonProvider;
  /**
   * Retrofit sits on top of the OkHttp and Gson providers, and both services sit on top of
   * Retrofit, forming a chain of lazily built singletons.
   */
  private Provider<Retrofit> provideRetrofitProvider;
  private Provider<Push> providePushApiProvider;
  private Provider<Api> provideApiProvider;
  /**
   * One injector per screen type; each holds the providers it needs rather than built objects, so
   * creating them sets up no networking.
   */
  private MembersInjector<ReplyToMessageFinalActivity> replyToMessageFinalActivityMembersInjector;
  private MembersInjector<SavedTransactionSend> savedTransactionSendMembersInjector;
  private MembersInjector<SendMessageActivity> sendMessageActivityMembersInjector;
  private MembersInjector<SavedTransaction> savedTransactionMembersInjector;
  private MembersInjector<PayDataActivity> payDataActivityMembersInjector;
  private MembersInjector<PayElectricity> payElectricityMembersInjector;
  private MembersInjector<ActivationPage> activationPageMembersInjector;
  private MembersInjector<SignUpExisting> signUpExistingMembersInjector;


  private MembersInjector<AddAccount> addAccountMembersInjector;

  private MembersInjector<SignUp> signUpMembersInjector;

  /**
   * No field exists for Login because its inject method uses a no-op injector instead.
   */
  private MembersInjector<LoginWallet> loginWalletMembersInjector;

  private MembersInjector<UnityMain> unityMainMembersInjector;

  private MembersInjector<SignUpWallet> signUpWalletMembersInjector;

  private MembersInjector<WalletMainActivity> walletMainActivityMembersInjector;

  private MembersInjector<ReceiverMobileActivityWallett> receiverMobileActivityWallettMembersInjector;

  private MembersInjector<CodeActivationWallet> codeActivationWalletMembersInjector;

  private MembersInjector<WalletSavedTransaction> walletSavedTransactionMembersInjector;

  private MembersInjector<WalletSavedTransactionSend> walletSavedTransactionSendMembersInjector;

  private MembersInjector<PayChurchesActivity> payChurchesActivityMembersInjector;

  private MembersInjector<PayWalletDataActivity> payWalletDataActivityMembersInjector;

  private MembersInjector<PayWalletElectricity> payWalletElectricityMembersInjector;

  private MembersInjector<PayWalletChurchesActivity> payWalletChurchesActivityMembersInjector;

  private MembersInjector<PayAirtimeDataActivity> payAirtimeDataActivityMembersInjector;

  private MembersInjector<PayWalletAirtimeDataActivity> payWalletAirtimeDataActivityMembersInjector;

  private MembersInjector<PayCableTvVerify> payCableTvVerifyMembersInjector;

  private MembersInjector<PayCableTvFinal> payCableTvFinalMembersInjector;

  private MembersInjector<PayWalletCableTvVerify> payWalletCableTvVerifyMembersInjector;

  private MembersInjector<PayWalletCableTvFinal> payWalletCableTvFinalMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that apiModule
   * is present; the assert runs only when Java assertions are enabled.
   */
  private DaggerApiComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh builder; every component built from a separate builder has its own independent
   * set of singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call captures the provider fields as they are at that moment. A
   * provider must therefore be assigned before any factory or injector that uses it. Moving the
   * Retrofit line above the OkHttp or Gson lines would pass null, because those fields would not
   * be assigned yet.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider memoizes the wrapped factory: the first get() calls
    // provideOkHttpClient, with its one-minute connect, write and read timeouts. Later calls
    // return that same client, and locking ensures that concurrent first calls still build only
    // one.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetworkingModule_ProvideOkHttpClientFactory.create(builder.networkingModule));

    // Gson is built once with JsonResponseAdapterFactory registered and is shared by Retrofit and
    // by the screens that take it directly.
    this.provideGsonProvider =
        DoubleCheck.provider(NetworkingModule_ProvideGsonFactory.create(builder.networkingModule));

    // Retrofit receives the OkHttp and Gson providers rather than instances, so nothing is built
    // until a screen first needs Retrofit or a service made from it.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitFactory.create(
                builder.apiModule,
                this.provideOkHttpClientProvider,
                this.provideGsonProvider));

    // Push and Api both draw from the same memoized Retrofit, so they share one client and one
    // Gson.
    this.providePushApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvidePushApiFactory.create(builder.apiModule, this.provideRetrofitProvider));

    // The message sending and reply screens get the Push service; every other screen below gets
    // Api.
    this.replyToMessageFinalActivityMembersInjector =
        ReplyToMessageFinalActivity_MembersInjector.create(this.providePushApiProvider);

    // Api is created after the first injector, which works because that injector uses only Push.
    // Any injector that takes provideApiProvider must come after this line.
    this.provideApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideApiFactory.create(builder.apiModule, this.provideRetrofitProvider));

    this.savedTransactionSendMembersInjector =
        SavedTransactionSend_MembersInjector.create(this.provideApiProvider);

    this.sendMessageActivityMembersInjector =
        SendMessageActivity_MembersInjector.create(this.providePushApiProvider);

    this.savedTransactionMembersInjector =
        SavedTransaction_MembersInjector.create(this.provideApiProvider);

    this.payDataActivityMembersInjector =
        PayDataActivity_MembersInjector.create(this.provideApiProvider);

    this.payElectricityMembersInjector =
        PayElectricity_MembersInjector.create(this.provideApiProvider);

    this.activationPageMembersInjector =
        ActivationPage_MembersInjector.create(this.provideApiProvider);

    // Some screens also take the OkHttp client, and some take Gson; these are the same singleton
    // objects that Retrofit was built from.
    this.signUpExistingMembersInjector = SignUpExisting_MembersInjector.create(this.provideApiProvider,this.provideOkHttpClientProvider);

    this.addAccountMembersInjector = AddAccount_MembersInjector.create(this.provideApiProvider);

    this.signUpMembersInjector = SignUp_MembersInjector.create(this.provideApiProvider,this.provideOkHttpClientProvider);

    // LoginWallet's create takes the client first and Api second, unlike its neighbours. The
    // arguments here must follow each injector's own create signature.
    this.loginWalletMembersInjector = LoginWallet_MembersInjector.create(this.provideOkHttpClientProvider,this.provideApiProvider);

    this.unityMainMembersInjector = UnityMain_MembersInjector.create(this.provideApiProvider,this.provideOkHttpClientProvider);

    this.signUpWalletMembersInjector = SignUpWallet_MembersInjector.create(this.provideApiProvider,this.provideOkHttpClientProvider);

    // The wallet main and receiver screens take three providers, in this order: Api, Gson, then
    // the OkHttp client.
    this.walletMainActivityMembersInjector = WalletMainActivity_MembersInjector.create(this.provideApiProvider,this.provideGsonProvider,this.provideOkHttpClientProvider);

    this.receiverMobileActivityWallettMembersInjector = ReceiverMobileActivityWallett_MembersInjector.create(this.provideApiProvider,this.provideGsonProvider,this.provideOkHttpClientProvider);

    this.codeActivationWalletMembersInjector = CodeActivationWallet_MembersInjector.create(this.provideApiProvider);

    this.walletSavedTransactionMembersInjector = WalletSavedTransaction_MembersInjector.create(this.provideApiProvider);

    this.walletSavedTransactionSendMembersInjector = WalletSavedTransactionSend_MembersInjector.create(this.provideApiProvider);

    this.payChurchesActivityMembersInjector = PayChurchesActivity_MembersInjector.create(this.provideApiProvider);

    this.payWalletDataActivityMembersInjector = PayWalletDataActivity_MembersInjector.create(this.provideApiProvider);

    this.payWalletElectricityMembersInjector = PayWalletElectricity_MembersInjector.create(this.provideApiProvider);

    this.payWalletChurchesActivityMembersInjector = PayWalletChurchesActivity_MembersInjector.create(this.provideApiProvider);

    this.payAirtimeDataActivityMembersInjector = PayAirtimeDataActivity_MembersInjector.create(this.provideApiProvider);

    this.payWalletAirtimeDataActivityMembersInjector = PayWalletAirtimeDataActivity_MembersInjector.create(this.provideApiProvider);

    // Both cable TV verify screens also take Gson, while the cable TV final screens take only Api.
    this.payCableTvVerifyMembersInjector = PayCableTvVerify_MembersInjector.create(this.provideApiProvider,this.provideGsonProvider);

    this.payCableTvFinalMembersInjector = PayCableTvFinal_MembersInjector.create(this.provideApiProvider);

    this.payWalletCableTvVerifyMembersInjector = PayWalletCableTvVerify_MembersInjector.create(this.provideApiProvider,this.provideGsonProvider);

    this.payWalletCableTvFinalMembersInjector = PayWalletCableTvFinal_MembersInjector.create(this.provideApiProvider);

  }

  /**
   * Each inject method forwards to the injector built in initialize. Injecting the same screen
   * again rewrites its fields, and the DoubleCheck-backed values are the same objects as before.
   */
  @Override
  public void inject(ReplyToMessageFinalActivity replyToMessageFinalActivity) {
    replyToMessageFinalActivityMembersInjector.injectMembers(replyToMessageFinalActivity);
  }

  @Override
  public void inject(SavedTransactionSend savedTransactionSend) {
    savedTransactionSendMembersInjector.injectMembers(savedTransactionSend);
  }

  @Override
  public void inject(SendMessageActivity sendMessageActivity) {
    sendMessageActivityMembersInjector.injectMembers(sendMessageActivity);
  }

  @Override
  public void inject(SavedTransaction savedTransaction) {
    savedTransactionMembersInjector.injectMembers(savedTransaction);
  }

  @Override
  public void inject(PayDataActivity payDataActivity) {
    payDataActivityMembersInjector.injectMembers(payDataActivity);
  }

  @Override
  public void inject(PayElectricity payElectricity) {
    payElectricityMembersInjector.injectMembers(payElectricity);
  }

  @Override
  public void inject(ActivationPage activationPage) {
    activationPageMembersInjector.injectMembers(activationPage);
  }


  @Override
  public void inject(SignUpExisting signUpExisting) {
    signUpExistingMembersInjector.injectMembers(signUpExisting);
  }

  @Override
  public void inject(AddAccount addAccount) {
    addAccountMembersInjector.injectMembers(addAccount);
  }

  @Override
  public void inject(SignUp signUp) {
    signUpMembersInjector.injectMembers(signUp);
  }

  /**
   * Login has no injected members here, so a no-op injector is used and the call leaves the screen
   * unchanged.
   */
  @Override
  public void inject(Login login) {
    MembersInjectors.<Login>noOp().injectMembers(login);
  }

  /**
   * Despite the parameter name, this fills a LoginWallet using its OkHttp and Api providers.
   */
  @Override
  public void inject(LoginWallet login) {
    loginWalletMembersInjector.injectMembers(login);
  }

  @Override
  public void inject(UnityMain unityMain) {
    unityMainMembersInjector.injectMembers(unityMain);
  }

  @Override
  public void inject(SignUpWallet signUpWallet) {
    signUpWalletMembersInjector.injectMembers(signUpWallet);
  }

  @Override
  public void inject(WalletMainActivity walletMainActivity) {
    walletMainActivityMembersInjector.injectMembers(walletMainActivity);
  }

  @Override
  public void inject(ReceiverMobileActivityWallett receiverMobileActivityWallett) {
    receiverMobileActivityWallettMembersInjector.injectMembers(receiverMobileActivityWallett);
  }

  @Override
  public void inject(CodeActivationWallet codeActivationWallet) {
    codeActivationWalletMembersInjector.injectMembers(codeActivationWallet);
  }

  @Override
  public void inject(WalletSavedTransaction walletSavedTransaction) {
    walletSavedTransactionMembersInjector.injectMembers(walletSavedTransaction);
  }

  @Override
  public void inject(WalletSavedTransactionSend walletSavedTransactionSend) {
    walletSavedTransactionSendMembersInjector.injectMembers(walletSavedTransactionSend);
  }

  @Override
  public void inject(PayChurchesActivity payChurchesActivity) {
    payChurchesActivityMembersInjector.injectMembers(payChurchesActivity);
  }

  @Override
  public void inject(PayWalletDataActivity payWalletDataActivity) {
    payWalletDataActivityMembersInjector.injectMembers(payWalletDataActivity);
  }

  @Override
  public void inject(PayWalletElectricity payWalletElectricity) {
    payWalletElectricityMembersInjector.injectMembers(payWalletElectricity);
  }

  @Override
  public void inject(PayWalletChurchesActivity payWalletChurchesActivity) {
    payWalletChurchesActivityMembersInjector.injectMembers(payWalletChurchesActivity);
  }

  @Override
  public void inject(PayAirtimeDataActivity payAirtimeDataActivity) {
    payAirtimeDataActivityMembersInjector.injectMembers(payAirtimeDataActivity);
  }

  @Override
  public void inject(PayWalletAirtimeDataActivity payWalletAirtimeDataActivity) {
    payWalletAirtimeDataActivityMembersInjector.injectMembers(payWalletAirtimeDataActivity);
  }

  @Override
  public void inject(PayCableTvVerify payCableTvVerify) {
    payCableTvVerifyMembersInjector.injectMembers(payCableTvVerify);
  }

  @Override
  public void inject(PayCableTvFinal payCableTvFinal) {
    payCableTvFinalMembersInjector.injectMembers(payCableTvFinal);
  }

  @Override
  public void inject(PayWalletCableTvVerify payWalletCableTvVerify) {
    payWalletCableTvVerifyMembersInjector.injectMembers(payWalletCableTvVerify);
  }

  @Override
  public void inject(PayWalletCableTvFinal payWalletCableTvFinal) {
    payWalletCableTvFinalMembersInjector.injectMembers(payWalletCableTvFinal);
  }



  /**
   * Collects modules before construction; both fields stay null until they are set, or until
   * build() supplies the default NetworkingModule.
   */
  public static final class Builder {
    private ApiModule apiModule;
    private NetworkingModule networkingModule;

    private Builder() {}

    /**
     * NetworkingModule has a no-argument default, so a missing one is created here. ApiModule has
     * no default, so leaving it out fails with an IllegalStateException naming the class before
     * any provider is built.
     */
    public ApiComponent build() {
      if (networkingModule == null) {
        this.networkingModule = new NetworkingModule();
      }
      if (apiModule == null) {
        throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApiComponent(this);
    }

    /**
     * A null argument is rejected at once with a NullPointerException, so build() sees either a
     * real module or no module at all.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Optional; when set, this module's provide methods supply the client and Gson instead of a
     * default instance.
     */
    public Builder networkingModule(NetworkingModule networkingModule) {
      this.networkingModule = Preconditions.checkNotNull(networkingModule);
      return this;
    }
  }
}
