/*
 * Holds shared constants: intent and bundle keys, preference keys, enum values exchanged between
 * apps, user-facing message strings, server locations, local folder and file names, and external
 * package names. It has only static final fields and nested enums. The only field computed at run
 * time is APK_DOWNLOAD_PATH, evaluated once when the class first loads. ActCallApp reads
 * E_BUNDLE_APP, BUNDLE_CALL_APP, KEY_PREF_SESSION_DATE, KEY_ALL, MSG_SESSION_ERROR, the package
 * names and the TAG_CALL_APP keys.
 */
package com.cymetra.kbrosher.define;

import android.os.Environment;

public class DefineClass {
    /**
     * Resolved during class initialization from the external storage root; the trailing slash lets
     * file names be appended directly.
     */
    public static final String APK_DOWNLOAD_PATH            = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KBROSHER/";

    /**
     * ActCallApp matches incoming CALL_APP strings against name(), so these identifiers act as the
     * request values calling apps must send. Renaming a constant changes which string is accepted.
     */
    public enum E_BUNDLE_APP { LOTH, EBR, DIAG, DIBK }

    public enum E_BROSHER_TYPE {
        A, B
    }

    /**
     * The same text as the deep-link query parameter name read in ActCallApp, so the extra and URI
     * forms use one key.
     */
    public static final String BUNDLE_CALL_APP                  = "CALL_APP";

    public static final String KEY_BUNDLE_MESSAGE               = "MESSAGE";
    public static final String KEY_BUNDLE_URL                   = "URL";
    public static final String KEY_BUNDLE_URL_HISTORY           = "URL_HISTORY";
    public static final String KEY_BUNDLE_TAG                   = "TAG";
    public static final String KEY_BUNDLE_PATH                  = "PATH";
    public static final String KEY_BUNDLE_ORIENTATION           = "ORIENTATION";

    /**
     * The stored value must be empty or parse as an int. ActCallApp treats empty as 0 and compares
     * it numerically with the current date shifted back seven days.
     */
    public static final String KEY_PREF_SESSION_DATE            = "SESSION_DATE";
    /**
     * Names a preference that holds a comma-separated list of other preference keys; callDiagnosis
     * turns each listed key and its value into a key=value pair.
     */
    public static final String KEY_ALL                          = "ALL_KEYS";

    public static final String APK_DIAGNOSIS_URL                = "";
    public static final String APK_DISITALBROSHER_URL           = "";

    /**
     * Single-letter type codes, compared as strings wherever they are used.
     */
    public static final String EPUB_TYPE  = "e";
    public static final String PDF_TYPE   = "p";

    /**
     * User-facing messages are literal strings; some contain a line break that splits the text in
     * whatever alert or snackbar shows them.
     */
    public static final String MSG_DIGITALBROSHER_NONE          = "디지털브로셔가 설치되어 있지 않습니다.\n다운로드 정보 확인 후 설치를 진행합니다.";
    public static final String MSG_DIGITALBROSHER_FAIL          = "디지털 브로셔 다운로드 정보가 없습니다.\n계속 메시지가 뜰 경우 관리자에게 문의해주세요.";
    public static final String MSG_DIOGNOSIS_NONE               = "진단검사가 설치되어 있지 않습니다.\n다운로드 정보 확인 후 설치를 진행합니다.";

    public static final String MSG_INTERNET_ERROR               = "인터넷 연결 상태를 확인해주세요.";
    public static final String MSG_MEMORY_ERROR                 = "저장할 메모리 공간이 없습니다.";
    public static final String MSG_ERROR                        = "다운로드에 실패했습니다.\n다시 시도해주세요.";
    public static final String MSG_APP_UPDATE       		    = "업데이트 파일이있습니다.\n업데이트를 진행합니다.";
    public static final String MSG_FILE_NOT_FOUND               = "다운로드 할 파일을 찾을 수 없습니다.\n관리자에게 문의바랍니다.";
    public static final String MSG_ALL_DOWNLOAD_NO_FILE         = "다운로드 받을 파일이 없습니다.";
    public static final String MSG_DOWNLOAD_COMPLETE            = "파일 다운로드를 완료했습니다.";
    public static final String MSG_DOWNLOAD_USER_CANCLE         = "파일 다운로드가 취소되었습니다.";
    public static final String MSG_PDF_INSTALL                  = "PDF Viewer가 없습니다.\n확인시 다운로드 후 설치화면으로 이동합니다.";
    public static final String MSG_MEMBERSHIP_DOWNLOAD          = "북클럽 회비 계산 변경사항\n체크중입니다.";
    public static final String MSG_MEMBERSHIP_UNZIP             = "북클럽 회비 계산 정보를\n적용중입니다.";
    public static final String MSG_MEM_CALC_NO_FILE             = "북클럽 회비 계산 정보를 받지 못했습니다.\n앱을 다시 실행시켜 주세요.";
    public static final String MSG_BROSHER_DOWNLOAD             = "브로셔 정보를 받는중입니다.";
    public static final String MSG_EPUB_INSTALL                 = "EPub Viewer가 없습니다.\n확인시 다운로드 후 설치화면으로 이동합니다.";
    public static final String MSG_LOGIN_CHECK                  = "로그인 정보를 확인중입니다";
    /**
     * Shown by showLoginFragment in a snackbar set to two lines, matching the one line break in
     * this text.
     */
    public static final String MSG_SESSION_ERROR                = "로그인 세션이 끝났습니다. 다시 로그인해주세요.\n로그인 후 해당 연동앱으로 자동 이동합니다.";
    public static final String MSG_FILE_DEL                     = "파일을 삭제하시겠습니까?";
    public static final String MSG_MEMBERSHIP_FILE_DOWN         = "북클럽 회비 계산";
    public static final String MSG_VIEWER_DOWNLOAD              = "다운로드 주소를 받지못했습니다.\n다시 시도 또는 관리자에게 문의해주세요.";


    public static final String STR_URL_KBROSHER                 = "http://apps.example/ITUTOR/KBROSHER/";
    public static final String STR_URL_DIOGNOSIS                = "http://apps.example/ITUTOR/KBROSHER/APP/WJEVALUATION.APK";
    public static final String STR_URL_DIGITAL_BROSHER          = "http://updates.example/bookclub/app2/xml/kyo_dib_update.xml";

    public static final String STR_SAVE_DIR                     = ".menual/catalogue";
    public static final String STR_EBROSHER_DIR                 = "INFO";

    public static final String STR_MEMEBERSHIP_DIR              = "MEM_CALC";
    public static final String STR_MEMBERSHIP_SAVE_DIR          = "temp_mem_calc";
    public static final String STR_MEMBERSHIP_UNZIP_DIR         = "membershipCalc";

    public static final String STR_BROSHER_PDF_DIR              = "DOWNLOAD";
    public static final String STR_BROSHER_FOLDER_NAME          = "MENU.CSV";
    public static final String STR_BROSHER_LIST_NAME            = "SUBMENU.CSV";
    public static final String STR_BROSHER_FILE_NAME            = "FILEINFO.CSV";
    public static final String STR_MEM_CSV_FILE_NAME            = "MEM_CALC_VERSION.CSV";
    public static final String STR_MEM_FILE_NAME                = "MEMBERSHIP_CALC.ZIP";

    public static final String DOWN_URL                         = "http://apps.example/ITUTOR/KBROSHER/APP/";
    public static final String DOWN_APK_FILE                    = "LOVETHINKBIG.APK";
    public static final String DOWN_VERSION_FILE                = "VERSION.XML";


    /**
     * Alert identifiers; each value is distinct, so any one can be told apart from the others by
     * string comparison.
     */
    public static final String ALERT_KEY_EPUB                   = "KEY_EPUB";
    public static final String ALERT_KEY_PDF                    = "KEY_PDF";
    public static final String ALERT_KEY_UPDATE                 = "KEY_UPDATE";
    public static final String ALERT_KEY_MEM_CALC               = "KEY_MEM_CALC";
    public static final String ALERT_KEY_DIOGNOSIS              = "KEY_DIOGNOSIS";
    public static final String ALERT_KEY_DIGITAL                = "KEY_DIGITAL";
    public static final String ALERT_KEY_VERSION                = "KEY_VERSION";
    public static final String ALERT_KEY_FILE_DEL               = "KEY_FILE_DEL";
    public static final String ALERT_KEY_NONE                   = "KEY_NONE";

    /**
     * Used both for the getLaunchIntentForPackage install check and for setPackage on the
     * diagnosis intent, so changing it changes both install detection and the delivery target.
     */
    public static final String DIAGNOSIS_PKG                    = "air.com.wjthinkbig.evaluation";
    public static final String DIAGNOSIS_ACT                    = "air.com.wjthinkbig.evaluation.AppEntry";
    /**
     * callDigitalBrosher launches this package when it resolves and otherwise falls back to its
     * own relaunch path.
     */
    public static final String DIGITALBROSHER_PKG               = "com.esangsang.woongjinbook";

    public static final String VIEWER_URL                       = "http://viewer.example/admin/viewerpath.aspx?vtype=";

    public static enum E_MENU {Exit, Login, MainMenu, EBrosher, Calc, Diagnosis, DigitalBrosher, LoginPopup, LoginPopupClose}

    public static final String TAG_ALERT_MAIN_EXIT              = "EXIT";
    public static final String TAG_CARC                         = "CALC";
    public static final String TAG_DOWNLOAD                     = "DOWNLOAD";
    public static final String TAG_LOGIN_POPUP                  = "LOGIN_POPUP";
    public static final String TAG_LOGIN_POPUP_CLOSE            = "LOGIN_POPUP_CLOSE";

    /**
     * ActCallApp uses these keys in different stores: LOGIN as a fragment argument, DIAGNOSIS as
     * an intent extra, and EBROSHER and DIGITALBROSHER as boolean preferences. Each flag must be
     * read from the store it was written to.
     */
    public static final String TAG_CALL_APP_LOGIN               = "CALL_APP_LOGIN";
    public static final String TAG_CALL_APP_EBROSHER            = "CALL_APP_EBROSHER";
    public static final String TAG_CALL_APP_DIAGNOSIS           = "CALL_APP_DIAGNOSIS";
    public static final String TAG_CALL_APP_DIGITALBROSHER      = "CALL_APP_DIGITALBROSHER";

}
