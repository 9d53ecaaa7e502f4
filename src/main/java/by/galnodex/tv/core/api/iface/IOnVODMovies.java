/*
 * Callback pair that receives a GetVideos body or an error, for every movie query.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetVideos;

public interface IOnVODMovies {
    void onVODMoviesLoadSuccess(GetVideos body);

    void onVODMoviesLoadError(Exception e);
}
