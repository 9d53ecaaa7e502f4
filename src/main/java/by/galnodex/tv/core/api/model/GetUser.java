/*
 * A Parcelable account holding a username and a balance, written and read in the same order so it
 * can travel as an Intent extra.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in account, passed to the main screens as an extra.
 */
public class GetUser implements Parcelable {
    public String username;

    /**
     * Carried as a double, so the parcel keeps its full precision.
     */
    public double balance;

    /**
     * Android uses this to rebuild a GetUser from a Parcel through the Parcel constructor, and to
     * make typed arrays.
     */
    public static final Parcelable.Creator<GetUser> CREATOR = new Parcelable.Creator<GetUser>() {
        @Override
        public GetUser createFromParcel(final Parcel source) {
            return new GetUser(source);
        }

        @Override
        public GetUser[] newArray(final int size) {
            return new GetUser[size];
        }
    };

    public GetUser() {
    }

    /**
     * Field order here must match writeToParcel, username then balance.
     */
    public GetUser(final Parcel source) {
        this.username = source.readString();
        this.balance = source.readDouble();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes username before balance; the Parcel constructor reads them back in that order.
        dest.writeString(this.username);
        dest.writeDouble(this.balance);
    }
}
