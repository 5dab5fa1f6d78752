package com.melvabex.orderalert.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvabex.orderalert.library.AOrderAlertApplication;

/**
 * An order with its status and whether it is new to the user. It travels between screens as
 * Parcelable, written as the same JSON the API sends.
 */
public class BaseOrder implements Parcelable {
    public Order order;
    public Status status;
    public boolean isNew;

    public static final Creator<BaseOrder> CREATOR = new Creator<BaseOrder>() {
        @Override
        public BaseOrder createFromParcel(Parcel in) {
            return AOrderAlertApplication.getGson().fromJson(in.readString(), BaseOrder.class);
        }

        @Override
        public BaseOrder[] newArray(int size) {
            return new BaseOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AOrderAlertApplication.getGson().toJson(this));
    }
}
