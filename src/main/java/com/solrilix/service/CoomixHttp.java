package com.solrilix.service;

import java.util.Map;

public class CoomixHttp {
	public enum HTTP_TYPE { GET }
	public enum Reasion { PARAM_ERROR, SERVICE_ERROR, CONNECT_ERROR, TIMEOUT }
	public interface HttpRespond {
		void received(String rec_string);
		void error(Reasion reasion, String error_string);
	}
	public CoomixHttp(String url, HTTP_TYPE type, Map<String, String> params, HttpRespond respond) {
	}
	public void set_timeout(int ms) {
	}
	public void star() {
	}
	public void stop() {
	}
}
