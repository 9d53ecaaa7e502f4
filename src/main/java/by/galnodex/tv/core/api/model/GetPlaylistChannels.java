/*
 * Models one playlist channel: stream addresses, EPG id, category, flags and a nested live entry
 * that may be null. Gson fills it and it moves between components as a Parcelable. All fifteen
 * fields are written and read in one shared order, and the live object goes through
 * writeParcelable so a null value survives the round trip. Flags that arrive as ints or strings
 * are exposed as booleans, and channelNum is the only field with a setter.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetPlaylistChannels implements Parcelable {
    public String sdp;

    public int dvrDays;

    @SerializedName("epg_id")
    public long epgId;

    @SerializedName("url_no_proto")
    public String urlNoProtocol;

    public long id;

    public int category;

    public String name, img, url;

    /**
     * Kept as text rather than an int flag. isEnabled compares it with the exact string "true".
     */
    public String enabled;

    /**
     * Read as an int, and only the value 1 makes isParentalControl return true.
     */
    @SerializedName("parental_control")
    public int parentalControl;

    public int record;

    public GetPlaylistChannelsLive live;

    @SerializedName("in_bookmarks")
    public int inBookmarks;

    /**
     * Part of the Parcel layout like the other fields. A number assigned through setChannelNum is
     * therefore kept when the object is parceled.
     */
    public int channelNum;

    public static final Parcelable.Creator<GetPlaylistChannels> CREATOR = new Parcelable.Creator<GetPlaylistChannels>() {
        @Override
        public GetPlaylistChannels createFromParcel(final Parcel source) {
            return new GetPlaylistChannels(source);
        }

        @Override
        public GetPlaylistChannels[] newArray(final int size) {
            return new GetPlaylistChannels[size];
        }
    };

    public GetPlaylistChannels() {

    }

    public GetPlaylistChannels(final Parcel source) {
        this.sdp = source.readString();
        this.dvrDays = source.readInt();
        this.epgId = source.readLong();
        this.urlNoProtocol = source.readString();
        this.id = source.readLong();
        this.category = source.readInt();
        this.name = source.readString();
        this.img = source.readString();
        this.url = source.readString();
        this.enabled = source.readString();
        this.parentalControl = source.readInt();
        this.record = source.readInt();
        // readParcelable resolves the stored class name through this class loader. It yields null
        // when writeParcelable was given null.
        this.live = source.readParcelable(GetPlaylistChannelsLive.class.getClassLoader());
        this.inBookmarks = source.readInt();
        this.channelNum = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.sdp);
        dest.writeInt(this.dvrDays);
        dest.writeLong(this.epgId);
        dest.writeString(this.urlNoProtocol);
        dest.writeLong(this.id);
        dest.writeInt(this.category);
        dest.writeString(this.name);
        dest.writeString(this.img);
        dest.writeString(this.url);
        dest.writeString(this.enabled);
        dest.writeInt(this.parentalControl);
        dest.writeInt(this.record);
        dest.writeParcelable(this.live, flags);
        dest.writeInt(this.inBookmarks);
        dest.writeInt(this.channelNum);
    }

    /**
     * Exact, case-sensitive match: "true" gives true, while "TRUE", "1" or null give false.
     */
    public boolean isEnabled() {
        return "true".equals(this.enabled);
    }

    public boolean isParentalControl() {
        return this.parentalControl == 1;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    /**
     * Only an inBookmarks value of 1 returns true. Any other number returns false.
     */
    public boolean isInBookmarks() {
        return inBookmarks == 1;
    }

    /**
     * Case-sensitive substring test: "Sport HD" and "HDTV" match, "Sport hd" does not. contains is
     * called directly on name.
     */
    public boolean isChannelHD() {
        return name.contains("HD");
    }
}
