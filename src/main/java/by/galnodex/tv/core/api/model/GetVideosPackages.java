/*
 * A Parcelable package reference carrying only its numeric id, written and read as one int.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A package that holds a movie; its id matches GetVODpacketsResponse.id.
 */
public class GetVideosPackages implements Parcelable {
    /**
     * Kept as an int and parcelled with writeInt and readInt, so the full int range survives.
     */
    public int id;

    public static final Parcelable.Creator<GetVideosPackages> CREATOR = new Parcelable.Creator<GetVideosPackages>() {
        @Override
        public GetVideosPackages createFromParcel(final Parcel source) {
            return new GetVideosPackages(source);
        }

        @Override
        public GetVideosPackages[] newArray(final int size) {
            return new GetVideosPackages[size];
        }
    };

    public GetVideosPackages() {
    }

    public GetVideosPackages(final Parcel source) {
        // Reads the single int that writeToParcel writes.
        this.id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The id is the only value written, so a rebuilt package keeps the same id.
        dest.writeInt(this.id);
    }
}
