package com.evbetec.bazooka.lockscreen.styles;

import com.evbetec.bazooka.lockscreen.ScreenContainer;
import com.prinonix.manifestparser.Image;
import com.prinonix.manifestparser.MusicControl;

public class ThemeLockscreen extends ScreenContainer {

	public void updateImage(Image img, boolean update, boolean mask, boolean musicRelative) {
	}

	public void updateButton(MusicControl musicControl, boolean flag) {
	}
}
