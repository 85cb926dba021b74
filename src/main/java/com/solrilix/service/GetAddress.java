package com.solrilix.service;

/**
 * Looks a fix up with GoomeGetAddress: by its original coordinates when it has them, else by its
 * cell string. On success the fix gets the address and the calculated coordinates (and, from a
 * cell look-up, the original ones too); the answer comes on the thread that called start.
 */
public class GetAddress {
	public interface GetAddressResault {
		void successful(LocateMessage locate);
		void failed(LocateMessage locate, CoomixHttp.Reasion reasion);
	}

	private final GoomeGetAddress mGoomeGetAddress = new GoomeGetAddress();

	public void start(final LocateMessage locate, final GetAddressResault resault) {
		final boolean byCell = 0 == locate.getLat_org() && 0 == locate.getLng_org();
		GoomeGetAddress.GoomeGetAddressResault goomeResault = new GoomeGetAddress.GoomeGetAddressResault() {
			@Override
			public void successful(GoomeGetAddress.AddressInfo info) {
				locate.setAddress(info.address);
				locate.setLat_cal(info.lat_cal);
				locate.setLng_cal(info.lng_cal);
				if (byCell) {
					locate.setLat_org(info.lat_org);
					locate.setLng_org(info.lng_org);
				}
				resault.successful(locate);
			}

			@Override
			public void failed(CoomixHttp.Reasion reasion) {
				resault.failed(locate, reasion);
			}
		};
		if (byCell) {
			mGoomeGetAddress.start(locate.getLbs(), goomeResault);
		} else {
			mGoomeGetAddress.start(locate.getLat_org(), locate.getLng_org(), goomeResault);
		}
	}

	public void cancle() {
		mGoomeGetAddress.cancle();
	}
}
