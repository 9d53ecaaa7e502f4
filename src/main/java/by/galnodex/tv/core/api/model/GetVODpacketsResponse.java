/*
 * Describes one package entry with price, start and end values and integer flags, filled by Gson
 * and carried as a Parcelable. A movie list can be attached to it later by the caller. Only the
 * nine JSON fields take part in the Parcel round trip. movieList is transient and never written,
 * so a copy rebuilt from a Parcel reports no movies loaded. The movie accessors are synchronized
 * on the instance.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetVODpacketsResponse implements Parcelable {
    public int id;

    public String name;

    public float price;

    public long start, end;

    public int active;

    @SerializedName("can_buy_films")
    public int canBuyFilms;

    @SerializedName("can_buy_package")
    public int canBuyPackage;

    @SerializedName("auto_purchase")
    public int autoPurchase;

    public static final Parcelable.Creator<GetVODpacketsResponse> CREATOR = new Parcelable.Creator<GetVODpacketsResponse>() {
        @Override
        public GetVODpacketsResponse createFromParcel(final Parcel source) {
            return new GetVODpacketsResponse(source);
        }

        @Override
        public GetVODpacketsResponse[] newArray(final int size) {
            return new GetVODpacketsResponse[size];
        }
    };

    public GetVODpacketsResponse() {

    }

    /**
     * Reads the nine fields in the order writeToParcel writes them. movieList is left null.
     */
    public GetVODpacketsResponse(final Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.price = source.readFloat();
        this.start = source.readLong();
        this.end = source.readLong();
        this.active = source.readInt();
        this.canBuyFilms = source.readInt();
        this.canBuyPackage = source.readInt();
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
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeInt(this.active);
        dest.writeInt(this.canBuyFilms);
        dest.writeInt(this.canBuyPackage);
        dest.writeInt(this.autoPurchase);
    }

    /**
     * Only the value 1 counts as true. isActive and isEnabledForBuyPackage follow the same rule
     * for their fields.
     */
    public boolean isAutopurchase() {
        return autoPurchase == 1;
    }

    public boolean isActive() {
        return active == 1;
    }

    public boolean isEnabledForBuyPackage() {
        return canBuyPackage == 1;
    }

    /**
     * transient keeps Gson, under its default settings, from reading or writing this field.
     */
    public transient List<GetVideosResponse> movieList;

    /**
     * null means not loaded. An empty list set through setMovies still counts as loaded.
     */
    public synchronized boolean isMoviesLoaded() {
        return movieList != null;
    }

    /**
     * Returns a new ArrayList with the same elements, so callers can add or remove items without
     * touching the stored list. The element objects themselves are shared, and the result is null
     * when nothing has been set.
     */
    public synchronized List<GetVideosResponse> getMovies() {
        return movieList != null ? new ArrayList<GetVideosResponse>(movieList) : null;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show through here.
     * Passing null marks the movies as not loaded again.
     */
    public synchronized void setMovies(final List<GetVideosResponse> movies) {
        this.movieList = movies;
    }
}
