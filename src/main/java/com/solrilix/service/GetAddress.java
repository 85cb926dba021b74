package com.solrilix.service;

public class GetAddress {
	public interface GetAddressResault {
		void successful(LocateMessage locate);
		void failed(LocateMessage locate, CoomixHttp.Reasion reasion);
	}
	public void start(LocateMessage locate, GetAddressResault resault) {
	}
	public void cancle() {
	}
}
