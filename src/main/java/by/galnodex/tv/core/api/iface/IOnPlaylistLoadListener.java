/*
 * Callback pair that receives either the parsed playlist or an error.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetPlaylist;

public interface IOnPlaylistLoadListener {
    void  onPlaylistLoadSuccess(GetPlaylist body);

    void  onPlaylistLoadError(Exception e);
}
