/*
 * Shows a login form or, when a session saved within the last seven days exists, a read-only panel
 * with the stored name, ID and company fields and a logout button. Login checks that both inputs
 * are filled, calls ApiInfo.excuteLogin, and on success writes every returned scalar column into
 * preferences along with the ID and today's date. It then routes according to the fragment
 * arguments: open the main menu, dismiss the popup and rerun the diagnosis, or switch to the
 * logged-in panel. Logout removes the saved keys and the session date. The host must be
 * FragActMain or ActCallApp, because the code casts getActivity to those types.
 */
package com.cymetra.kbrosher.view.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetra.kbrosher.ActCallApp;
import com.cymetra.kbrosher.FragActMain;
import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.network.api.ApiInfo;
import com.cymetra.kbrosher.network.connect.PclConnector;
import com.cymetra.libbrosher.util.JDate;
import com.cymetra.libbrosher.util.JFunc;
import com.cymetra.libbrosher.util.JFuncAnd;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.JAlertView;

import java.util.ArrayList;

import phos.android.client.Column;
import phos.android.client.ParameterList;
import phos.android.client.Structure;

public class FragLogin extends Fragment {

    /**
     * Login inputs; the ID value is also saved as PERNR after a successful login.
     */
    EditText etLoginID;
    EditText etLoginPW;
    /**
     * Read-only fields on the logged-in panel, filled from the ENAME, PERNR and STEXT01
     * preferences.
     */
    EditText etLoginName;
    EditText etLoginKunnr;
    EditText etLoginCmp;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();
    }

    private void initLayout() {
        // Hides the action bar when it is showing. The activity is cast to AppCompatActivity,
        // so any other host throws ClassCastException.
        if (((AppCompatActivity)getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }

        // These lookups need the view inflated in onCreateView, which is why initLayout runs from
        // onViewCreated and not before it.
        etLoginID = (EditText)getView().findViewById(R.id.etLoginID);
        etLoginPW = (EditText)getView().findViewById(R.id.etLoginPW);
        etLoginName = (EditText)getView().findViewById(R.id.etLoginName);
        etLoginKunnr = (EditText)getView().findViewById(R.id.etLoginKunnr);
        etLoginCmp = (EditText)getView().findViewById(R.id.etLoginCmp);

        etLoginID.setOnEditorActionListener(editorAction);
        etLoginPW.setOnEditorActionListener(editorAction);

        getView().findViewById(R.id.btnLogin).setOnClickListener(eventLogin);
        getView().findViewById(R.id.btnLogout).setOnClickListener(eventLogout);

        // 팝업으로 호출시 Event 지정
        if (getArguments() != null && (getArguments().containsKey(DefineClass.TAG_LOGIN_POPUP) || getArguments().containsKey(DefineClass.TAG_LOGIN_POPUP_CLOSE))) {
            getView().findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btnClose).setOnClickListener(eventClose);
        }

        // 세션이 있는지 체크해서 없으면 로그인 UI 보이게 하고, 있으면 로그인 정보 UI 보이게
        if (checkSession()) {
            getView().findViewById(R.id.layLogin).setVisibility(View.GONE);
            getView().findViewById(R.id.layLogout).setVisibility(View.VISIBLE);

            etLoginName.setText(JPreferences.getStringPreference(getActivity(), "ENAME"));
            etLoginKunnr.setText(JPreferences.getStringPreference(getActivity(), "PERNR"));
            etLoginCmp.setText(JPreferences.getStringPreference(getActivity(), "STEXT01"));
        }
    }

    /**
     * 로그인 유무 체크
     */
    private boolean checkSession() {
        // A session is valid when the saved date, read as an integer, is greater than or equal to
        // the integer for the date seven days ago. A missing saved date becomes 0 and fails
        // against any positive threshold. Integer.parseInt throws NumberFormatException if either
        // string holds anything other than an integer.
        boolean bValue = false;
        String strSession = JPreferences.getStringPreference(getActivity(), DefineClass.KEY_PREF_SESSION_DATE);
        String strDay7 = JDate.getNowDatePlusDate(-7);

        int nSession = (strSession.isEmpty()) ? 0 : Integer.parseInt(strSession);
        int nDay7 = (strDay7.isEmpty()) ? 0 : Integer.parseInt(strDay7);

        if (nSession >= nDay7) {
            bValue = true;
        }

        return bValue;
    }

    /** 로그인 하기 */
    View.OnClickListener eventLogin = new View.OnClickListener() {

        // Only the first empty field gets an error, the keyboard and focus, so the user fixes the
        // ID before being told about the password.
        public boolean isLoginCheck() {
            boolean bValue = false;

            if (etLoginID.getText().toString().isEmpty()) {
                etLoginID.setError(getString(R.string.error_login_id));
                JFuncAnd.showKeyboardUpDown(getActivity(), etLoginID, true);
                etLoginID.requestFocus();
            } else if (etLoginPW.getText().toString().isEmpty()) {
                etLoginPW.setError(getString(R.string.error_login_pw));
                JFuncAnd.showKeyboardUpDown(getActivity(), etLoginPW, true);
                etLoginPW.requestFocus();
            } else {
                bValue = true;
            }

            return bValue;
        }

        @Override
        public void onClick(final View v) {
            if (isLoginCheck()) {
                // Mobile, Callapp 분기
                if (getActivity() instanceof FragActMain) {
                    ((FragActMain)getActivity()).showIndicatorView(DefineClass.MSG_LOGIN_CHECK);
                } else if (getActivity() instanceof ActCallApp) {
                    ((ActCallApp)getActivity()).showIndicatorView(DefineClass.MSG_LOGIN_CHECK);
                }

                String sID = etLoginID.getText().toString();
                String sPW = etLoginPW.getText().toString();

                // 로그인 API 호출
                ApiInfo.excuteLogin(sID, sPW, new PclConnector(getActivity()) {
                    @Override
                    public void completeData(ParameterList resultParam) {
                        // RETURN 확인
                        Structure retStructure = resultParam.getStructure("RETURN");

                        // A RETURN structure whose TYPE is "E" means the login failed: its MESSAGE
                        // is shown in a one-button alert and nothing is saved.
                        if (retStructure.getValue("TYPE").equals("E")) {
                            String errMsg = retStructure.getValue("MESSAGE");

                            JFunc.showAlertView(getFragmentManager(), DefineClass.ALERT_KEY_NONE, JAlertView.G_ALERT_BUTTON_1, errMsg, null);

                            // 로그인 실패 시
                            if (getActivity() instanceof FragActMain) {
                                ((FragActMain) getActivity()).closeIndicatorView();
                            } else if (getActivity() instanceof ActCallApp) {
                                ((ActCallApp) getActivity()).closeIndicatorView();
                            }
                        } else {
                            // Each scalar column is stored as its own preference, with null values
                            // stored as empty strings, and its name is collected into a
                            // comma-separated list. For example, columns ENAME and STEXT01 give
                            // "ENAME,STEXT01", which becomes "ENAME,STEXT01,PERNR" below.
                            ArrayList<Column> dataList = resultParam.getScalar();
                            int nCount = 0;
                            StringBuffer sbKeyList = new StringBuffer();

                            for (Column col : dataList) {
                                System.out.println("Key = " + col.getName() + " Value = " + col.getValue());

                                // Back only 처리
                                JPreferences.setPreferences(getActivity(), col.getName(), col.getValue() == null ? "" : col.getValue());
                                // The nCount check keeps a comma from being placed before the
                                // first name.
                                if (nCount == 0) {
                                    sbKeyList.append(col.getName());
                                } else {
                                    sbKeyList.append(",").append(col.getName());
                                }
                                nCount++;
                            }

                            // Back Only
                            JPreferences.setPreferences(getActivity(), "PERNR", etLoginID.getText().toString());
                            // Saving today's date is what makes checkSession pass for the next
                            // seven days.
                            JPreferences.setPreferences(getActivity(), DefineClass.KEY_PREF_SESSION_DATE, JDate.getNowDateStr());

                            // Key를 다시 저장함
                            sbKeyList.append(",").append("PERNR");
                            // KEY_ALL is the list that logout splits to remove every stored login
                            // value. Because PERNR is always appended, it has at least two entries
                            // after any successful login, even one with no columns.
                            JPreferences.setPreferences(getActivity(), DefineClass.KEY_ALL, sbKeyList.toString());

                            // 로그인 성공 시
                            if (getActivity() instanceof FragActMain) {
                                ((FragActMain) getActivity()).closeIndicatorView();
                            } else if (getActivity() instanceof ActCallApp) {
                                ((ActCallApp) getActivity()).closeIndicatorView();
                            }

                            // 로그인 전 처리된 이벤트를 다시 실행해야함
                            // 로그인 메뉴로 바로 왔을 경우 메인메뉴 활성화
                            if (getArguments() == null) {
                                ((FragActMain)getActivity()).startMainMenu();
                            } else if (getArguments().containsKey(DefineClass.TAG_LOGIN_POPUP)) {
                                // 메인메뉴에서 로그인 콤포넌트를 호출했을 경우, 이전 처리했던 함수를 다시 실행->당장은 자가진단으로만 처리
                                final FragActMain main = (FragActMain) getActivity();
                                ((FragActMain) getActivity()).dismissLoginPopup(DefineClass.E_MENU.LoginPopup.name());
                                // The activity is captured in main before the popup is dismissed,
                                // because a detached fragment's getActivity returns null. The 500
                                // ms delay runs callDiagnosis after the dismissal has been
                                // handled.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        main.callDiagnosis();
                                    }
                                }, 500);
                            } else if (getArguments().containsKey(DefineClass.TAG_CALL_APP_LOGIN)) {
                                ((ActCallApp) getActivity()).callDiagnosis();
                            } else if (getArguments().containsKey(DefineClass.TAG_LOGIN_POPUP_CLOSE)) {
                                // With TAG_LOGIN_POPUP_CLOSE the popup stays open and switches in
                                // place to the logged-in panel.
                                getView().findViewById(R.id.layLogin).setVisibility(View.GONE);
                                getView().findViewById(R.id.layLogout).setVisibility(View.VISIBLE);

                                etLoginName.setText(JPreferences.getStringPreference(getActivity(), "ENAME"));
                                etLoginKunnr.setText(JPreferences.getStringPreference(getActivity(), "PERNR"));
                                etLoginCmp.setText(JPreferences.getStringPreference(getActivity(), "STEXT01"));
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Layer Close 버튼 이벤트 처리
     * 팝업으로 호출된 경우 Close로 처리됨
     */
    View.OnClickListener eventClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // TAG_LOGIN_POPUP_CLOSE is checked first, so it decides the dismiss name when both
            // keys are present.
            if (getArguments().containsKey(DefineClass.TAG_LOGIN_POPUP_CLOSE)) {
                ((FragActMain) getActivity()).dismissLoginPopup(DefineClass.E_MENU.LoginPopupClose.name());
            } else if (getArguments().containsKey(DefineClass.TAG_LOGIN_POPUP)) {
                ((FragActMain) getActivity()).dismissLoginPopup(DefineClass.E_MENU.LoginPopup.name());
            }
        }
    };

    View.OnClickListener eventLogout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is cleared unless the confirm button is chosen in the two-button alert.
            JFunc.showAlertView(getFragmentManager(), DefineClass.TAG_ALERT_MAIN_EXIT, JAlertView.G_ALERT_BUTTON_2, "로그아웃 하시겠습니까?", new JAlertView.OnAlertViewListener() {
                @Override
                public void onAlertViewListener(String _strAlertTag, String _btnSelectTag) {
                    if (_btnSelectTag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
                        // 저장된 로그인 정보 삭제
                        String[] arrKeys = JPreferences.getStringPreference(getActivity(), DefineClass.KEY_ALL).split(",");
                        // Keys are removed only when the saved list has more than one entry, which
                        // a successful login always produces. The session date is removed in every
                        // confirmed case, so checkSession fails afterwards.
                        if (arrKeys != null && arrKeys.length > 1) {
                            for (String key : arrKeys) {
                                JPreferences.removePreferences(getActivity(), key);
                            }
                        }
                        JPreferences.removePreferences(getActivity(), DefineClass.KEY_PREF_SESSION_DATE);

                        // UI 로그인으로 변경
                        getView().findViewById(R.id.layLogout).setVisibility(View.GONE);
                        getView().findViewById(R.id.layLogin).setVisibility(View.VISIBLE);

                        etLoginID.setText("");
                        etLoginPW.setText("");
                    }
                }
            });
        }
    };

    /**
     * The same listener is attached to both the ID and the password fields.
     */
    TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    // Returning true consumes the Next action, so focus stays on the empty ID
                    // field while its error is shown.
                    if (etLoginID.getText().toString().isEmpty()) {
                        etLoginID.setError( getString( R.string.error_login_id ) );
                        return true;
                    }
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    // Done triggers the login button, so it goes through the same validation in
                    // eventLogin. Returning false lets the default Done handling run as well.
                    getView().findViewById( R.id.btnLogin ).performClick();
                    return false;
            }

            return false;
        }
    };
}
