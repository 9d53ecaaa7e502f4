/*
 * Callback pair that receives either the parsed categories response or an error.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetTvCategoriesResponse;

public interface IOnCategoryLoadListener {
    void onCategoryLoadSuccess(GetTvCategoriesResponse body);

    void onCategoryLoadError(Exception e);
}
