/*
 * Shows JAlertView dialogs. The showAlertView overloads all end in the seven-argument
 * showAlertView, which stores each non-null argument in a Bundle under the matching JAlertView
 * key, attaches the listener and shows the dialog. showNoClose builds the same kind of bundle
 * without confirm or cancel tags and always sets the close flag to true.
 */
package com.cymetra.libbrosher.util;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cymetra.libbrosher.view.JAlertView;

public class JFunc {

    public static void showAlertView(FragmentManager _fragMgr, String _strMessage) {
        // Uses G_ALERT_TAG as the alert name, with no listener.
        showAlertView(_fragMgr, JAlertView.G_ALERT_TAG, _strMessage, null);
    }

    public static void showAlertView(FragmentManager _fragMgr, String _alertTag, String _strMessage) {
        // No button count is passed here, so the bundle has no button key, unlike the
        // four-argument overload, which sends G_ALERT_BUTTON_1.
        showAlertView(_fragMgr, _alertTag, null, null, null, _strMessage, null);
    }

    public static void showAlertView(FragmentManager _fragMgr, String _alertTag, String _strMessage, JAlertView.OnAlertViewListener _listener) {
        showAlertView(_fragMgr, _alertTag, JAlertView.G_ALERT_BUTTON_1, null, null, _strMessage, _listener);
    }

    public static void showAlertView(FragmentManager _fragMgr, String _alertTag, String _strEnalbeBtnCnt, String _strMessage, JAlertView.OnAlertViewListener _listener) {
        showAlertView(_fragMgr, _alertTag, _strEnalbeBtnCnt, null, null, _strMessage, _listener);
    }

    public static void showAlertView(FragmentManager _fragMgr, String _alertTag, String _strEnalbeBtnCnt, String _strConfirmTag, String _strCancelTag, String _strMessage, JAlertView.OnAlertViewListener _listener) {
        // Null arguments are left out of the bundle rather than stored as null, so JAlertView sees
        // those keys as absent.
        Bundle bundle = new Bundle();
        if (_strConfirmTag != null) {
            bundle.putString(JAlertView.G_ALERT_KEY_CONFIRM, _strConfirmTag);
        }
        if (_strCancelTag != null) {
            bundle.putString(JAlertView.G_ALERT_KEY_CANCEL, _strCancelTag);
        }
        if (_strMessage != null) {
            bundle.putString(JAlertView.G_ALERT_KEY_MSG, _strMessage);
        }
        if (_alertTag != null) {
            bundle.putString(JAlertView.G_ALERT_KEY_NAME, _alertTag);
        }
        if (_strEnalbeBtnCnt != null) {
            bundle.putString(JAlertView.G_ALERT_BUTTON_TAG, _strEnalbeBtnCnt);
        }

        JAlertView alertView = new JAlertView();
        alertView.setOnAlertViewListener(_listener);
        alertView.setArguments(bundle);
        // The fragment tag is always G_ALERT_TAG; _alertTag only travels inside the bundle.
        alertView.show(_fragMgr, JAlertView.G_ALERT_TAG);
    }

    /**
     * Takes the message before the button count, the reverse of the showAlertView parameter order.
     */
    public static void showNoClose(FragmentManager _fragMgr, String _alertTag, String _strMessage, String _strEnalbeBtnCnt, JAlertView.OnAlertViewListener _listener) {
        Bundle bundle = new Bundle();
        if (_strMessage != null) {
            bundle.putString(JAlertView.G_ALERT_KEY_MSG, _strMessage);
        }

        if (_alertTag != null) {
            bundle.putString(JAlertView.G_ALERT_KEY_NAME, _alertTag);
        }

        if (_strEnalbeBtnCnt != null) {
            bundle.putString(JAlertView.G_ALERT_BUTTON_TAG, _strEnalbeBtnCnt);
        }
        bundle.putBoolean(JAlertView.G_ALERT_KEY_CLOSE, true);


        JAlertView alertView = new JAlertView();
        alertView.setOnAlertViewListener(_listener);
        alertView.setArguments(bundle);
        alertView.show(_fragMgr, JAlertView.G_ALERT_TAG);
    }
}
