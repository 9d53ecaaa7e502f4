package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel category. The client adds its own entries with negative ids (all, favourites).
 */
public class TvCategory implements Parcelable {
    public int id;

    public String name;

    public static final Parcelable.Creator<TvCategory> CREATOR = new Parcelable.Creator<TvCategory>() {
        @Override
        public TvCategory createFromParcel(final Parcel source) {
            return new TvCategory(source);
        }

        @Override
        public TvCategory[] newArray(final int size) {
            return new TvCategory[size];
        }
    };

    public TvCategory() {
    }

    /**
     * Field order here must match writeToParcel, id then name.
     */
    public TvCategory(final Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }
}
