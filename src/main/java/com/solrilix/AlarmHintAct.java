package com.solrilix;

import android.app.Activity;

public class AlarmHintAct extends Activity {
}
