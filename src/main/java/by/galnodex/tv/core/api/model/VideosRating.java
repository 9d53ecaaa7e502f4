/*
 * Holds two float ratings for a video and implements Parcelable, so it can be written inside a
 * parcelled GetVideosResponse.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideosRating implements Parcelable {

    public float kinopoisk;
    public float imdb;

    public VideosRating() {
    }

    /**
     * Reads the two floats in the same order writeToParcel writes them; swapping either side
     * silently swaps the two ratings.
     */
    public VideosRating(Parcel in) {
        kinopoisk = in.readFloat();
        imdb = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(kinopoisk);
        dest.writeFloat(imdb);
    }

    /**
     * Parcel calls this when GetVideosResponse reads its nested rating.
     */
    public static final Creator<VideosRating> CREATOR = new Creator<VideosRating>() {
        @Override
        public VideosRating createFromParcel(Parcel in) {
            return new VideosRating(in);
        }

        @Override
        public VideosRating[] newArray(int size) {
            return new VideosRating[size];
        }
    };
}
