/*
 * Holds one recorded trip: an id, start and end timestamps, distance, and maximum, minimum and
 * average speed. Records move between Android components as Parcelables, written and read field by
 * field in one fixed order. Equality and hashing cover every field except id. getAvgSpeed fills in
 * the average lazily when it is left unset.
 */
package com.ralroza.gpsspeedometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class History implements Parcelable {
    public int id;
    public long startTime;
    public long endTime;
    public double distance;
    public double maxSpeed;
    public double minSpeed;
    public double avgSpeed;

    /**
     * Every numeric field stays zero, so getAvgSpeed derives the average once the times and
     * distance are set.
     */
    public History() {

    }

    public History(int id, long startTime, long endTime, double distance, double maxSpeed, double minSpeed, double avgSpeed) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.distance = distance;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.avgSpeed = avgSpeed;
    }

    /**
     * Reads in exactly the order writeToParcel writes: one int, two longs, then four doubles.
     * Changing only one side shifts every later field.
     */
    public History(Parcel in) {
        id = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        maxSpeed = in.readDouble();
        minSpeed = in.readDouble();
        avgSpeed = in.readDouble();
    }

    public double getAvgSpeed() {
        // Any value of 0 or below counts as unset; it is computed and cached in the field, which
        // also changes equals and hashCode. For example, distance 5 over 600000 gives 5 * 1000 /
        // 600000 ≈ 0.00833. Equal times leave it 0 rather than divide by zero.
        if (avgSpeed <= 0 && endTime != startTime) avgSpeed = distance * 1000.0
                / (endTime - startTime);
        return avgSpeed;
    }

    public double getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        History history = (History) o;
        // id is not compared, so two records that differ only by id are equal, and hashCode uses
        // the same field set. Double.compare treats NaN as equal to itself and 0.0 as different
        // from -0.0.
        return startTime == history.startTime &&
                endTime == history.endTime &&
                Double.compare(history.distance, distance) == 0 &&
                Double.compare(history.maxSpeed, maxSpeed) == 0 &&
                Double.compare(history.minSpeed, minSpeed) == 0 &&
                Double.compare(history.avgSpeed, avgSpeed) == 0;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(startTime, endTime, distance, maxSpeed, minSpeed, avgSpeed);
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Prints the raw avgSpeed field, so it shows 0 until getAvgSpeed has computed and stored a
        // value.
        return "History{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", distance=" + distance +
                ", maxSpeed=" + maxSpeed +
                ", minSpeed=" + minSpeed +
                ", avgSpeed=" + avgSpeed +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeDouble(maxSpeed);
        dest.writeDouble(minSpeed);
        dest.writeDouble(avgSpeed);
    }

    /**
     * Parcel readers look up this static CREATOR field to rebuild History objects;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };
}
