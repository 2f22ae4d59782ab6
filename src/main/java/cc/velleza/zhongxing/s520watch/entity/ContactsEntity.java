/*
 * Moves a phone-book entry between Android components through a Parcel. writeToParcel writes the
 * three strings, and the protected Parcel constructor reads them back. CREATOR is the hook the
 * platform uses to call that constructor, both for single entries and for arrays of them.
 */
package cc.velleza.zhongxing.s520watch.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the watch's phone book; IconStr is the Base64 avatar. A new entry is an empty
 * slot ("" each, as the platform sends them).
 */
public class ContactsEntity implements Parcelable {
    public String ContactName = "";
    public String ContactNumber = "";
    public String IconStr = "";

    public ContactsEntity() {
    }

    /**
     * Reads name, number, then icon, which is the same order writeToParcel writes them. Changing
     * one order without the other swaps the values when an entry is unparcelled.
     */
    protected ContactsEntity(Parcel in) {
        ContactName = in.readString();
        ContactNumber = in.readString();
        IconStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ContactName);
        dest.writeString(ContactNumber);
        dest.writeString(IconStr);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the entry holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by its name CREATOR when it rebuilds an entry from a
     * Parcel. Without it, unparcelling fails.
     */
    public static final Creator<ContactsEntity> CREATOR = new Creator<ContactsEntity>() {
        @Override
        public ContactsEntity createFromParcel(Parcel in) {
            return new ContactsEntity(in);
        }

        @Override
        public ContactsEntity[] newArray(int size) {
            return new ContactsEntity[size];
        }
    };

    public String getContactName() {
        return ContactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public String getIconStr() {
        return IconStr;
    }

    public void setContactName(String ContactName) {
        this.ContactName = ContactName;
    }

    public void setContactNumber(String ContactNumber) {
        this.ContactNumber = ContactNumber;
    }

    public void setIconStr(String IconStr) {
        this.IconStr = IconStr;
    }
}
