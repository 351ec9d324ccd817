/*
 * Shows a message alert with a confirm button and an optional cancel button, set up entirely from
 * the arguments bundle, and reports the pressed button to a listener. In onActivityCreated, the
 * buttons are bound and given click handlers, and then their texts and visibility come from the
 * bundle. So the arguments must be set before the alert is shown. Every click dismisses the alert.
 */
package com.cymetra.libbrosher.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetra.libbrosher.R;

/**
 * 
 * 팝업의 형태를 커스텀뷰 형태로 띄울수 있도록 해주는 클래스
 * 각 팝업뷰들은 지정된 레이아웃을 이용하여 만들어 진다.
 * 사용법은 show 메소드 호출하면 된다. 단 팝업 내용은 arguments 번들의 값을 이용하기때문에
 * 그에 따라 값을 적절하게 넣어주어야만 정상적으로 띄워지게 된다.
 * 팝업뷰의 콜백 가능성을 두었기 때문에 인터페이스로 정의한 함수가 존재하고 이를 구현해야 된다.
 */
public class JAlertView extends DialogFragment implements View.OnClickListener
{

	public static final String G_ALERT_FRAG_TAG = "CLALERTDIALOG";

	public static final String G_ALERT_BUTTON_1 = "1";
	public static final String G_ALERT_BUTTON_2 = "2";
	public static final String G_ALERT_BUTTON_3 = "3";

	public static final String G_ALERT_TAG = "CLALERTVIEW";

	public static final String G_ALERT_KEY_MSG = "ALERT_MESSAGE";

	public static final String G_ALERT_KEY_CONFIRM = "ALERT_CONFIRM";

	public static final String G_ALERT_KEY_CANCEL = "ALERT_CANCEL";

	public static final String G_ALERT_KEY_ETC = "ALERT_ETC";

	public static final String G_ALERT_KEY_NAME = "ALERT_NAME";

	public static final String G_ALERT_BUTTON_TAG = "BUTTON_TAG";

	public static final String G_ALERT_KEY_CLOSE = "NO_CLOSE";

	TextView mTextTitle;
	TextView mTextContent;
	Button mBtnSelect;
	Button mBtnCancel;
	RelativeLayout mRlayBg;

	/**
	 * Read only when a button is clicked; while it is null, clicks just close the alert.
	 */
	OnAlertViewListener mOnAlertViewListener;

	public void setOnAlertViewListener(OnAlertViewListener _listener)
	{
		this.mOnAlertViewListener = _listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with no parent, so the layout's root gets no layout parameters from a
		// container.
		View view = inflater.inflate(R.layout.jlay_alertview, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);
		// Order matters: initMainLayout binds the views that initMainSetting then fills from the
		// arguments.
		initMainLayout();
		initMainSetting();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
	}

	private void initMainLayout()
	{
		View view = getView();
		mRlayBg = (RelativeLayout) view.findViewById(R.id.ID_ALERT_RLAY_BG);
		mBtnSelect = (Button) view.findViewById(R.id.ID_ALERT_SELECT);
		mBtnCancel = (Button) view.findViewById(R.id.ID_ALERT_CANCEL);
		mTextContent = (TextView) view.findViewById(R.id.ID_ALERT_TEXT);

		// These tags are the strings the listener receives: ALERT_CONFIRM for the select button,
		// ALERT_CANCEL for the cancel button.
		mBtnSelect.setTag(G_ALERT_KEY_CONFIRM);
		mBtnCancel.setTag(G_ALERT_KEY_CANCEL);

		mBtnSelect.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		return;
	}

	@SuppressLint("InlinedApi")
	private void initMainSetting()
	{
		// With no arguments, bundle is null and the first getString throws.
		Bundle bundle = getArguments();
		String strMsg = bundle.getString(G_ALERT_KEY_MSG);
		String strConfirm = bundle.getString(G_ALERT_KEY_CONFIRM);
		String strCancel = bundle.getString(G_ALERT_KEY_CANCEL);
		String strAlertName = bundle.getString(G_ALERT_KEY_NAME);
		String strButton = bundle.getString(G_ALERT_BUTTON_TAG);

		// Each text is replaced only when its key is present; otherwise the layout's text stays.
		if (strMsg != null)
			mTextContent.setText(strMsg);
		if (strConfirm != null)
			mBtnSelect.setText(strConfirm);
		if (strCancel != null)
			mBtnCancel.setText(strCancel);
		// Without a name the cancel button is hidden, and onClick reports nothing, so the select
		// button only closes the alert.
		if (strAlertName == null)
			mBtnCancel.setVisibility(View.GONE);
		// NO_CLOSE: Back does not close the alert; only its buttons do.
		if (bundle.getBoolean(G_ALERT_KEY_CLOSE))
			setCancelable(false);
		// BUTTON_TAG "1" also hides cancel. "2" and any other value leave whatever the name check
		// set.
		if (strButton != null)
		{
			if (strButton.equals(G_ALERT_BUTTON_1))
			{
				mBtnCancel.setVisibility(View.GONE);
			}
			else if (strButton.equals(G_ALERT_BUTTON_2))
			{
			}
		}
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		super.show(manager, tag);
	}

	@Override
	public void onClick(View v)
	{
		// The listener is called only when both it and a name exist. It receives the name and the
		// clicked button's tag string.
		String strName = getArguments().getString(G_ALERT_KEY_NAME);
		if (mOnAlertViewListener != null && strName != null)
		{
			mOnAlertViewListener.onAlertViewListener(strName, v.getTag()
					.toString());
		}
		// Allowing state loss lets a click that arrives after the host saved its state still close
		// the alert without an exception.
		dismissAllowingStateLoss();
		return;
	}

	public interface OnAlertViewListener
	{
		/**
		 * alertName is the ALERT_NAME argument, which lets one listener tell alerts apart; tag
		 * names the button.
		 */
		void onAlertViewListener(String alertName, String tag);
	}

}
