/*
 * A favourite as returned by the gateway's savedFaves call. Its field names match the reply's JSON
 * keys, and it is Parcelable so it can be passed between Android components. Only the nickname can
 * be changed after creation.
 */
package com.quavano.ui.retrofit.fave;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedFave implements Parcelable {
    private String merchantalias;
    private String serviceid;
    private String merchanttype;
    private String receiverphone;
    private String nickname;
    private String url;

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; changing one order
     * without the other shifts every value into the wrong field.
     */
    protected SavedFave(Parcel in) {
        merchantalias = in.readString();
        serviceid = in.readString();
        merchanttype = in.readString();
        receiverphone = in.readString();
        nickname = in.readString();
        url = in.readString();
    }

    public static final Creator<SavedFave> CREATOR = new Creator<SavedFave>() {
        @Override
        public SavedFave createFromParcel(Parcel in) {
            return new SavedFave(in);
        }

        @Override
        public SavedFave[] newArray(int size) {
            return new SavedFave[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantalias);
        dest.writeString(serviceid);
        dest.writeString(merchanttype);
        dest.writeString(receiverphone);
        dest.writeString(nickname);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMerchantalias() {
        return merchantalias;
    }

    public String getServiceid() {
        return serviceid;
    }

    public String getMerchanttype() {
        return merchanttype;
    }

    public String getReceiverphone() {
        return receiverphone;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The only mutator, used when an edited nickname should be sent by Faves.edit.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUrl() {
        return url;
    }
}
