/*
 * Inflates the bug report layout into this LinearLayout; it has only a context constructor and
 * takes no attributes.
 */
package com.qualavan.Ezcall.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.qualavan.Ezcall.R;

public class CompBugReport extends LinearLayout {
	public CompBugReport(Context context){
		super(context,null);
		LayoutInflater.from(context).inflate(
				R.layout.comp_bug_report, this, true);
	}
}
