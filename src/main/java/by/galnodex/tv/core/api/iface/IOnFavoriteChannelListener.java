/*
 * Callback pair for favourite changes: a bare success signal or an error.
 */
package by.galnodex.tv.core.api.iface;

public interface IOnFavoriteChannelListener {
    void onFavoriteSuccess();

    void onFavoriteLoadError(Exception e);
}
