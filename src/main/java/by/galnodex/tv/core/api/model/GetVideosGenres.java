/*
 * A Parcelable genre carrying only a name, which is both what it parcels and what it prints.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie's genre.
 */
public class GetVideosGenres implements Parcelable {
    public String name;

    /**
     * Rebuilds a genre from a Parcel through the constructor below and creates typed arrays of the
     * asked size.
     */
    public static final Parcelable.Creator<GetVideosGenres> CREATOR = new Parcelable.Creator<GetVideosGenres>() {
        @Override
        public GetVideosGenres createFromParcel(final Parcel source) {
            return new GetVideosGenres(source);
        }

        @Override
        public GetVideosGenres[] newArray(final int size) {
            return new GetVideosGenres[size];
        }
    };

    public GetVideosGenres() {
    }

    /**
     * The single read matches the single write in writeToParcel.
     */
    public GetVideosGenres(final Parcel source) {
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the name goes into the Parcel, so a rebuilt genre keeps the same name.
        dest.writeString(this.name);
    }

    /**
     * The detail screens join these lists with TextUtils.join, which shows each toString.
     */
    @Override
    public String toString() {
        // A genre with a null name appears as null in the joined text.
        return name;
    }
}
