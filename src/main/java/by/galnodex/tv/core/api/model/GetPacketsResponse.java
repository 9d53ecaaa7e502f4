/*
 * Describes one package entry: id, name, price, start and end values, a nested channel list and
 * three integer flags. Gson fills it and it is carried as a Parcelable. The Parcel constructor and
 * writeToParcel share one fixed order of ten fields, and the nested channels go through
 * GetPacketsChannels.CREATOR. Small helpers turn the integer flags into booleans.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPacketsResponse implements Parcelable {
    public int id;

    public String name;

    public float price;

    public List<GetPacketsChannels> channels;

    public long start, end;

    public int active;

    public static final Parcelable.Creator<GetPacketsResponse> CREATOR = new Parcelable.Creator<GetPacketsResponse>() {
        @Override
        public GetPacketsResponse createFromParcel(final Parcel source) {
            return new GetPacketsResponse(source);
        }

        @Override
        public GetPacketsResponse[] newArray(final int size) {
            return new GetPacketsResponse[size];
        }
    };

    public GetPacketsResponse() {

    }

    public GetPacketsResponse(final Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.price = source.readFloat();
        // The nested list sits between price and start in the stream, and both methods must keep
        // it in that slot.
        this.channels = source.createTypedArrayList(GetPacketsChannels.CREATOR);
        this.start = source.readLong();
        this.end = source.readLong();
        this.active = source.readInt();
        // These three fields are declared below writeToParcel but are still part of the Parcel
        // layout. Adding or moving fields means editing both methods in step.
        this.canBuyPackage = source.readInt();
        this.channelsCount = source.readLong();
        this.autoPurchase = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeFloat(this.price);
        dest.writeTypedList(this.channels);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeInt(this.active);
        dest.writeInt(this.canBuyPackage);
        dest.writeLong(this.channelsCount);
        dest.writeInt(this.autoPurchase);
    }

    @SerializedName("can_buy_package")
    public int canBuyPackage;

    @SerializedName("channels_count")
    public long channelsCount;

    @SerializedName("auto_purchase")
    public int autoPurchase;

    /**
     * Only the value 1 counts as true, so 0, 2 or -1 all give false. isActive and isEnabledForBuy
     * apply the same rule to their own fields.
     */
    public boolean isAutopurchase() {
        return autoPurchase == 1;
    }

    public boolean isActive() {
        return active == 1;
    }

    public boolean isEnabledForBuy() {
        return canBuyPackage == 1;
    }
}
