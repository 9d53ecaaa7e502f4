/*
 * A Parcelable country reduced to one name, which serves as both its parcel form and its displayed
 * text.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of a movie.
 */
public class GetVideosCountries implements Parcelable {
    public String name;

    /**
     * Creates countries from a Parcel via the constructor below and builds typed arrays of the
     * requested size.
     */
    public static final Parcelable.Creator<GetVideosCountries> CREATOR = new Parcelable.Creator<GetVideosCountries>() {
        @Override
        public GetVideosCountries createFromParcel(final Parcel source) {
            return new GetVideosCountries(source);
        }

        @Override
        public GetVideosCountries[] newArray(final int size) {
            return new GetVideosCountries[size];
        }
    };

    public GetVideosCountries() {
    }

    /**
     * Mirrors writeToParcel, which writes the name as the single value.
     */
    public GetVideosCountries(final Parcel source) {
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The name is the only parcelled value, so a round trip keeps a country unchanged.
        dest.writeString(this.name);
    }

    /**
     * The detail screens join these lists with TextUtils.join, which shows each toString.
     */
    @Override
    public String toString() {
        // A country with no name shows as the text null in a joined list.
        return name;
    }
}
