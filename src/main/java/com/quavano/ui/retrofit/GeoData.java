/*
 * Holds a list of places, each with a message and coordinates kept as strings, and lets a single
 * place travel inside a Parcel.
 */
package com.quavano.ui.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The offers file: {"geoloc":[{"place","message","latitude","longitude"}, ...]}.
 */
public class GeoData {

    /**
     * Public and never assigned in this class, so it stays null until something outside fills it.
     */
    public List<Loc> geoloc;

    public static class Loc implements Parcelable {

        private String place;
        private String message;
        private String latitude;
        private String longitude;

        /**
         * Reads the four strings in the same order that writeToParcel writes them; changing one
         * order without the other shifts every field.
         */
        protected Loc(Parcel in) {
            place = in.readString();
            message = in.readString();
            latitude = in.readString();
            longitude = in.readString();
        }

        public String getPlace() {
            return place;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Latitude and longitude are kept as strings, so callers must parse them before using them
         * as numbers.
         */
        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(place);
            dest.writeString(message);
            dest.writeString(latitude);
            dest.writeString(longitude);
        }

        /**
         * Parcelable needs this public static CREATOR to rebuild a Loc, and arrays of them, from a
         * Parcel.
         */
        public static final Creator<Loc> CREATOR = new Creator<Loc>() {
            @Override
            public Loc createFromParcel(Parcel in) {
                return new Loc(in);
            }

            @Override
            public Loc[] newArray(int size) {
                return new Loc[size];
            }
        };
    }
}
