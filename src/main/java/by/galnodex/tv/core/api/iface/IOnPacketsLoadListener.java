/*
 * Callback pair that receives either the parsed packets body or an error.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetPackets;

public interface IOnPacketsLoadListener {
    void onPacketLoadSuccess(GetPackets body);

    void onPacketLoadError(Exception e);
}
