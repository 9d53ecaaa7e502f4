/*
 * Wraps a list of video entries so the whole list can travel in one Parcel. Each element is
 * written and rebuilt by GetVideosResponse.CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetVideos implements Parcelable {
    public List<GetVideosResponse> videos;

    public static final Parcelable.Creator<GetVideos> CREATOR = new Parcelable.Creator<GetVideos>() {
        @Override
        public GetVideos createFromParcel(final Parcel source) {
            return new GetVideos(source);
        }

        @Override
        public GetVideos[] newArray(final int size) {
            return new GetVideos[size];
        }
    };

    public GetVideos(final Parcel source) {
        // Pairs with writeTypedList in writeToParcel. A null list comes back as null, not as an
        // empty list.
        this.videos = source.createTypedArrayList(GetVideosResponse.CREATOR);
    }

    public GetVideos() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this.videos);
    }
}
