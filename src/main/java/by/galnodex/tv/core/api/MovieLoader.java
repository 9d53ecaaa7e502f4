/*
 * Loads movie data by turning each request into an asynchronous Retrofit call and reporting the
 * result to a listener. Each method first sets the shared static api field from Core.api with the
 * given key, then enqueues one call. A 2xx response passes its body to the success callback. A
 * non-2xx response reports an IOException with the message "Error", and a transport failure
 * reports one with "ServerError"; in both cases the status code and the original throwable are
 * dropped.
 */
package by.galnodex.tv.core.api;

import android.support.annotation.NonNull;

import by.galnodex.tv.core.api.iface.IMovieLoader;
import by.galnodex.tv.core.api.iface.IOnVODMovies;
import by.galnodex.tv.core.api.iface.IOnVODPacketsLoadListener;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVideos;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MovieLoader implements IMovieLoader {

    /**
     * Static, so all instances share it, and each request overwrites it with a client for its own
     * key before enqueuing.
     */
    private static Api api;

    public MovieLoader() {
    }

    @Override
    public void getVodPackets(String authKey, Integer all, Integer active, final @NonNull IOnVODPacketsLoadListener onVODPacketsLoadListener) {
        api = Core.api(authKey);

        // enqueue returns at once; the listener is called later, from Retrofit's callback.
        api.getVodPackets(all, active).enqueue(new Callback<GetVODpackets>() {
            @Override
            public void onResponse(Call<GetVODpackets> call, Response<GetVODpackets> response) {
                // isSuccessful means a status code from 200 to 299. The body can still be null,
                // and it is passed on as it is.
                if (response.isSuccessful()) {
                    onVODPacketsLoadListener.onVODPacketsLoadSuccess(response.body());
                } else {
                    // The HTTP status and error body are dropped, so the listener cannot tell one
                    // error code from another.
                    onVODPacketsLoadListener.onVODPacketsLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetVODpackets> call, Throwable t) {
                // The throwable t is not passed on; every network or parsing failure looks the
                // same to the listener.
                onVODPacketsLoadListener.onVODPacketsLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getVodMoviesByPackets(String authKey, Integer packetId, Integer page, Integer itemPerPage, final @NonNull IOnVODMovies onVODMovies) {
        api = Core.api(authKey);

        // The arguments are reordered to match the Api signature (page, per page, package), which
        // differs from this method's parameter order.
        api.getVideosByPackage(page, itemPerPage, packetId).enqueue(new Callback<GetVideos>() {
            @Override
            public void onResponse(Call<GetVideos> call, Response<GetVideos> response) {
                if (response.isSuccessful()) {
                    onVODMovies.onVODMoviesLoadSuccess(response.body());
                } else {
                    onVODMovies.onVODMoviesLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetVideos> call, Throwable t) {
                onVODMovies.onVODMoviesLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getVodMovieByID(String authKey, Integer movieID, final @NonNull IOnVODMovies onVODMovies) {
        api = Core.api(authKey);

        // Even a single-movie lookup arrives as a GetVideos wrapper through the same success
        // callback used for lists.
        api.getVideo(movieID).enqueue(new Callback<GetVideos>() {
            @Override
            public void onResponse(Call<GetVideos> call, Response<GetVideos> response) {
                if (response.isSuccessful()) {
                    onVODMovies.onVODMoviesLoadSuccess(response.body());
                } else {
                    onVODMovies.onVODMoviesLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetVideos> call, Throwable t) {
                onVODMovies.onVODMoviesLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void searchVodMovieByText(String authKey, String searchText, Integer page, Integer itemPerPage, final @NonNull IOnVODMovies onVODMovies) {
        api = Core.api(authKey);

        // Searches by text only; the other filters of getVideos are not sent.
        api.searchVideos(searchText, page, itemPerPage).enqueue(new Callback<GetVideos>() {
            @Override
            public void onResponse(Call<GetVideos> call, Response<GetVideos> response) {
                if (response.isSuccessful()) {
                    onVODMovies.onVODMoviesLoadSuccess(response.body());
                } else {
                    onVODMovies.onVODMoviesLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetVideos> call, Throwable t) {
                onVODMovies.onVODMoviesLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getUserVideos(String authKey, final @NonNull IOnVODMovies onVODMovies) {
        api = Core.api(authKey);

        // Sends was_added=1, packages__can_buy_package=0 and active=1 as fixed filter values.
        api.getUserVideos(1, 0, 1).enqueue(new Callback<GetVideos>() {
            @Override
            public void onResponse(Call<GetVideos> call, Response<GetVideos> response) {
                if (response.isSuccessful()) {
                    onVODMovies.onVODMoviesLoadSuccess(response.body());
                } else {
                    onVODMovies.onVODMoviesLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetVideos> call, Throwable t) {
                onVODMovies.onVODMoviesLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getVideosWithBigPoster(String authKey, final @NonNull IOnVODMovies onVODMovies) {
        api = Core.api(authKey);

        // Sends with_big_poster=1. BigPosterSliderView pages can be built from this result.
        api.getVideosWithBigPosters(1).enqueue(new Callback<GetVideos>() {
            @Override
            public void onResponse(Call<GetVideos> call, Response<GetVideos> response) {
                if (response.isSuccessful()) {
                    onVODMovies.onVODMoviesLoadSuccess(response.body());
                } else {
                    onVODMovies.onVODMoviesLoadError(new IOException("Error"));
                }
            }

            @Override
            public void onFailure(Call<GetVideos> call, Throwable t) {
                onVODMovies.onVODMoviesLoadError(new IOException("ServerError"));
            }
        });
    }
}
