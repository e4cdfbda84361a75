/*
 * Sends favourite create, edit and delete requests to the gateway and reports each outcome with a
 * Toast. Each public call first runs ensureApi, which builds one shared Api the first time. It
 * then serializes a Create, Edit or Delete object with the shared Gson and enqueues the call
 * asynchronously. parseResult turns the text reply into a number, and only a reply of 1 counts as
 * success. The SavedFave overloads read the user's phone number from default SharedPreferences
 * before delegating.
 */
package com.quavano.ui.retrofit.fave;

import com.quavano.ui.util.Util;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("WeakerAccess")
public class Faves {
    /**
     * Stays null until the first ensureApi call, then is reused by every later request.
     */
    private static Api api;
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Fire-and-forget: the caller gets no callback, only a Toast, and both a failed call and a
     * non-1 reply show the same error text.
     */
    public static void create(Context context, Create item) {
        ensureApi();
        api.createFave(gson.toJson(item)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body or a non-numeric reply shows the error Toast.
                if (parseResult(response) == 1)
                    Toast.makeText(context, "Favorite saved successfully", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "Error saving to favorites", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "Error saving to favorites", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The callback runs only when parseResult returns 1. A network failure or any other reply
     * shows a Toast and leaves the callback uncalled.
     */
    public static void delete(Context context, Delete item, Delete.Callback callback) {
        ensureApi();
        api.deleteFave(gson.toJson(item)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (parseResult(response) == 1) {
                    Toast.makeText(context, "Favorite deleted successfully", Toast.LENGTH_LONG).show();
                    callback.onDeleted();
                } else
                    Toast.makeText(context, "Error deleting favorite", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "Error deleting to favorite", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * When no "phonenumber" preference is stored, an empty string is sent as the mobile field.
     */
    public static void delete(Context context, SavedFave fave, Delete.Callback callback) {
        String phone = PreferenceManager.getDefaultSharedPreferences(context).getString("phonenumber", "");
        delete(context, Delete.from(phone, fave), callback);
    }

    /**
     * Like delete, onEdited is reached only on a reply of 1, so callers must not rely on it to
     * clear a pending state after an error.
     */
    public static void edit(Context context, Edit item, Edit.Callback callback) {
        ensureApi();
        api.editFave(gson.toJson(item)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Same parsing as create: surrounding whitespace is trimmed, and a null or
                // non-numeric body counts as an error.
                int res = parseResult(response);
                if (res == 1) {
                    Toast.makeText(context, "Favorite edited successfully", Toast.LENGTH_LONG).show();
                    callback.onEdited();
                } else
                    Toast.makeText(context, "Error editing favorite", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, "Error editing favorite", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The edit carries whatever nickname the fave holds now, so a caller that renames it with
     * setNickname first gets the new name sent.
     */
    public static void edit(Context context, SavedFave fave, Edit.Callback callback) {
        String phone = PreferenceManager.getDefaultSharedPreferences(context).getString("phonenumber", "");
        edit(context, Edit.from(phone, fave), callback);
    }

    /** The reply's number, or 0 for a missing or non-numeric body; 1 means success. */
    public static int parseResult(Response<String> response) {
        try {
            // Trimming lets a reply of " 1\n" parse as 1. A body of "OK", or a number too large
            // for an int such as "99999999999", throws NumberFormatException and yields 0.
            return Integer.parseInt(response.body().trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lazy set-up: the client and Retrofit instance are built once and then cached in api, so
     * later calls skip straight to the request.
     */
    private static void ensureApi() {
        if (api == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // NONE keeps request URLs, including the json query, and responses out of the log.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor).build();

            // Retrofit asks converter factories in the order they were added, so
            // StringConverterFactory gets the first chance at each type and Gson handles any it
            // declines.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Util.gatewayUrl("https://www.gateway.example/MobileGate/"))
                    .client(client)
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            api = retrofit.create(Api.class);
        }
    }

    /**
     * Request body for a new favourite. Gson writes each non-null field under its own name, so
     * these names are the JSON keys. token selects the gateway action.
     */
    public static class Create {
        protected String token = "CreateFav";
        protected String appid = EtzModel.appID;
        protected String mobile;
        protected String nickname;
        protected String serviceid;
        protected String alias;
        protected String merchanttype;
        /**
         * Defaults to an empty string so the key is still sent; fields left null are dropped from
         * the JSON.
         */
        protected String receiverphone = "";

        /**
         * Airtime and data favourites store the recipient number as both serviceid and
         * receiverphone, and the telco name as alias.
         */
        public static class AIRTIME extends Create {
            public AIRTIME(String myPhone, String telcoName, String recipientPhone, String nickname) {
                this.mobile = myPhone;
                this.nickname = nickname;
                this.alias = telcoName;
                this.serviceid = recipientPhone;
                this.receiverphone = recipientPhone;
                this.merchanttype = "telcos";
            }
        }

        public static class DATA extends Create {
            public DATA(String myPhone, String telcoName, String recipientPhone, String nickname) {
                this.mobile = myPhone;
                this.nickname = nickname;
                this.alias = telcoName;
                this.serviceid = recipientPhone;
                this.receiverphone = recipientPhone;
                this.merchanttype = "data";
            }
        }

        /**
         * The bank code becomes alias and the account number becomes serviceid, while
         * receiverphone is taken from the caller.
         */
        public static class BANK extends Create {
            public BANK(String myPhone, String bk_code, String bk_acc_no, String nickname, String receiverphone) {
                this.mobile = myPhone;
                this.nickname = nickname;
                this.serviceid = bk_acc_no;
                this.receiverphone = receiverphone;
                this.merchanttype = "bank";
                this.alias = bk_code;
            }
        }

        public static class BILLER extends Create {
            public BILLER(String myPhone, String merch_alias, String serviceid, String nickname) {
                this.mobile = myPhone;
                this.nickname = nickname;
                this.serviceid = serviceid;
                // Billers have no receiving phone, so the literal "NA" is sent in its place.
                this.receiverphone = "NA";
                this.merchanttype = "biller";
                this.alias = merch_alias;
            }
        }

    }

    /**
     * Edit and Delete send the same four user fields as Create but leave out merchanttype and
     * receiverphone. Only token differs between them.
     */
    public static class Edit {
        protected String token = "EditFav";
        protected String appid = EtzModel.appID;
        protected String mobile;
        protected String nickname;
        protected String serviceid;
        protected String alias;

        /**
         * Copies the fave's nickname, serviceid and merchant alias; fave must be non-null.
         */
        public static Edit from(String phone, SavedFave fave) {
            Edit edit = new Edit();
            edit.mobile = phone;
            edit.nickname = fave.getNickname();
            edit.serviceid = fave.getServiceid();
            edit.alias = fave.getMerchantalias();
            return edit;
        }

        public interface Callback {
            void onEdited();
        }
    }

    public static class Delete {
        protected String token = "DeleteFav";
        protected String appid = EtzModel.appID;
        protected String mobile;
        protected String nickname;
        protected String serviceid;
        protected String alias;

        public static Delete from(String phone, SavedFave fave) {
            Delete del = new Delete();
            del.mobile = phone;
            del.nickname = fave.getNickname();
            del.serviceid = fave.getServiceid();
            del.alias = fave.getMerchantalias();
            return del;
        }

        public interface Callback {
            void onDeleted();
        }
    }
}
