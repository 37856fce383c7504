/*
 * Checks that Deactivation on an activated GB phone deletes the account on ServiceServer and
 * clears the activated setting. A second run is expected to fail with SERVER_ERROR without sending
 * any request. Each run's result is read from the static ServerTalk.savedServerStatus array,
 * indexed by that run's thread id.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qualavan.Ezcall.net.Deactivation;
import com.qualavan.Ezcall.net.ServerTalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class DeactivationTest {
	@Test
	public void deactivationDeletesTheAccount() throws Exception {
		ServiceServer server = ServiceServer.shared();
		TestPhone.install();
		TestPhone.sim("gb", "447700900123", "234150000000001", "23415");
		String clientId = TestPhone.activated(server, "447700900123");

		Deactivation d = new Deactivation(TestPhone.app());
		d.run();
		assertEquals(ServerTalk.SERVER_OK, ServerTalk.savedServerStatus[d.getThreadId()]);
		assertNull(server.account(clientId));
		assertFalse(Settings.getActivated(TestPhone.app()));

		// Counting requests before the second run proves it sends none.
		int asked = server.requests.size();
		Deactivation again = new Deactivation(TestPhone.app());
		again.run();
		assertEquals(ServerTalk.SERVER_ERROR, ServerTalk.savedServerStatus[again.getThreadId()]);
		assertEquals(asked, server.requests.size());
	}
}
