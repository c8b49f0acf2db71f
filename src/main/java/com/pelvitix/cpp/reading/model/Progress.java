/*
 * Carries a book's nid and its download percent inside intents as a Parcelable. writeToParcel and
 * CREATOR must agree on field order, nid first and then progress, because the parcel holds only
 * two bare ints.
 */
package com.pelvitix.cpp.reading.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download progress of one book, in percent, as the download broadcasts carry it.
 */
public class Progress implements Parcelable {
    public int nid;
    public int progress;

    public Progress(int nid, int progress) {
        this.nid = nid;
        this.progress = progress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nid);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Progress> CREATOR = new Creator<Progress>() {
        @Override
        public Progress createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes nid.
            return new Progress(in.readInt(), in.readInt());
        }

        @Override
        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };
}
