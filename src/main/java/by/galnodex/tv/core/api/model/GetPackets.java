/*
 * Wraps a list of package entries parsed from JSON so the whole list can travel in one Parcel.
 * Each element is written and rebuilt through GetPacketsResponse.CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetPackets implements Parcelable {
    public List<GetPacketsResponse> packages;

    public static final Parcelable.Creator<GetPackets> CREATOR = new Parcelable.Creator<GetPackets>() {
        @Override
        public GetPackets createFromParcel(final Parcel source) {
            return new GetPackets(source);
        }

        @Override
        public GetPackets[] newArray(final int size) {
            return new GetPackets[size];
        }
    };

    public GetPackets(final Parcel source) {
        // Pairs with writeTypedList in writeToParcel. A list that was null when written is read
        // back as null, not as an empty list.
        this.packages = source.createTypedArrayList(GetPacketsResponse.CREATOR);
    }

    public GetPackets() {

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
