/*
 * Holds one bouquet product and carries it between Android components through a Parcel. Setters
 * fill the five fields and getters read them. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. CREATOR is what Android uses to rebuild an item, or an array
 * of items, from a Parcel.
 */
package com.quavano.ui.retrofit.respnse;

import android.os.Parcel;
import android.os.Parcelable;

public class BouquetItem implements Parcelable {

    private String productName;
    private String productKey;
    private int price;
    private boolean boxOffice;
    private String webLogo;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isBoxOffice() {
        return boxOffice;
    }

    public void setBoxOffice(boolean boxOffice) {
        this.boxOffice = boxOffice;
    }

    public String getWebLogo() {
        return webLogo;
    }

    public void setWebLogo(String webLogo) {
        this.webLogo = webLogo;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data contains no file descriptors.
        return 0;
    }

    /**
     * Writes name, key, price, box-office flag and logo in this order. If this order changes
     * without the Parcel constructor changing too, values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productName);
        dest.writeString(this.productKey);
        dest.writeInt(this.price);
        // The flag takes one byte: 1 for true, 0 for false.
        dest.writeByte(this.boxOffice ? (byte) 1 : (byte) 0);
        dest.writeString(this.webLogo);
    }

    public BouquetItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected BouquetItem(Parcel in) {
        this.productName = in.readString();
        this.productKey = in.readString();
        this.price = in.readInt();
        // Any non-zero byte counts as true, which matches the 1 written for true.
        this.boxOffice = in.readByte() != 0;
        this.webLogo = in.readString();
    }

    /**
     * Android finds this field by name to unparcel the type, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<BouquetItem> CREATOR = new Parcelable.Creator<BouquetItem>() {
        @Override
        public BouquetItem createFromParcel(Parcel source) {
            return new BouquetItem(source);
        }

        @Override
        public BouquetItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for Parcel to fill.
            return new BouquetItem[size];
        }
    };
}
