/*
 * Callback pair that receives either the video-on-demand packets body or an error.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetVODpackets;

public interface IOnVODPacketsLoadListener {
    void onVODPacketsLoadSuccess(GetVODpackets body);

    void onVODPacketsLoadError(Exception e);
}
