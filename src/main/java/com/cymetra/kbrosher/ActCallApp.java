/*
 * Routes a request from another app to one of four targets named by E_BUNDLE_APP. The request
 * arrives either as a deep-link URI with host "otherAppCall" or as a CALL_APP extra. onCreate and
 * onNewIntent both pull out the CALL_APP value and pass it to processCallApp. That method launches
 * the matching package, or shows FragLogin in this activity when the diagnosis target finds an
 * expired session. Because onPause calls finish, the activity ends as soon as a launched activity
 * covers it, so it works as a pass-through screen.
 */
package com.cymetra.kbrosher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.TextView;

import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.view.login.FragLogin;
import com.cymetra.libbrosher.util.JDate;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.IndicatorAlertView;

public class ActCallApp extends AppCompatActivity {

    /**
     * Set by showIndicatorView and read by closeIndicatorView; it holds only the latest dialog, so
     * only that one can be dismissed through this field.
     */
    IndicatorAlertView mIndicatorView;

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means that once startActivity brings another activity forward,
        // this one is destroyed instead of staying on the back stack. The same happens when the
        // user leaves while the login fragment is showing.
        finish();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the deep-link form is read here; a CALL_APP extra without data is ignored, unlike
        // in onCreate.
        if(intent == null) return ;
        if(intent.getData() == null) return;

        Uri uri = intent.getData();

        String host = uri.getHost();

        if(host == null) return;

        if(host.equals("otherAppCall")) {
            String callApp = uri.getQueryParameter("CALL_APP");

            processCallApp(callApp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // With no intent, processCallApp is never reached, and the activity stays open with no
        // layout until it is paused.
        if(intent == null) return ;

        String callApp = null;

        // The data URI takes precedence: when it is present, the extra is not consulted even if
        // the host does not match, which leaves callApp null.
        if(getIntent().getData() != null) {
            Uri uri = null;
            uri = getIntent().getData();

            String host = uri.getHost();

            if(host != null && host.equals("otherAppCall")) {
                callApp = uri.getQueryParameter("CALL_APP");
            }
        } else {
            // BUNDLE_CALL_APP holds the same "CALL_APP" text used as the query parameter name, so
            // both entry forms share one key.
            if(intent.hasExtra(DefineClass.BUNDLE_CALL_APP)) {
                callApp = intent.getStringExtra(DefineClass.BUNDLE_CALL_APP);
            }
        }

        System.out.println("C all App = " +  callApp);

        processCallApp(callApp);
    }

    /**
     * Compares the value with the enum constant names exactly and case-sensitively; a null or
     * unknown value launches nothing and leaves the activity open until paused. LOTH is checked
     * outside the else-if chain, but because the names differ, no second branch can also run.
     */
    private void processCallApp(String callApp) {
        if(callApp != null) {
            if(callApp.equals(DefineClass.E_BUNDLE_APP.LOTH.name())) {
                callLoveCymetra();
            }

            if(callApp.equals(DefineClass.E_BUNDLE_APP.EBR.name())) {
                callEBrosher();
            } else if(callApp.equals(DefineClass.E_BUNDLE_APP.DIAG.name())) {
                String sessionDate = JPreferences.getStringPreference(this, DefineClass.KEY_PREF_SESSION_DATE);
                String nowDate = JDate.getNowDatePlusDate(-7);

                // An empty stored value becomes 0, which is below any positive shifted date value,
                // so a missing session counts as expired. For example, 0 < 107 takes the login
                // branch.
                int nSessionDate = sessionDate.isEmpty() ? 0: Integer.parseInt(sessionDate);
                int nNowDate = nowDate.isEmpty() ? 0: Integer.parseInt(nowDate);

                // Session older than seven days: log in again before opening the diagnosis app
                if(nSessionDate < nNowDate &&  getPackageManager().getLaunchIntentForPackage(DefineClass.DIAGNOSIS_PKG) != null) {
                    showLoginFragment();
                } else {
                    // This branch also runs when the diagnosis package is not installed, whatever
                    // the session date; callDiagnosis then takes its FragActMain fallback.
                    callDiagnosis();
                }

            } else if(callApp.equals(DefineClass.E_BUNDLE_APP.DIBK.name())) {
                callDigitalBrosher();
            }
        }
    }

    public void showIndicatorView(String strMessage) {
        Bundle argument = new Bundle();

        // A null message becomes an empty string, so the dialog always receives a string argument.
        argument.putString(DefineClass.KEY_BUNDLE_MESSAGE, strMessage == null ? "" : strMessage);

        mIndicatorView = new IndicatorAlertView();
        mIndicatorView.setArguments(argument);

        mIndicatorView.show(getSupportFragmentManager(), null);
    }

    public void closeIndicatorView() {
        // Posting to the UI thread lets background work call this method, and
        // dismissAllowingStateLoss avoids an IllegalStateException if the activity state has
        // already been saved.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIndicatorView != null) {
                    mIndicatorView.dismissAllowingStateLoss();
                }
            }
        });
    }

    public void callLoveCymetra() {
        // Looks up the package with the same name as this class's Java package; if no launch
        // intent resolves, nothing starts and the activity is not finished here.
        Intent mLovethinkbig = getPackageManager().getLaunchIntentForPackage("com.cymetra.kbrosher");

        if(mLovethinkbig != null) {
            startActivity(mLovethinkbig);

            finish();
        }
    }

    public void callEBrosher() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.cymetra.kbrosher");

        if(intent != null) {
            // The flag is stored before startActivity, so it is already in preferences when the
            // launched activity starts.
            JPreferences.setPreferences(ActCallApp.this, DefineClass.TAG_CALL_APP_EBROSHER , true);
            startActivity(intent);

            finish();
        }
    }
    public void callDiagnosis() {
        Intent mDiagnosisIntent = null;

        if(getPackageManager().getLaunchIntentForPackage(DefineClass.DIAGNOSIS_PKG) != null) {
            StringBuffer strBuffer = new StringBuffer();
            // KEY_ALL holds a comma-separated list of preference keys, and each listed key with
            // its stored value becomes one query pair. For example, "A,B" yields "A=<value of
            // A>&B=<value of B>". The length check means a single key or an empty list leaves the
            // buffer empty, so the URI carries no pairs.
            String[] strKeys = JPreferences.getStringPreference(this, DefineClass.KEY_ALL).split(",");

            if(strKeys != null && strKeys.length > 1) {
                int index = 0;
                for(String key : strKeys) {
                    if(index > 0) {
                        strBuffer.append("&");
                    }

                    strBuffer.append(key).append("=").append(JPreferences.getStringPreference(this, key));

                    index += 1;
                }
            }


            // The VIEW action, the BROWSABLE category and an explicit package send the
            // custom-scheme URI straight to the diagnosis app's handler.
            mDiagnosisIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("wjevaluation://"+strBuffer.toString()));
            mDiagnosisIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mDiagnosisIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            mDiagnosisIntent.setPackage(DefineClass.DIAGNOSIS_PKG);
            mDiagnosisIntent.setFlags(1024);

            // finish is not called here; onPause ends the activity once the diagnosis app covers
            // it.
            startActivity(mDiagnosisIntent);



        } else {
            // Fallback when the diagnosis package is missing: opens FragActMain with
            // TAG_CALL_APP_DIAGNOSIS set to true as an extra.
            Intent digitalErrIntent = new Intent(ActCallApp.this, FragActMain.class);
            digitalErrIntent.putExtra(DefineClass.TAG_CALL_APP_DIAGNOSIS, true);

            startActivity(digitalErrIntent);

            finish();
        }
    }

    public void showLoginFragment() {
        // This is the only place the activity gets a layout; the login path needs it for the
        // fragment container and the snackbar anchor.
        setContentView(R.layout.lay_call_app);

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        // The toolbar is registered as the action bar and then hidden immediately.
        getSupportActionBar().hide();

        FragLogin fragLogin = new FragLogin();
        Bundle mBundle = new Bundle();

        // Tells FragLogin that it was opened from this routing activity.
        mBundle.putBoolean(DefineClass.TAG_CALL_APP_LOGIN , true);
        fragLogin.setArguments(mBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.ID_flay_act_call, fragLogin);

        // Allowing state loss matters because this path can run from onNewIntent, which may arrive
        // after the activity state was saved.
        transaction.commitAllowingStateLoss();

        int color = getResources().getColor(R.color.color_list_circle);

        Snackbar snackbar = Snackbar.make(findViewById(R.id.ID_Act_Call_Snack), DefineClass.MSG_SESSION_ERROR, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textSize));
        tv.setSingleLine(false);
        // Two lines fit MSG_SESSION_ERROR, which contains one line break.
        tv.setLines(2);

        snackbar.getView().setBackgroundColor(color);
        snackbar.show();

    }

    public void callDigitalBrosher() {
        Intent mCallDigitalBrosher = getPackageManager().getLaunchIntentForPackage(DefineClass.DIGITALBROSHER_PKG);

        if(mCallDigitalBrosher != null) {
            // NEW_TASK starts the external app in its own task.
            mCallDigitalBrosher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mCallDigitalBrosher);

            finish();
        } else {
            // Fallback when the external package is missing: relaunches the package named like
            // this class's Java package, with TAG_CALL_APP_DIGITALBROSHER stored as true in
            // preferences.
            Intent digitalErrIntent = getPackageManager().getLaunchIntentForPackage("com.cymetra.kbrosher");

            if( digitalErrIntent != null) {
                JPreferences.setPreferences(ActCallApp.this, DefineClass.TAG_CALL_APP_DIGITALBROSHER , true);

                startActivity(digitalErrIntent);

                finish();
            }
        }
    }

}
