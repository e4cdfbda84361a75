/*
 * Carries one saved favorite's fields between Android components as a Parcel; WalletFaves builds
 * delete and edit requests from its nickname, service id and merchant alias.
 */
package com.quavano.ui.retrofit.walletfave;

import android.os.Parcel;
import android.os.Parcelable;

public class WalletSavedFave implements Parcelable {
    private String merchantalias;
    private String serviceid;
    private String merchanttype;
    private String receiverphone;
    private String nickname;
    private String url;


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other shifts every later value into the wrong field.
     */
    protected WalletSavedFave(Parcel in) {
        merchantalias = in.readString();
        serviceid = in.readString();
        merchanttype = in.readString();
        receiverphone = in.readString();
        nickname = in.readString();
        url = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantalias);
        dest.writeString(serviceid);
        dest.writeString(merchanttype);
        dest.writeString(receiverphone);
        dest.writeString(nickname);
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR; Android uses it to rebuild
     * single instances and arrays.
     */
    public static final Creator<WalletSavedFave> CREATOR = new Creator<WalletSavedFave>() {
        @Override
        public WalletSavedFave createFromParcel(Parcel in) {
            return new WalletSavedFave(in);
        }

        @Override
        public WalletSavedFave[] newArray(int size) {
            return new WalletSavedFave[size];
        }
    };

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
     * nickname is the only field with a setter, so it is the only one callers can change before
     * sending an edit.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUrl() {
        return url;
    }

}
