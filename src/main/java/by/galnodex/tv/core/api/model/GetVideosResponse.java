/*
 * Holds one video entry parsed from the API response; its Gson annotations map snake_case JSON
 * keys to camelCase fields, and it implements Parcelable so whole entries, with nested rating,
 * metadata and typed lists, can be passed between Android components. The Parcel constructor and
 * writeToParcel must keep the same field order and types, or later fields read garbage. Integer
 * flags such as active and serviceMovie are read as booleans only when they equal 1.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVideosResponse implements Parcelable {


    public int id;
    @SerializedName("meta_category")
    public GetVideosMetaCategory metaCategory;
    public String name;
    @SerializedName("name_orig")
    public String nameOrig;
    public long year;
    public String description;
    public String url;
    public String poster;
    @SerializedName("big_poster")
    public String bigPoster;

    public double price;
    public int pay;
    public int days;
    public int age;
    public VideosRating rating;
    public long kinoid;

    public List<GetVideosGenres> genres;
    public List<GetVideosActors> actors;
    public List<GetVideosDirectors> directors;
    public List<GetVideosCountries> countries;
    public int episode;

    public long start;
    public long end;
    public int active;

    /**
     * Starts at 0 so an entry counts as a service movie only after JSON supplies 1 or
     * setServiceMovie is called.
     */
    public int serviceMovie = 0;

    public List<GetVideosPackages> packages;
    /**
     * Transient, so Gson neither reads nor writes it, and writeToParcel skips it too, so after a
     * parcel round trip it is back to 0.
     */
    public transient int packageID;

    /**
     * Only exactly 1 counts, so values like 2 or -1 read as false.
     */
    public boolean isServiceMovie() {
        return serviceMovie == 1;
    }

    public void setServiceMovie() {
        serviceMovie = 1;
    }

    /**
     * Same rule as isServiceMovie: only 1 is active, any other value, including 0, is not.
     */
    public boolean isActive() {
        return active == 1;
    }

    public String getPosterUrl() {
        return poster;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side only shifts every later read.
     */
    public GetVideosResponse(Parcel in) {
        id = in.readInt();
        // The class loader of the nested type lets Parcel find its CREATOR when unpacking the
        // object.
        metaCategory = in.readParcelable(GetVideosMetaCategory.class.getClassLoader());
        name = in.readString();
        nameOrig = in.readString();
        year = in.readLong();
        description = in.readString();
        url = in.readString();
        poster = in.readString();
        bigPoster = in.readString();
        price = in.readDouble();
        pay = in.readInt();
        days = in.readInt();
        age = in.readInt();
        rating = in.readParcelable(VideosRating.class.getClassLoader());
        kinoid = in.readLong();
        // A list written as null by writeTypedList comes back null here, not empty, so callers
        // must still check for null.
        genres = in.createTypedArrayList(GetVideosGenres.CREATOR);
        actors = in.createTypedArrayList(GetVideosActors.CREATOR);
        directors = in.createTypedArrayList(GetVideosDirectors.CREATOR);
        countries = in.createTypedArrayList(GetVideosCountries.CREATOR);
        episode = in.readInt();
        start = in.readLong();
        end = in.readLong();
        active = in.readInt();
        packages = in.createTypedArrayList(GetVideosPackages.CREATOR);
        serviceMovie = in.readInt();
    }

    /**
     * Leaves every field at its default, with serviceMovie at 0, for code that fills the fields
     * itself.
     */
    public GetVideosResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor's order field for field; packageID is deliberately not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(metaCategory, flags);
        dest.writeString(name);
        dest.writeString(nameOrig);
        dest.writeLong(year);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(poster);
        dest.writeString(bigPoster);
        dest.writeDouble(price);
        dest.writeInt(pay);
        dest.writeInt(days);
        dest.writeInt(age);
        dest.writeParcelable(rating, flags);
        dest.writeLong(kinoid);
        dest.writeTypedList(genres);
        dest.writeTypedList(actors);
        dest.writeTypedList(directors);
        dest.writeTypedList(countries);
        dest.writeInt(episode);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeInt(active);
        dest.writeTypedList(packages);
        dest.writeInt(serviceMovie);
    }

    /**
     * Parcel uses this to rebuild entries and to allocate arrays of them when unparcelling.
     */
    public static final Creator<GetVideosResponse> CREATOR = new Creator<GetVideosResponse>() {
        @Override
        public GetVideosResponse createFromParcel(Parcel in) {
            return new GetVideosResponse(in);
        }

        @Override
        public GetVideosResponse[] newArray(int size) {
            return new GetVideosResponse[size];
        }
    };
}
