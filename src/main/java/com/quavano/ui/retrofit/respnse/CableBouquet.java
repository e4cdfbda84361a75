/*
 * Holds a cable subscription lookup result and passes it between Android components as a Parcel.
 * It carries response status, customer details, billing amounts and three lists of bouquet
 * products. writeToParcel writes the scalar fields first and the three lists last. The protected
 * constructor reads them back in exactly that order, putting each list into a fresh ArrayList.
 * CREATOR is the entry point Android uses to rebuild an instance, and BouquetItem must stay
 * Parcelable for the lists to survive the trip.
 */
package com.quavano.ui.retrofit.respnse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CableBouquet implements Parcelable {

    private String responseCode;
    private String responseMessage;
    private String fullname;
    private String customerNumber;
    private String accountNumber;
    private int invoicePeriod;
    private boolean hasBoxOffice;
    /**
     * Amounts are whole ints; writeInt and readInt carry them unchanged.
     */
    private int totalAmount;
    private int dueAmount;
    private String dueDate;
    /**
     * These lists can be null until set. After a Parcel round trip, a null list comes back as an
     * empty ArrayList.
     */
    private List<BouquetItem> activeProducts;
    private List<BouquetItem> mainBouquet;
    private List<BouquetItem> addOnBouquet;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public int getInvoicePeriod() {
        return invoicePeriod;
    }

    public void setInvoicePeriod(int invoicePeriod) {
        this.invoicePeriod = invoicePeriod;
    }

    public boolean hasBoxOffice() {
        return hasBoxOffice;
    }

    public void setHasBoxOffice(boolean hasBoxOffice) {
        this.hasBoxOffice = hasBoxOffice;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(int dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public List<BouquetItem> getActiveProducts() {
        return activeProducts;
    }

    public void setActiveProducts(List<BouquetItem> activeProducts) {
        this.activeProducts = activeProducts;
    }

    public List<BouquetItem> getMainBouquet() {
        return mainBouquet;
    }

    public void setMainBouquet(List<BouquetItem> mainBouquet) {
        this.mainBouquet = mainBouquet;
    }

    public List<BouquetItem> getAddOnBouquet() {
        return addOnBouquet;
    }

    public void setAddOnBouquet(List<BouquetItem> addOnBouquet) {
        this.addOnBouquet = addOnBouquet;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors in the parcelled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: five strings, invoicePeriod,
        // the box-office byte, the two amounts, dueDate, then the three lists.
        dest.writeString(this.responseCode);
        dest.writeString(this.responseMessage);
        dest.writeString(this.fullname);
        dest.writeString(this.customerNumber);
        dest.writeString(this.accountNumber);
        dest.writeInt(this.invoicePeriod);
        dest.writeByte(this.hasBoxOffice ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalAmount);
        dest.writeInt(this.dueAmount);
        dest.writeString(this.dueDate);
        // writeList writes the size and then each element. Each BouquetItem is written through its
        // own writeToParcel, and a null list is written as size -1.
        dest.writeList(this.activeProducts);
        dest.writeList(this.mainBouquet);
        dest.writeList(this.addOnBouquet);
    }

    public CableBouquet() {
    }

    /**
     * Mirrors writeToParcel field by field; a change to one side must be made on the other.
     */
    protected CableBouquet(Parcel in) {
        this.responseCode = in.readString();
        this.responseMessage = in.readString();
        this.fullname = in.readString();
        this.customerNumber = in.readString();
        this.accountNumber = in.readString();
        this.invoicePeriod = in.readInt();
        this.hasBoxOffice = in.readByte() != 0;
        this.totalAmount = in.readInt();
        this.dueAmount = in.readInt();
        this.dueDate = in.readString();
        // readList appends into the list it is given, so each list is created empty first. With
        // size -1 nothing is appended; for example, a null mainBouquet is read back as an empty
        // list.
        this.activeProducts = new ArrayList<BouquetItem>();
        // BouquetItem's class loader lets Parcel find that type's CREATOR to rebuild each element.
        in.readList(this.activeProducts, BouquetItem.class.getClassLoader());
        this.mainBouquet = new ArrayList<BouquetItem>();
        in.readList(this.mainBouquet, BouquetItem.class.getClassLoader());
        this.addOnBouquet = new ArrayList<BouquetItem>();
        in.readList(this.addOnBouquet, BouquetItem.class.getClassLoader());
    }

    /**
     * Found by name when Android unparcels a CableBouquet, so it must keep this name and stay
     * public static final.
     */
    public static final Parcelable.Creator<CableBouquet> CREATOR = new Parcelable.Creator<CableBouquet>() {
        @Override
        public CableBouquet createFromParcel(Parcel source) {
            return new CableBouquet(source);
        }

        @Override
        public CableBouquet[] newArray(int size) {
            // Gives Parcel an array of nulls of the requested size to fill.
            return new CableBouquet[size];
        }
    };
}
