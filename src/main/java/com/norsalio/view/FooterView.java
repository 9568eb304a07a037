/*
 * A LinearLayout with no added behavior; the constructors cover creation in code and inflation
 * from XML.
 */
package com.norsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * List footer container.
 */
public class FooterView extends LinearLayout {

	public FooterView(Context context) {
		super(context);
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
