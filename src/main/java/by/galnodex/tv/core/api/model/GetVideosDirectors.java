/*
 * A Parcelable director that holds only a name and uses it both for parcelling and for its
 * displayed text.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A director of a movie.
 */
public class GetVideosDirectors implements Parcelable {
    public String name;

    /**
     * Android calls this to rebuild a director from a Parcel through the constructor, and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<GetVideosDirectors> CREATOR = new Parcelable.Creator<GetVideosDirectors>() {
        @Override
        public GetVideosDirectors createFromParcel(final Parcel source) {
            return new GetVideosDirectors(source);
        }

        @Override
        public GetVideosDirectors[] newArray(final int size) {
            return new GetVideosDirectors[size];
        }
    };

    public GetVideosDirectors() {
    }

    /**
     * Reads the one string that writeToParcel puts in the Parcel.
     */
    public GetVideosDirectors(final Parcel source) {
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // With only the name written, a director survives a round trip through a Parcel intact.
        dest.writeString(this.name);
    }

    /**
     * The detail screens join these lists with TextUtils.join, which shows each toString.
     */
    @Override
    public String toString() {
        // If name was never set, the joined list shows null for this director.
        return name;
    }
}
