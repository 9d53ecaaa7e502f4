/*
 * A Parcelable with no fields: it writes nothing and reads nothing, so any instance rebuilt from a
 * Parcel is an empty object like one made by the no-argument constructor.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The meta category of a movie.
 */
public class GetVideosMetaCategory implements Parcelable {

    /**
     * Rebuilds through the Parcel constructor, which reads nothing, and makes typed arrays of the
     * given size.
     */
    public static final Parcelable.Creator<GetVideosMetaCategory> CREATOR = new Parcelable.Creator<GetVideosMetaCategory>() {
        @Override
        public GetVideosMetaCategory createFromParcel(final Parcel source) {
            return new GetVideosMetaCategory(source);
        }

        @Override
        public GetVideosMetaCategory[] newArray(final int size) {
            return new GetVideosMetaCategory[size];
        }
    };

    public GetVideosMetaCategory() {
    }

    /**
     * Reads nothing, matching writeToParcel, so the Parcel position stays where the next object's
     * data starts.
     */
    public GetVideosMetaCategory(final Parcel source) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so this object takes no room in the Parcel.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
