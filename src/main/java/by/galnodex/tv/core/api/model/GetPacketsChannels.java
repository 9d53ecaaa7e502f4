/*
 * Holds the name and image of one channel inside a package entry and makes it Parcelable.
 * GetPacketsResponse writes lists of these with writeTypedList and rebuilds them through this
 * CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetPacketsChannels implements Parcelable {
    public String name;

    public String img;

    public static final Parcelable.Creator<GetPacketsChannels> CREATOR = new Parcelable.Creator<GetPacketsChannels>() {
        @Override
        public GetPacketsChannels createFromParcel(final Parcel source) {
            return new GetPacketsChannels(source);
        }

        @Override
        public GetPacketsChannels[] newArray(final int size) {
            return new GetPacketsChannels[size];
        }
    };

    public GetPacketsChannels() {

    }

    /**
     * Reads name and then img, matching the order writeToParcel uses.
     */
    public GetPacketsChannels(final Parcel source) {
        this.name = source.readString();
        this.img = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.name);
        dest.writeString(this.img);
    }
}
