/*
 * Chapter mark that can be parcelled, so a list of marks can be passed as Parcelables to
 * ChapterUIController.setData, which casts each element back to this class.
 */
package com.cydara.media.info;

import android.os.Parcel;
import android.os.Parcelable;

/** A chapter of a video: where it starts (ms) and its title. */
public class ChapterMarkInfo implements Parcelable {
    private int time;
    private String title;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here, time then title, must match the order createFromParcel reads them.
        // Changing one order without the other mixes up the fields.
        dest.writeInt(time);
        dest.writeString(title);
    }

    public static final Creator<ChapterMarkInfo> CREATOR = new Creator<ChapterMarkInfo>() {
        @Override
        public ChapterMarkInfo createFromParcel(Parcel in) {
            ChapterMarkInfo info = new ChapterMarkInfo();
            info.time = in.readInt();
            info.title = in.readString();
            return info;
        }

        @Override
        public ChapterMarkInfo[] newArray(int size) {
            return new ChapterMarkInfo[size];
        }
    };
}
