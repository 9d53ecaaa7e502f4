/*
 * Callback pair that receives either the parsed user or an error.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetUser;

public interface IOnUserLoadListener {
    void onUserLoadSuccess(GetUser body);

    void onUserLoadError(Exception e);
}
