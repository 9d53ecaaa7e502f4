/*
 * Holds the entry nested as live inside a playlist channel: an int id and four strings, passed
 * along as a Parcelable. GetPlaylistChannels writes it with writeParcelable and reads it back with
 * readParcelable. Its own Parcel constructor and writeToParcel must keep one order.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetPlaylistChannelsLive implements Parcelable {
    public int id;

    /**
     * start and stop are stored as text here, unlike the long values in GetProgramsByDateProgram,
     * and nothing in this class parses them.
     */
    public String start, stop, name, description;

    public static final Parcelable.Creator<GetPlaylistChannelsLive> CREATOR = new Parcelable.Creator<GetPlaylistChannelsLive>() {
        @Override
        public GetPlaylistChannelsLive createFromParcel(final Parcel source) {
            return new GetPlaylistChannelsLive(source);
        }

        @Override
        public GetPlaylistChannelsLive[] newArray(final int size) {
            return new GetPlaylistChannelsLive[size];
        }
    };

    public GetPlaylistChannelsLive(final Parcel source) {
        this.id = source.readInt();
        this.start = source.readString();
        this.stop = source.readString();
        this.name = source.readString();
        this.description = source.readString();
    }

    public GetPlaylistChannelsLive() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.start);
        dest.writeString(this.stop);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }
}
