/*
 * Carries an integer status and a detail text, filled from JSON and passed between components as a
 * Parcelable. isParentalLock turns the status into a boolean.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetParentalControl implements Parcelable {
    public int status;

    public String detail;

    public static final Parcelable.Creator<GetParentalControl> CREATOR = new Parcelable.Creator<GetParentalControl>() {
        @Override
        public GetParentalControl createFromParcel(Parcel source) {
            return new GetParentalControl(source);
        }

        @Override
        public GetParentalControl[] newArray(int size) {
            return new GetParentalControl[size];
        }
    };

    public GetParentalControl(Parcel source) {
        this.status = source.readInt();
        this.detail = source.readString();
    }

    public GetParentalControl() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.detail);
    }

    /**
     * True only when status is exactly 1. A status of 0, 2 or -1 returns false.
     */
    public boolean isParentalLock() {
        return status == 1;
    }
}
