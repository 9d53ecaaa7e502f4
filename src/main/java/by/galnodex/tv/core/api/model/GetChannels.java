/*
 * Holds one channel entry as Gson fills it from JSON, and lets it pass between Android components
 * as a Parcelable.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetChannels implements Parcelable {
    public String description;

    /**
     * Maps the snake_case JSON key epg_id onto this field.
     */
    @SerializedName("epg_id")
    public long epgId;

    public int id;

    public String img;

    public String name;

    /**
     * Android finds this static field by its exact name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<GetChannels> CREATOR = new Parcelable.Creator<GetChannels>() {
        @Override
        public GetChannels createFromParcel(Parcel source) {
            return new GetChannels(source);
        }

        @Override
        public GetChannels[] newArray(int size) {
            return new GetChannels[size];
        }
    };

    /**
     * Reads string, long, int, string, string, the same order writeToParcel writes them. If one
     * side changes without the other, every later value is shifted.
     */
    public GetChannels(Parcel source) {
        this.description = source.readString();
        this.epgId = source.readLong();
        this.id = source.readInt();
        this.img = source.readString();
        this.name = source.readString();
    }

    public GetChannels() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeLong(this.epgId);
        dest.writeInt(this.id);
        dest.writeString(this.img);
        dest.writeString(this.name);
    }
}
