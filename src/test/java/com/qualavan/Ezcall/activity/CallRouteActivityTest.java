/*
 * Tests of the call-route screen on an activated US phone; each click writes Settings at once, and
 * the tests read back both Settings and view visibility. Direct and callback modes decide whether
 * the local-prefix checkbox shows. That checkbox opens include and exclude rows whose dialogs
 * store comma-separated prefix lists, and the include flag picks which list is in use. The alias
 * page shows only for a master account with a usable access number.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CallRouteActivityTest {
	@Before
	public void activatedPhone() throws Exception {
		TestPhone.activatedUsPhone();
	}

	@Test
	public void directOrCallbackIsSavedAtOnce() {
		CallRouteActivity a = Robolectric.setupActivity(CallRouteActivity.class);
		// Callback hides the local-prefix option and direct call shows it again, and each click is
		// stored without any save step.
		a.findViewById(R.id.btnCallback).performClick();
		assertTrue(Settings.getCallbackEnabled(a));
		assertEquals(View.GONE, a.findViewById(R.id.chkUseLocalPrefix).getVisibility());
		a.findViewById(R.id.btnDirectCall).performClick();
		assertFalse(Settings.getCallbackEnabled(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.chkUseLocalPrefix).getVisibility());
	}

	@Test
	public void localPrefixRowsAndTheirDialogs() throws Exception {
		CallRouteActivity a = Robolectric.setupActivity(CallRouteActivity.class);
		CheckBox local = (CheckBox) a.findViewById(R.id.chkUseLocalPrefix);
		// The include row stays hidden until local prefixes are turned on, which also shows the
		// instructions.
		assertEquals(View.GONE, a.findViewById(R.id.lyInclude).getVisibility());
		local.performClick();
		assertTrue(Settings.getIsUseForcePrefix(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyInclude).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lbInstructions).getVisibility());

		// Saving an exclude list such as "800,888" makes exclusion active and ticks chkExclude.
		// Saving an include list afterwards sets the include flag and unticks it.
		prefixDialog(a, R.id.lyExclude, "800,888");
		assertEquals("800,888", Settings.getForcePrefixOut(a));
		assertFalse(Settings.getIsUsePrefixInclude(a));
		assertTrue(((CheckBox) a.findViewById(R.id.chkExclude)).isChecked());
		assertEquals("800,888", ((TextView) a.findViewById(R.id.txtExclude)).getText().toString());

		prefixDialog(a, R.id.lyInclude, "212");
		assertEquals("212", Settings.getForcePrefixIn(a));
		assertTrue(Settings.getIsUsePrefixInclude(a));
		assertFalse(((CheckBox) a.findViewById(R.id.chkExclude)).isChecked());

		// Turning local prefixes off again hides the rows.
		local.performClick();
		assertFalse(Settings.getIsUseForcePrefix(a));
		assertEquals(View.GONE, a.findViewById(R.id.lyExclude).getVisibility());
	}

	/**
	 * Clicks the row, fills the prefix field of the dialog it opens, confirms, and calls waitFor
	 * before the caller reads Settings.
	 */
	private static void prefixDialog(CallRouteActivity a, int row, String prefixes) throws Exception {
		a.findViewById(row).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtPrefix)).setText(prefixes);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // OK
		TestPhone.waitFor(() -> true);
	}

	@Test
	public void aliasPageOnlyForAMasterAccountWithAnAccessNumber() {
		CallRouteActivity a = Robolectric.setupActivity(CallRouteActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.compAliasPage).getVisibility());
		ViewGroup row = (ViewGroup) a.findViewById(R.id.lyAccValue);
		// The access row reads as a label view followed by a value view, here "Access number " and
		// "12125550199".
		assertEquals("Access number 12125550199", ((TextView) row.getChildAt(0)).getText() + "" + ((TextView) row.getChildAt(1)).getText());
		// A fresh screen is set up for each case because visibility is read from a newly started
		// screen. Access number "00000000" hides the page, and so does clearing the master flag
		// once the real number is back.
		Settings.putAccessNumber(TestPhone.app(), "00000000");
		assertEquals(View.GONE, Robolectric.setupActivity(CallRouteActivity.class).findViewById(R.id.compAliasPage).getVisibility());
		Settings.putAccessNumber(TestPhone.app(), "12125550199");
		Settings.putIsMasterAccount(TestPhone.app(), false);
		assertEquals(View.GONE, Robolectric.setupActivity(CallRouteActivity.class).findViewById(R.id.compAliasPage).getVisibility());
	}
}
