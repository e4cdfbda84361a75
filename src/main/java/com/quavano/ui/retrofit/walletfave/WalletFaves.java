/*
 * Sends create, delete and edit requests for saved favorites to the gateway. Each request is
 * serialised to JSON by one shared Gson and enqueued asynchronously on a Retrofit Api that
 * ensureApi builds on first use. Every call ends in a long Toast, and a result of 1 from
 * Faves.parseResult counts as success; only then do delete and edit invoke the caller's callback.
 * The WalletSavedFave overloads read the wallet phone number from default shared preferences and
 * copy nickname, service id and merchant alias into the request. The nested Create subclasses fix
 * merchanttype and map their constructor arguments onto the shared request fields.
 */
package com.quavano.ui.retrofit.walletfave;

import com.quavano.ui.util.Util;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WalletFaves {


    /**
     * Null until the first ensureApi call, then reused by every request; being static, it is
     * shared by all callers in the process.
     */
    private static Api api;
    /**
     * With HTML escaping off, characters such as <, > and & in nicknames go into the JSON
     * literally instead of as unicode escapes.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();


    /**
     * The outcome is reported only through a Toast; the caller gets no callback, so it cannot
     * react to a successful save.
     */
    public static void create(final Context context, Create item) {
        ensureApi();

        // Gson takes JSON keys from field names, including those inherited from Create, so
        // renaming a field changes what the gateway receives; fields left null are omitted by
        // default.
        api.createFave(gson.toJson(item)).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any result other than 1 is shown as an error, even when the HTTP exchange itself
                // completed.
                if (Faves.parseResult(response) == 1) {
                    Toast.makeText(context, "Favorite saved successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Error saving to favorites", Toast.LENGTH_LONG).show();
                }
            }

            // Called for transport problems such as no network, where there is no response to
            // parse.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "Error saving to favorites", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Request body for a new favorite; token and appid are preset, and receiverphone starts as an
     * empty string so it is sent even when not assigned, while each subclass fills the remaining
     * fields.
     */
    public static class Create {
        protected String token = "CreateFav";
        protected String appid = EtzModel.WalletID;
        protected String mobile;
        protected String nickname;
        protected String serviceid;
        protected String alias;
        protected String merchanttype;
        protected String receiverphone = "";


        public static class AIRTIME extends Create {

            /**
             * The recipient number doubles as serviceid and receiverphone, and the telco name goes
             * into alias.
             */
            public AIRTIME(String myPhone, String telcoName, String recipientPhone, String nickname) {
                this.mobile = myPhone;
                this.nickname = nickname;
                alias = telcoName;
                serviceid = recipientPhone;
                receiverphone = recipientPhone;
                merchanttype = "telcos";
            }
        }


        public static class DATA extends Create {

            /**
             * Same field mapping as AIRTIME; only merchanttype differs.
             */
            public DATA(String myPhone, String telcoName, String recipientPhone, String nickname) {
                this.mobile = myPhone;
                this.nickname = nickname;
                alias = telcoName;
                serviceid = recipientPhone;
                receiverphone = recipientPhone;
                merchanttype = "data";
            }
        }

        public static class BANK extends Create {

            /**
             * The account number becomes serviceid and the bank code becomes alias, so the
             * argument order does not follow the field order.
             */
            public BANK(String myPhone, String bk_code, String bk_acc_no, String nickname, String receiverphone) {
                this.mobile = myPhone;
                this.nickname = nickname;
                serviceid = bk_acc_no;
                this.receiverphone = receiverphone;
                merchanttype = "bank";
                alias = bk_code;
            }
        }


        public static class BILLER extends Create {

            /**
             * receiverphone is always the literal "NA" for billers, and the caller supplies
             * serviceid directly.
             */
            public BILLER(String myPhone, String billerAlias, String serviceid, String nickname) {
                this.mobile = myPhone;
                this.nickname = nickname;
                this.serviceid = serviceid;
                this.receiverphone = "NA";
                merchanttype = "biller";
                alias = billerAlias;
            }
        }


        public static class WALLET extends Create {

            /**
             * alias is fixed, so a wallet favorite differs only by serviceid, nickname and
             * receiver; token and appid are set again to the same values their initialisers give.
             */
            public WALLET(String myPhone, String serviceid, String nickname, String receiverPhone) {
                this.mobile = myPhone;
                this.nickname = nickname;
                this.serviceid = serviceid;
                this.receiverphone = receiverPhone;
                merchanttype = "wallet";
                alias = "POCKETMONI";
                token = "CreateFav";
                appid = EtzModel.WalletID;
            }
        }
    }

    /**
     * onDeleted runs only on result 1, so the caller hears nothing after any failure; callback
     * must be non-null whenever the server can succeed.
     */
    public static void delete(final Context context, Delete item, final Delete.Callback callback) {
        ensureApi();

        api.deleteFave(gson.toJson(item)).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (Faves.parseResult(response) == 1) {
                    Toast.makeText(context, "Favorite deleted successfully", Toast.LENGTH_LONG).show();
                    callback.onDeleted();
                } else {
                    Toast.makeText(context, "Error deleting favorite", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "Error deleting to favorite", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * If no phone number was ever stored under "walletPhoneNumber", the request goes out with an
     * empty mobile.
     */
    public static void delete(final Context context, WalletSavedFave fave, final Delete.Callback callback) {
        String phone = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("walletPhoneNumber", "");

        delete(context, Delete.from(phone, fave), callback);
    }


    /**
     * Identifies the favorite to remove by mobile, nickname, serviceid and alias; unlike Create it
     * carries no merchanttype or receiverphone.
     */
    public static class Delete {
        protected String token = "DeleteFav";
        protected String appid = EtzModel.WalletID;
        protected String mobile;
        protected String nickname;
        protected String serviceid;
        protected String alias;

        public interface Callback {
            void onDeleted();
        }

        /**
         * fave must be non-null; its fields are copied as they are, nulls included, and Gson then
         * leaves null ones out of the JSON.
         */
        public static Delete from(String phone, WalletSavedFave fave) {
            Delete del = new Delete();
            del.mobile = phone;
            del.nickname = fave.getNickname();
            del.serviceid = fave.getServiceid();
            del.alias = fave.getMerchantalias();

            return del;
        }
    }


    /**
     * Same flow as delete, with onEdited called only when the result is 1.
     */
    public static void edit(final Context context, Edit item, final Edit.Callback callback) {
        ensureApi();

        api.editFave(gson.toJson(item)).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                int res = Faves.parseResult(response);

                if (res == 1) {
                    Toast.makeText(context, "Favorite edited successfully", Toast.LENGTH_LONG).show();
                    callback.onEdited();
                } else {
                    Toast.makeText(context, "Error editing favorite", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "Error editing favorite", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The request carries fave's current nickname, so a new name set through setNickname before
     * this call is the one sent.
     */
    public static void edit(final Context context, WalletSavedFave fave, final Edit.Callback callback) {
        String phone = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("walletPhoneNumber", "");

        edit(context, Edit.from(phone, fave), callback);
    }

    /**
     * Same fields as Delete; only the token differs.
     */
    public static class Edit {
        protected String token = "EditFav";
        protected String appid = EtzModel.WalletID;
        protected String mobile;
        protected String nickname;
        protected String serviceid;
        protected String alias;

        public interface Callback {
            void onEdited();
        }

        public static Edit from(String phone, WalletSavedFave fave) {
            Edit edit = new Edit();
            edit.mobile = phone;
            edit.nickname = fave.getNickname();
            edit.serviceid = fave.getServiceid();
            edit.alias = fave.getMerchantalias();

            return edit;
        }
    }

    /**
     * Builds the client only while api is null; each public request method calls this first
     * because api is used right after.
     */
    private static void ensureApi() {
        if (api == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // NONE level keeps request URLs and bodies, with phone and account numbers, out of the log.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor);

            // StringConverterFactory is registered before Gson, and Retrofit asks factories in
            // registration order, so it gets the first chance at String bodies and responses.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Util.gatewayUrl("https://www.mobilegate.example/MobileGate/"))
                    .client(client.build())
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            api = retrofit.create(Api.class);
        }
    }

}
