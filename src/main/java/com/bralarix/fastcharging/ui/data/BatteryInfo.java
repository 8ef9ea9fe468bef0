/*
 * Carries one battery reading as a Parcelable, so it can travel as an intent extra. The Parcel
 * constructor and writeToParcel must move the fields in one matching order.
 */
package com.bralarix.fastcharging.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One battery reading as AppService sends it: the battery's extras, and the hours and minutes
 * left (to full while charging, to empty otherwise).
 */
public class BatteryInfo implements Parcelable {
    public int level;
    public int scale;
    public int status;
    public int health;
    public int temperature;
    public int voltage;
    public String technology;
    public int hourleft;
    public int minleft;

    public BatteryInfo() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes; adding, removing or reordering a field
     * on one side only makes every later value read wrong.
     */
    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        status = in.readInt();
        health = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        technology = in.readString();
        hourleft = in.readInt();
        minleft = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(status);
        dest.writeInt(health);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeString(technology);
        dest.writeInt(hourleft);
        dest.writeInt(minleft);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR to rebuild instances, for example when
     * getParcelableExtra reads one back.
     */
    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}
