/*
 * Loads TV data (playlist, categories, program guide) and adds or removes favourite channels by
 * enqueuing Retrofit calls on the Api that Core.api returns for the given auth key. Each method
 * turns its arguments into what its endpoint takes, enqueues the request, and passes the parsed
 * body or an IOException to the supplied listener. HTTP errors and transport failures are told
 * apart only by the exception message, and the original Throwable is never forwarded.
 */
package by.galnodex.tv.core.api;

import android.support.annotation.NonNull;

import by.galnodex.tv.core.api.iface.IOnCategoryLoadListener;
import by.galnodex.tv.core.api.iface.IOnFavoriteChannelListener;
import by.galnodex.tv.core.api.iface.IOnPlaylistLoadListener;
import by.galnodex.tv.core.api.iface.IOnProgramLoadListener;
import by.galnodex.tv.core.api.iface.ITvLoader;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetTvCategoriesResponse;
import by.galnodex.tv.core.api.model.ParamsGetProgramByDate;

import java.io.IOException;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;

public class TvLoader implements ITvLoader {
    /**
     * Shared by every TvLoader and replaced on each call; the callbacks do not use it after
     * enqueue.
     */
    private static Api api;

    /**
     * categoryID and isBookmarks are forwarded to the endpoint unchanged, with no null or range
     * check.
     */
    @Override
    public void getPlaylist(String authKey, String categoryID, Integer isBookmarks,
                            @NonNull final IOnPlaylistLoadListener onPlaylistLoadListener) {
        api = Core.api(authKey);

        api.getPlaylist(categoryID, isBookmarks).enqueue(new Callback<GetPlaylist>() {
            @Override
            public void onResponse(Call<GetPlaylist> call, retrofit2.Response<GetPlaylist> response) {
                if (response.isSuccessful()) {
                    onPlaylistLoadListener.onPlaylistLoadSuccess(response.body());
                } else {
                    onPlaylistLoadListener.onPlaylistLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetPlaylist> call, Throwable t) {
                onPlaylistLoadListener.onPlaylistLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getTvCategories(String authKey, Boolean all,
                                @NonNull final IOnCategoryLoadListener onCategoryLoadListener) {
        // The Boolean becomes the 0/1 integer the endpoint takes: all = true sends 1 and false
        // sends 0. A null all throws NullPointerException when it is auto-unboxed in the if,
        // before any request is made.
        Integer allAvaliableCategories = 0;

        if (all)
            allAvaliableCategories = 1;


        api = Core.api(authKey);

        api.getTvCategories(allAvaliableCategories).enqueue(new Callback<GetTvCategoriesResponse>() {
            @Override
            public void onResponse(Call<GetTvCategoriesResponse> call, retrofit2.Response<GetTvCategoriesResponse> response) {
                if (response.isSuccessful()) {
                    onCategoryLoadListener.onCategoryLoadSuccess(response.body());
                } else {
                    onCategoryLoadListener.onCategoryLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetTvCategoriesResponse> call, Throwable t) {
                onCategoryLoadListener.onCategoryLoadError(new IOException("ServerError"));
            }
        });

    }

    @Override
    public void putFavoriteChannel(String authKey, String channelID,
                                   @NonNull final IOnFavoriteChannelListener onFavoriteChannelListener) {
        api = Core.api(authKey);

        // The long[] body is ignored; success only tells the listener that the server answered the
        // change with a 2xx status.
        api.putFavChannel(channelID).enqueue(new Callback<long[]>() {
            @Override
            public void onResponse(Call<long[]> call, retrofit2.Response<long[]> response) {
                if (response.isSuccessful()) {
                    onFavoriteChannelListener.onFavoriteSuccess();
                } else {
                    // The favourite methods use the lowercase message error here, unlike the Error
                    // used by the playlist and category methods, so a listener that matches on
                    // text must accept both.
                    onFavoriteChannelListener.onFavoriteLoadError(new IOException("error"));
                }
            }

            @Override
            public void onFailure(Call<long[]> call, Throwable t) {
                onFavoriteChannelListener.onFavoriteLoadError(new IOException("ServerError"));
            }
        });
    }

    /**
     * Handled the same way as putFavoriteChannel and reported through the same listener methods,
     * so a listener shared by both cannot tell an add from a removal by the callback alone.
     */
    @Override
    public void deleteFavoriteChannel(String authKey, String channelID,
                                      @NonNull final IOnFavoriteChannelListener onFavoriteChannelListener) {
        api = Core.api(authKey);

        api.delFavChannel(channelID).enqueue(new Callback<long[]>() {
            @Override
            public void onResponse(Call<long[]> call, retrofit2.Response<long[]> response) {
                if (response.isSuccessful()) {
                    onFavoriteChannelListener.onFavoriteSuccess();
                } else {
                    onFavoriteChannelListener.onFavoriteLoadError(new IOException("error"));
                }
            }

            @Override
            public void onFailure(Call<long[]> call, Throwable t) {
                onFavoriteChannelListener.onFavoriteLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getProgram(String authKey, Long channelID, DateTime date,
                           @NonNull final IOnProgramLoadListener onProgramLoadListener) {

        // The channel ID and DateTime are wrapped in ParamsGetProgramByDate.Params and passed
        // through its create factory; nothing here formats or validates the date.
        ParamsGetProgramByDate programByDateRequest = ParamsGetProgramByDate.create(
                new ParamsGetProgramByDate.Params(channelID, date));

        api = Core.api(authKey);

        api.getProgramsByDate(programByDateRequest).enqueue(new Callback<GetProgramsByDate>() {
            @Override
            public void onResponse(Call<GetProgramsByDate> call, retrofit2.Response<GetProgramsByDate> response) {
                if (response.isSuccessful()) {
                    onProgramLoadListener.onProgramLoadSuccess(response.body());
                } else {
                    onProgramLoadListener.onProgramLoadFailed(new IOException("error"));
                }
            }

            @Override
            public void onFailure(Call<GetProgramsByDate> call, Throwable t) {
                onProgramLoadListener.onProgramLoadFailed(new IOException("ServerError"));
            }
        });
    }
}
