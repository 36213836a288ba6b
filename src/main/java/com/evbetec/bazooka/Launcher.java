package com.evbetec.bazooka;

import android.app.Activity;

public class Launcher extends Activity {
}
