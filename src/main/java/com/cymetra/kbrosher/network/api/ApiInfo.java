package com.cymetra.kbrosher.network.api;

import com.cymetra.kbrosher.network.connect.PclConnector;

import phos.android.client.ParameterList;

/**
 * phos 미들웨어(SAP) 호출 API.
 */
public class ApiInfo {

	public static final String FUNC_LOGIN = "LOGIN";

	/**
	 * 로그인: 사번과 비밀번호로 로그인 펑션을 호출한다. 결과는 connector 의 completeData 로 온다.
	 */
	public static void excuteLogin(String _strID, String _strPW, PclConnector _connector) {
		ParameterList param = new ParameterList();
		param.addInputParameter("ID", _strID);
		param.addInputParameter("PASSWORD", _strPW);

		_connector.request(FUNC_LOGIN, param, _strID);
	}
}
