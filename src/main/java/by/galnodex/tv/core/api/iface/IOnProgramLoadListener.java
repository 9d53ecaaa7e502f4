/*
 * Callback pair that receives either the program-by-date body or a failure exception.
 */
package by.galnodex.tv.core.api.iface;

import by.galnodex.tv.core.api.model.GetProgramsByDate;

public interface IOnProgramLoadListener {
    void onProgramLoadSuccess(GetProgramsByDate body);

    void onProgramLoadFailed(Exception e);
}
