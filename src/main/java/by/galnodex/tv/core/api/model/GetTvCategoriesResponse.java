/*
 * Wraps a list of TvCategory entries so the full set can be sent in one Parcel. Each element is
 * written and rebuilt by TvCategory.CREATOR.
 */
package by.galnodex.tv.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetTvCategoriesResponse implements Parcelable {
    public List<TvCategory> categories;

    /**
     * Creator resolves to Parcelable's nested interface, which this class inherits by implementing
     * Parcelable.
     */
    public static final Creator<GetTvCategoriesResponse> CREATOR = new Creator<GetTvCategoriesResponse>() {
        @Override
        public GetTvCategoriesResponse createFromParcel(Parcel source) {
            return new GetTvCategoriesResponse(source);
        }

        @Override
        public GetTvCategoriesResponse[] newArray(int size) {
            return new GetTvCategoriesResponse[size];
        }
    };

    public GetTvCategoriesResponse() {

    }

    public GetTvCategoriesResponse(Parcel source) {
        // Pairs with writeTypedList in writeToParcel. A null list comes back as null rather than
        // empty.
        this.categories = source.createTypedArrayList(TvCategory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.categories);
    }
}
