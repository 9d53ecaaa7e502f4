/*
 * Contract that TvLoader implements for playlists, categories, favourite channels and the program
 * guide by date. Every method takes an auth key and a non-null listener that receives either the
 * result or an exception. The favourite methods take a String id, while getProgram takes a Long
 * channel ID and a DateTime.
 */
package by.galnodex.tv.core.api.iface;

import android.support.annotation.NonNull;

import org.joda.time.DateTime;

public interface ITvLoader {
    void getPlaylist(String authKey, String categoryID, Integer isBookmarks,
                     @NonNull IOnPlaylistLoadListener onPlaylistLoadListener);

    void getTvCategories(String authKey, Boolean all,
                         @NonNull IOnCategoryLoadListener onCategoryLoadListener);

    void putFavoriteChannel(String authKey, String id,
                            @NonNull IOnFavoriteChannelListener onFavoriteChannelListener);

    void deleteFavoriteChannel(String authKey, String id,
                               @NonNull IOnFavoriteChannelListener onFavoriteChannelListener);

    void getProgram(String authKey, Long channelID, DateTime dateTime,
                    @NonNull IOnProgramLoadListener onProgramLoadListener);
}
