/*
 * Collects the device details sent to the server and shown in the support QR code. The
 * constructor's values and the Android ID are fixed when the object is made, while OS version and
 * model are read from Build on each call.
 */
package com.melvabex.orderalert.library.model.local;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device details sent with connect: OS, device, push token, app version and install id.
 */
public class DeviceInfo {
    private String mOs;
    private String mDevice;
    private String mFcmToken;
    private String mAppVersion;
    private String mUnis;

    public DeviceInfo(Context context, String os, String device, String fcmToken, String appVersion) {
        mOs = os;
        mDevice = device;
        mFcmToken = fcmToken;
        mAppVersion = appVersion;
        // ANDROID_ID is read once from the secure settings; on newer Android it differs per app
        // signing key and user.
        mUnis = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOs() {
        return mOs;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDevice() {
        return mDevice;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getFcmToken() {
        return mFcmToken;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getUnis() {
        return mUnis;
    }
}
