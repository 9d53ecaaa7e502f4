/*
 * Describes a single program entry with playback URLs, start and stop times in seconds, an age
 * value and status flags, carried as a Parcelable. On top of the Parcel round trip, it derives a
 * duration in milliseconds and formats start and stop as HH:mm with Joda-Time. It also turns the
 * outdated, live and recorded markers into booleans, and willBeShown combines two of them.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GetProgramsByDateProgram implements Parcelable {
    public String url;

    @SerializedName("url_no_proto")
    public String urlNoProtocol;

    public String description;

    /**
     * Seconds since the Unix epoch: getStartTime multiplies by 1000 to get the milliseconds that
     * Joda-Time's DateTime expects.
     */
    public long start;

    public long stop;

    public int outdated;

    public long id;

    public String name;

    public int age;

    public String recorded;

    public int live;

    public static final Parcelable.Creator<GetProgramsByDateProgram> CREATOR = new Parcelable.Creator<GetProgramsByDateProgram>() {
        @Override
        public GetProgramsByDateProgram createFromParcel(final Parcel source) {
            return new GetProgramsByDateProgram(source);
        }

        @Override
        public GetProgramsByDateProgram[] newArray(final int size) {
            return new GetProgramsByDateProgram[size];
        }
    };

    public GetProgramsByDateProgram(final Parcel source) {
        this.url = source.readString();
        this.urlNoProtocol = source.readString();
        this.description = source.readString();
        this.start = source.readLong();
        this.stop = source.readLong();
        this.outdated = source.readInt();
        this.id = source.readLong();
        this.name = source.readString();
        this.age = source.readInt();
        this.recorded = source.readString();
        this.live = source.readInt();
    }

    public GetProgramsByDateProgram() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.url);
        dest.writeString(this.urlNoProtocol);
        dest.writeString(this.description);
        dest.writeLong(this.start);
        dest.writeLong(this.stop);
        dest.writeInt(this.outdated);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.age);
        dest.writeString(this.recorded);
        dest.writeInt(this.live);
    }

    /**
     * Casts the difference in seconds to int before multiplying, so the product is computed in int
     * arithmetic. For example, start 1000 and stop 4600 give 3600 seconds and 3,600,000 ms.
     * Differences above 2,147,483 seconds wrap around in the int product.
     */
    public int getDuration() {
        return (int) (stop - start) * 1000;
    }

    public String getStartTime() {
        // A new formatter is built on every call. new DateTime uses the default time zone, so
        // start 3600 prints 01:00 on a device set to UTC and a different hour elsewhere.
        final DateTimeFormatter shortTime = DateTimeFormat.forPattern("HH:mm");
        final DateTime startDate = new DateTime(start * 1000L);
        return shortTime.print(startDate);
    }

    /**
     * Same 24-hour formatting as getStartTime, applied to stop.
     */
    public String getEndTime() {
        final DateTimeFormatter shortTime = DateTimeFormat.forPattern("HH:mm");
        final DateTime endDate = new DateTime(stop * 1000L);
        return shortTime.print(endDate);
    }

    /**
     * True only when both flags are off. outdated 0 with live 0 gives true, while outdated 1 or
     * live 1 gives false.
     */
    public boolean willBeShown() {
        return !isOutdated() && !isLive();
    }

    public boolean isOutdated() {
        return 1 == outdated;
    }

    /**
     * recorded arrives as text, and only the exact string "true" counts. null or "1" give false.
     */
    public boolean isRecorded() {
        return "true".equals(recorded);
    }

    public boolean isLive() {
        return 1 == live;
    }
}
