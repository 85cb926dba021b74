/*
 * Fills the alarm_hint layout from one LocateMessage passed as an Intent extra. It shows the saved
 * tracker name looked up by the fix's SMS number, or the number itself when no tracker row
 * matches. It also shows the alarm icon and word, the time to the minute and the address; the
 * close button only finishes the activity.
 */
package com.solrilix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilix.data.AppConstant;
import com.solrilix.data.ContactsInfo;
import com.solrilix.service.LocateMessage;

/** Shows an alarm fix (extra "LOCATION_DATA"): who raised it, the alarm, when and where. */
public class AlarmHintAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_hint);

		// The extra is cast to LocateMessage, so the sender must put one under LOCATION_DATA.
		LocateMessage fix = (LocateMessage) getIntent().getSerializableExtra(AppConstant.IntentValues.LOCATION_DATA);
		ContactsInfo info = DB_Operation.get_tracker_info(fix.getSms_tel_number());
		((TextView) findViewById(R.id.alarm_hint_name)).setText(null != info ? info.getName() : fix.getSms_tel_number());
		LocateMessage.setTypeStatusDisplay(this, fix.getAlarm_type(), (ImageView) findViewById(R.id.alarm_hint_iv_type),
				(TextView) findViewById(R.id.alarm_hint_tv_type));
		((TextView) findViewById(R.id.alarm_hint_time)).setText(fix.getTimeNorm());
		((TextView) findViewById(R.id.alarm_hint_address)).setText(fix.getAddress());

		findViewById(R.id.alarm_hint_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
