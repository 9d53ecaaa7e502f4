/*
 * Contract that UserLoader implements: load the user and load packets, each taking an auth key and
 * a listener.
 */
package by.galnodex.tv.core.api.iface;

import android.support.annotation.NonNull;

public interface IUserLoader {
    void getUser(String authKey, @NonNull IOnUserLoadListener onUserLoadListener);

    void getPackets(String authKey, @NonNull IOnPacketsLoadListener onPacketsLoadListener);
}
