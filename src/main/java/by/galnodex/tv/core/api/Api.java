/*
 * Retrofit service interface for the TV and video-on-demand HTTP endpoints. Each method returns a
 * Call that the caller runs or enqueues, and each path is resolved against the base URL of the
 * Retrofit instance that creates it. Retrofit leaves out query parameters whose value is null, and
 * the configured converter serializes each @Body object.
 */
package by.galnodex.tv.core.api;

import by.galnodex.tv.core.api.model.GetChannels;
import by.galnodex.tv.core.api.model.GetPackets;
import by.galnodex.tv.core.api.model.GetParentalControl;
import by.galnodex.tv.core.api.model.GetPlaylist;
import by.galnodex.tv.core.api.model.GetProgramsByDate;
import by.galnodex.tv.core.api.model.GetTvCategoriesResponse;
import by.galnodex.tv.core.api.model.GetUser;
import by.galnodex.tv.core.api.model.GetVODpackets;
import by.galnodex.tv.core.api.model.GetVideos;
import by.galnodex.tv.core.api.model.ParamsBuyMovie;
import by.galnodex.tv.core.api.model.ParamsBuyPackage;
import by.galnodex.tv.core.api.model.ParamsGetParentalControl;
import by.galnodex.tv.core.api.model.ParamsGetProgramByDate;
import by.galnodex.tv.core.api.model.ParamsSetAutopurchase;
import by.galnodex.tv.core.api.model.PurchaseResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    @GET("get_user")
    Call<GetUser> getUser();

    @GET("get_tvcategories")
    Call<GetTvCategoriesResponse> getTvCategories(@Query("all") Integer all);

    @GET("get_channels")
    Call<GetChannels> getChannels();

    @GET("get_packets")
    Call<GetPackets> getPackets(@Query("all") Integer all);

    @GET("get_vodpackets")
    Call<GetVODpackets> getVodPackets(@Query("all") Integer all, @Query("active") Integer active);

    /**
     * Both values go in the query string; a null category is left out of the request.
     */
    @GET("get_playlist")
    Call<GetPlaylist> getPlaylist(@Query("category") String category, @Query("is_bookmarks") Integer isBookmarks);

    /**
     * The trailing slash is part of the relative path, so it is requested exactly as written.
     */
    @POST("get_programs_by_date/")
    Call<GetProgramsByDate> getProgramsByDate(@Body ParamsGetProgramByDate params);

    /**
     * Passes the id as a query parameter to the list endpoint, while getVideoStub puts the id in
     * the path; both return a GetVideos wrapper.
     */
    @GET("get_videos")
    Call<GetVideos> getVideo(@Query("id") Integer id);

    @GET("get_videos/{id}/")
    Call<GetVideos> getVideoStub(@Path("id") Integer id);

    @GET("get_videos")
    Call<GetVideos> getVideos(@Query("my") Integer my, @Query("category") Integer category,
                              @Query("search") String search, @Query("genres[]") ArrayList<Integer> genres, @Query("genre") Integer genre,
                              @Query("countries[]") ArrayList<Integer> countries, @Query("country") Integer country,
                              @Query("years[]") ArrayList<Long> years, @Query("year") Long year, @Query("year_start") Long yearStart,
                              @Query("year_end") Long yearEnd, @Query("page") Integer page, @Query("per_page") Integer per_page, @Query("package") Integer packageId);

    @GET("get_videos")
    Call<GetVideos> getVideosByPackage(@Query("page") Integer page, @Query("per_page") Integer per_page, @Query("package") Integer packageId);

    @GET("get_videos")
    Call<GetVideos> searchVideos(@Query("search") String search, @Query("page") Integer page, @Query("per_page") Integer per_page);

    @GET("get_videos")
    Call<GetVideos> getVideosWithBigPosters(@Query("with_big_poster") Integer with_big_poster);

    /**
     * The three integer flags are sent as they are passed; MovieLoader passes 1, 0 and 1.
     */
    @GET("get_videos")
    Call<GetVideos> getUserVideos(@Query("was_added") Integer was_added, @Query("packages__can_buy_package") Integer packages__can_buy_package, @Query("active") Integer active);

    @POST("purchase_vodpackage/")
    Call<PurchaseResponse> buyVodPackage(@Body ParamsBuyPackage params);

    @POST("purchase_tvpackage/")
    Call<PurchaseResponse> buyTvPackage(@Body ParamsBuyPackage params);

    @POST("purchase_film/")
    Call<PurchaseResponse> buyFilm(@Body ParamsBuyMovie params);

    @POST("set_autopurchase_vodpackage/")
    Call<PurchaseResponse> setAutoPurchaseVOD(@Body ParamsSetAutopurchase params);

    @POST("set_autopurchase_tvpackage/")
    Call<PurchaseResponse> setAutoPurchaseTV(@Body ParamsSetAutopurchase params);

    /**
     * The bookmark endpoints all return a bare array of longs, not a wrapper object.
     */
    @GET("tv_bookmarks")
    Call<long[]> getBookmarkChannels();

    /**
     * The id is sent as a string path segment; PUT adds the bookmark and DELETE removes it.
     */
    @PUT("tv_bookmarks/{id}/")
    Call<long[]> putFavChannel(@Path("id") String id);

    @DELETE("tv_bookmarks/{id}/")
    Call<long[]> delFavChannel(@Path("id") String id);

    /**
     * The same path is read with GET and written with POST.
     */
    @GET("parental_control")
    Call<GetParentalControl> getParentalLockStatus();

    @POST("parental_control")
    Call<GetParentalControl> setParentalLockStatus(@Body ParamsGetParentalControl params);
}
