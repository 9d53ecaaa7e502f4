/*
 * Contract for loading video-on-demand packets and movies; no implementation of it is shown here.
 * Every method takes an auth key and a non-null listener. Five of the six report through
 * IOnVODMovies, and two of them take page and count for paging.
 */
package by.galnodex.tv.core.api.iface;

import android.support.annotation.NonNull;

public interface IMovieLoader {
    void getVodPackets(String authKey, Integer all, Integer active,
                       @NonNull IOnVODPacketsLoadListener onVODPacketsLoadListener);

    void getVodMoviesByPackets(String authKey, Integer packetID, Integer page, Integer count,
                               @NonNull IOnVODMovies onVODMovies);

    void getVodMovieByID(String authKey, Integer movieID, @NonNull IOnVODMovies onVODMovies);

    void getUserVideos(String authKey, @NonNull IOnVODMovies onVODMovies);

    void getVideosWithBigPoster(String authKey, @NonNull IOnVODMovies onVODMovies);

    void searchVodMovieByText(String authKey, String text, Integer page, Integer count, @NonNull IOnVODMovies onVODMovies);
}
