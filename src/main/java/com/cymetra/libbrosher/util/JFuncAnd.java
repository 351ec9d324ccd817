/*
 * Static wrappers over Android framework services: resources, storage paths, network state, device
 * identifiers, version strings, a root check, display size, the soft keyboard and
 * installed-package lookup. The identifier and network lookups catch any exception and return a
 * fallback (an empty string, null or false) instead of throwing, while the resource getters let
 * Resources.NotFoundException reach the caller. isInstallApp is an instance method and needs a
 * JFuncAnd object.
 */
package com.cymetra.libbrosher.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class JFuncAnd {

    public static int getDimensToPixel(Context _context, int _nDimenName) throws Resources.NotFoundException {
        // Converts the dimension for the current screen density and returns it as a whole pixel
        // count.
        return _context.getResources().getDimensionPixelSize(_nDimenName);
    }

    public static int getResourceColor(Context _context, int _nColorName) throws Resources.NotFoundException {
        // Returns the colour as a packed ARGB int.
        return _context.getResources().getColor(_nColorName);
    }

    public static String getResourceString(Context _context, int _nStringName) throws Resources.NotFoundException {
        return _context.getResources().getString(_nStringName);
    }

    public static boolean isExternalPath() {
        // A read-only mount (MEDIA_MOUNTED_READ_ONLY) is not MEDIA_MOUNTED, so it also gives
        // false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // SDCard Ready.
            return true;
        } else {
            // Do not access to external storage.
            return false;
        }
    }

    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getInternalStoragePath(Context _context) {
        // The app-private files directory, which needs no storage permission.
        return _context.getFilesDir().getAbsolutePath();
    }

    public static boolean getNetworkConnectCheck(Context _context) {
        // Stays false when there is no active network, when it is not connected, or when the
        // lookup throws, for example SecurityException without the network-state permission.
        boolean bFlag = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network != null) {
                if (network.isConnected()) {
                    bFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    public static String getTelephoneNumber(Context _context) {
        String strPN = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null number makes toString throw inside the try, so the method returns the initial
            // empty string; a missing phone permission also ends in "".
            strPN = mTelephonyMgr.getLine1Number().toString();
            if (null == strPN) {
                strPN = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strPN;
    }

    public static String getAndroidID(Context _context) {
        // Returns null on failure, whereas the phone-number and IMEI lookups return an empty
        // string.
        String strAndroidID = null;
        try {
            strAndroidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strAndroidID;
    }

    public static String getAndroidIMEI(Context _context) {
        String strIMEI = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            // Null from getDeviceId, or any exception such as a missing permission, gives an empty
            // string.
            strIMEI = telephonyManager.getDeviceId();

            if (null == strIMEI) {
                strIMEI = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strIMEI;
    }

    public static String getAppVersion(Context _context) {
        String strVersion = "";
        try {
            // The versionName comes from this app's own package info; if the lookup fails, the
            // result is an empty string.
            strVersion = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSDKCodeName() {
        return Build.VERSION.CODENAME;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reports JRootingCheck's result as the string "Y" or "N".
     */
    public static String isPhoneRootingCheck() {
        JRootingCheck rootingCheck = new JRootingCheck();
        boolean isRooting = rootingCheck.isRootingCheck();
        String strRooting = "N";
        if (isRooting == false) {
            strRooting = "N";
        } else {
            strRooting = "Y";
        }

        return strRooting;
    }

    public static int[] getDisplaySize(Context _context) {
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The default display's size in pixels, as {width, height}.
        int[] size = {display .getWidth(), display .getHeight()};

        return size;
    }

    public static void showKeyboardUpDown(Context _context, View _view, boolean isUpDown)
    {
        // A null view does nothing. Showing needs the view itself, and hiding needs only its
        // window token.
        if(_view != null) {
            InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(isUpDown) {
                imm.showSoftInput(_view, 0);
            }
            else {
                imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Any package that getApplicationInfo cannot find gives false, and the NameNotFoundException
     * is only logged.
     */
    public boolean isInstallApp(Context _context, String _packageName) {
        PackageManager packageManager = _context.getPackageManager();

        boolean isExist = false;
        try {
            packageManager.getApplicationInfo(_packageName, PackageManager.GET_META_DATA);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
            e.printStackTrace();
        }

        return isExist;
    }
}
