/*
 * Runs the TestCase-style MakeCall instrumentation test inside Robolectric, with one JUnit 4 test
 * per MakeCall method name.
 */
package tests;

import android.app.ActivityThread;

import com.qualavan.Ezcall.C;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the instrumentation test over its data files in assets/tests. */
@RunWith(RobolectricTestRunner.class)
public class MakeCallTest {
	@After
	public void restore() {
		// C.DEFAULT_SEPERATOR is static, so it is put back after each test and later tests see
		// ",,".
		C.DEFAULT_SEPERATOR = ",,";
	}

	private static void run(String name) throws Throwable {
		MakeCall test = new MakeCall();
		// Gives MakeCall Robolectric's instrumentation, so it can drive activities as it would on
		// a device. runBare then runs setUp, the named method and tearDown.
		test.injectInstrumentation(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		test.setName(name);
		test.runBare();
	}

	@Test
	public void testMakeCall() throws Throwable {
		run("testMakeCall");
	}

	@Test
	public void testPrefix2() throws Throwable {
		run("testPrefix2");
	}
}
