/*
 * A Parcelable actor reduced to one name, which is both its parcel form and its text form.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An actor of a movie.
 */
public class GetVideosActors implements Parcelable {
    public String name;

    /**
     * Rebuilds an actor from a Parcel through the constructor below, or makes a typed array of the
     * given size.
     */
    public static final Parcelable.Creator<GetVideosActors> CREATOR = new Parcelable.Creator<GetVideosActors>() {
        @Override
        public GetVideosActors createFromParcel(final Parcel source) {
            return new GetVideosActors(source);
        }

        @Override
        public GetVideosActors[] newArray(final int size) {
            return new GetVideosActors[size];
        }
    };

    public GetVideosActors() {
    }

    /**
     * Reads back the single string that writeToParcel writes.
     */
    public GetVideosActors(final Parcel source) {
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the name is parcelled, so an actor rebuilt from a Parcel equals the original field
        // by field.
        dest.writeString(this.name);
    }

    /**
     * The detail screens join these lists with TextUtils.join, which shows each toString.
     */
    @Override
    public String toString() {
        // An actor whose name is null joins as the text null.
        return name;
    }
}
