/*
 * Keeps a static stack of activities: add pushes, finishAll pops and finishes newest first, reset
 * forgets them without finishing.
 */
package com.qualavan.Ezcall.helpers;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackHelper {
	public static Stack<Activity> stackAct = new Stack<Activity>();
	public static void finishAll() {
		while (!stackAct.isEmpty()) {
			Activity act = stackAct.pop();
			// A null entry ends the loop and leaves older entries on the stack.
			if (act == null) {
				break;
			}
			act.finish();
		}
	}

	public static void reset() {
		stackAct.clear();
	}
	public static void add(Activity act) {
		stackAct.push(act);
	}
}
