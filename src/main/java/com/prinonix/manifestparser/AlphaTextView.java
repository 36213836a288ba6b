package com.prinonix.manifestparser;

import android.content.Context;
import android.widget.TextView;

/**
 * The TextView that shows a manifest's Text and DateTime elements.
 */
public class AlphaTextView extends TextView {

	public AlphaTextView(Context context) {
		super(context);
	}
}
