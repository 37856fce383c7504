/*
 * Stand-in for android.test.InstrumentationTestCase, which no registry serves for SDK 35: a JUnit 3
 * TestCase that is handed its Instrumentation by the test that runs it.
 */
package android.test;

import android.app.Instrumentation;

import junit.framework.TestCase;

public class InstrumentationTestCase extends TestCase {
	private Instrumentation instrumentation;

	public void injectInstrumentation(Instrumentation instrumentation) {
		this.instrumentation = instrumentation;
	}

	public Instrumentation getInstrumentation() {
		return instrumentation;
	}
}
