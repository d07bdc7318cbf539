/*
 * A Parcelable with no fields: it writes nothing to the parcel and reports no special contents.
 */
package com.taltatec.sf9lyrics;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
