/*
 * Runs one middleware function call off the UI thread and gives its result to the subclass on the
 * UI thread. request stores the input parameters in a field and starts the task with the function
 * name and user ID. doInBackground builds a MiddlewareConnector from string and integer resources
 * and calls it, or turns any exception into an error list. onPostExecute then passes that list to
 * completeData.
 */
package com.cymetra.kbrosher.network.connect;

import android.content.Context;
import android.os.AsyncTask;

import com.cymetra.kbrosher.R;

import phos.android.client.ICode;
import phos.android.client.MiddlewareConnector;
import phos.android.client.ParameterList;
import phos.android.client.Structure;

/**
 * phos 미들웨어로 요청을 보내고 결과를 UI 스레드의 completeData 로 넘긴다.
 * 요청이 실패하면 RETURN 구조체(TYPE "E", MESSAGE 실패 사유)를 넘긴다.
 */
public abstract class PclConnector extends AsyncTask<String, Void, ParameterList> {

	Context mContext;
	ParameterList mParam;

	public PclConnector(Context _context) {
		mContext = _context;
	}

	/**
	 * @param _strFunction SAP 펑션 이름
	 * @param _param 입력 파라미터
	 * @param _strID 사용자 ID
	 */
	public void request(String _strFunction, ParameterList _param, String _strID) {
		// The parameters travel through a field rather than the execute arguments, so they must be
		// set before execute. An AsyncTask runs only once, so each instance serves one request.
		mParam = _param;
		execute(_strFunction, _strID);
	}

	@Override
	protected ParameterList doInBackground(String... params) {
		try {
			MiddlewareConnector connector = new MiddlewareConnector();
			connector.setMiddlewareInfo(mContext.getString(R.string.phos_host),
					mContext.getResources().getInteger(R.integer.phos_port));
			connector.setSAPInfo(mContext.getString(R.string.phos_sap_host),
					mContext.getString(R.string.phos_sap_client),
					mContext.getString(R.string.phos_sap_system));

			return connector.execute(ICode.CREQ_ALL, params[0], mParam, params[1]);
		} catch (Exception e) {
			e.printStackTrace();

			Structure retStructure = new Structure("RETURN");
			retStructure.addParameter("TYPE", "E");
			// String.valueOf keeps a null exception message from failing here; it becomes the text
			// "null".
			retStructure.addParameter("MESSAGE", String.valueOf(e.getMessage()));

			ParameterList errorParam = new ParameterList();
			errorParam.addStructure(retStructure);
			return errorParam;
		}
	}

	@Override
	protected void onPostExecute(ParameterList result) {
		completeData(result);
	}

	public abstract void completeData(ParameterList resultParam);
}
