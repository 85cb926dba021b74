package com.solrilix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TrackerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
