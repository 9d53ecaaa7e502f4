/*
 * Holds an origin string plus its channel list, and is Parcelable so both can be handed on
 * together. Each channel is written and rebuilt by GetPlaylistChannels.CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetPlaylist implements Parcelable {
    public String origin;

    public List<GetPlaylistChannels> channels;

    public static final Parcelable.Creator<GetPlaylist> CREATOR = new Parcelable.Creator<GetPlaylist>() {
        @Override
        public GetPlaylist createFromParcel(Parcel source) {
            return new GetPlaylist(source);
        }

        @Override
        public GetPlaylist[] newArray(int size) {
            return new GetPlaylist[size];
        }
    };

    public GetPlaylist(Parcel source) {
        this.origin = source.readString();
        // Read after origin because writeToParcel writes origin first. A null channel list comes
        // back as null.
        this.channels = source.createTypedArrayList(GetPlaylistChannels.CREATOR);
    }

    public GetPlaylist() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.origin);
        dest.writeTypedList(this.channels);
    }
}
