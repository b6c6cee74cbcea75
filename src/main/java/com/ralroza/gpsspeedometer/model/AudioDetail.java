/*
 * Holds one media-store audio entry in four immutable fields, passes between components as a
 * Parcelable and builds its content uri from the id under the external audio table. equals and
 * hashCode use all four fields, so two entries with the same id but different titles are unequal,
 * while compareTo looks only at title and id.
 */
package com.ralroza.gpsspeedometer.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

/**
 * One audio file of the device's media store. Sorted by title ignoring case, then by id.
 */
public class AudioDetail implements Parcelable, Comparable<AudioDetail> {
    /**
     * Media-store row id; it breaks ties in compareTo and is the last segment of getUri.
     */
    public final int id;
    public final String artist;
    public final String title;
    public final long duration;

    public AudioDetail(int id, String artist, String title, long duration) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.duration = duration;
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    public AudioDetail(Parcel in) {
        id = in.readInt();
        artist = in.readString();
        title = in.readString();
        duration = in.readLong();
    }

    public int getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    // Utils.readAudioDetail reads this uri back.
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int compareTo(AudioDetail o) {
        // compareToIgnoreCase is called on title, so both titles must be non-null here, unlike in
        // equals, which allows null.
        int byTitle = title.compareToIgnoreCase(o.title);
        // Example: "bells" with id 3 against "Bells" with id 9 compare as 0 by title, so the ids
        // decide and id 3 comes first.
        return byTitle != 0 ? byTitle : Integer.compare(id, o.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass instead of instanceof, so an instance of a subclass never equals a plain
        // AudioDetail.
        if (o == null || getClass() != o.getClass()) return false;
        AudioDetail that = (AudioDetail) o;
        return id == that.id && duration == that.duration
                && ObjectsCompat.equals(artist, that.artist)
                && ObjectsCompat.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id, artist, title, duration);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeLong(duration);
    }

    /**
     * Parcelable requires this static field to rebuild AudioDetail objects and arrays of them.
     */
    public static final Creator<AudioDetail> CREATOR = new Creator<AudioDetail>() {
        @Override
        public AudioDetail createFromParcel(Parcel in) {
            return new AudioDetail(in);
        }

        @Override
        public AudioDetail[] newArray(int size) {
            return new AudioDetail[size];
        }
    };
}
