/*
 * Groups one channel's id, name, image, category and stream addresses with a list of program
 * entries, filled by Gson and passed as a Parcelable. The program list is rebuilt through
 * GetProgramsByDateProgram.CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetProgramsByDate implements Parcelable {
    public long id;

    public String img;

    public String name;

    public String sdp;

    public int category;

    public String urlLiveBegin;

    /**
     * The JSON key mixes camelCase and snake_case, so the annotation spells it out exactly. If the
     * key does not match, Gson leaves the field null.
     */
    @SerializedName("urlLiveBegin_no_proto")
    public String urlLiveBeginNoProtocol;

    public List<GetProgramsByDateProgram> program;

    public static final Parcelable.Creator<GetProgramsByDate> CREATOR = new Parcelable.Creator<GetProgramsByDate>() {
        @Override
        public GetProgramsByDate createFromParcel(final Parcel source) {
            return new GetProgramsByDate(source);
        }

        @Override
        public GetProgramsByDate[] newArray(final int size) {
            return new GetProgramsByDate[size];
        }
    };

    /**
     * Reads a long id, three strings, an int category, two URL strings and then the program list.
     * writeToParcel uses the same sequence, so a new field must take the same slot in both.
     */
    public GetProgramsByDate(final Parcel source) {
        this.id = source.readLong();
        this.img = source.readString();
        this.name = source.readString();
        this.sdp = source.readString();
        this.category = source.readInt();
        this.urlLiveBegin = source.readString();
        this.urlLiveBeginNoProtocol = source.readString();
        this.program = source.createTypedArrayList(GetProgramsByDateProgram.CREATOR);
    }

    public GetProgramsByDate() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.img);
        dest.writeString(this.name);
        dest.writeString(this.sdp);
        dest.writeInt(this.category);
        dest.writeString(this.urlLiveBegin);
        dest.writeString(this.urlLiveBeginNoProtocol);
        // A null program list is written as a marker and read back as null, not as an empty list.
        dest.writeTypedList(this.program);
    }
}
