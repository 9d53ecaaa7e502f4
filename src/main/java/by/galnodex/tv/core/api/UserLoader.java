/*
 * Fetches the current user and the package list for an auth key through the Api from Core.api, and
 * delivers parsed bodies or IOExceptions to the supplied listeners asynchronously. The two methods
 * report errors differently: getUser separates rejected credentials from other HTTP errors and
 * drops the failure cause, while getPackets keeps it.
 */
package by.galnodex.tv.core.api;

import android.support.annotation.NonNull;

import by.galnodex.tv.core.api.iface.IOnPacketsLoadListener;
import by.galnodex.tv.core.api.iface.IOnUserLoadListener;
import by.galnodex.tv.core.api.iface.IUserLoader;
import by.galnodex.tv.core.api.model.GetPackets;
import by.galnodex.tv.core.api.model.GetUser;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;

public class UserLoader implements IUserLoader {
    /**
     * Static and reassigned on every call, so all UserLoader instances share the last Api fetched.
     */
    private static Api api;

    @Override
    public void getUser(String authKey, @NonNull final IOnUserLoadListener onUserLoadListener) {
        api = Core.api(authKey);

        api.getUser().enqueue(new Callback<GetUser>() {
            @Override
            public void onResponse(Call<GetUser> call, retrofit2.Response<GetUser> response) {
                // Checked in order: a 2xx reply wins, then status 401 maps to InvalidCredentials,
                // and every other status, for example 403 or 500, falls through to UnknownError.
                if (response.isSuccessful()) {
                    onUserLoadListener.onUserLoadSuccess(response.body());
                } else if (response.code() == 401) {
                    onUserLoadListener.onUserLoadError(new IOException("InvalidCredentials"));
                } else {
                    onUserLoadListener.onUserLoadError(new IOException("UnknownError"));
                }
            }

            @Override
            public void onFailure(Call<GetUser> call, Throwable t) {
                onUserLoadListener.onUserLoadError(new IOException("ServerError"));
            }
        });
    }

    @Override
    public void getPackets(String authKey, @NonNull final IOnPacketsLoadListener onPacketsLoadListener) {
        // Hard-coded to 1, so callers cannot send any other value for this parameter.
        int showAllPackages = 1;
        api = Core.api(authKey);

        api.getPackets(showAllPackages).enqueue(new Callback<GetPackets>() {
            @Override
            public void onResponse(Call<GetPackets> call, retrofit2.Response<GetPackets> response) {
                if (response.isSuccessful()) {
                    onPacketsLoadListener.onPacketLoadSuccess(response.body());
                } else {
                    onPacketsLoadListener.onPacketLoadError(new IOException("Packets error"));
                }
            }

            @Override
            public void onFailure(Call<GetPackets> call, Throwable t) {
                // Unlike the other failures here, this wraps the failure rather than a fixed
                // message.
                onPacketsLoadListener.onPacketLoadError(new IOException(t));
            }
        });
    }
}
