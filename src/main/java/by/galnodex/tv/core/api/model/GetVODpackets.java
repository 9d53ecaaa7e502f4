/*
 * Wraps a list of package entries parsed from JSON so they can travel in one Parcel. Each element
 * is written and rebuilt through GetVODpacketsResponse.CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetVODpackets implements Parcelable {
    public List<GetVODpacketsResponse> packages;

    public static final Parcelable.Creator<GetVODpackets> CREATOR = new Parcelable.Creator<GetVODpackets>() {
        @Override
        public GetVODpackets createFromParcel(final Parcel source) {
            return new GetVODpackets(source);
        }

        @Override
        public GetVODpackets[] newArray(final int size) {
            return new GetVODpackets[size];
        }
    };

    public GetVODpackets(final Parcel source) {
        // Mirrors writeTypedList below. A list that was null when written is read back as null.
        this.packages = source.createTypedArrayList(GetVODpacketsResponse.CREATOR);
    }

    public GetVODpackets() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this.packages);
    }
}
