/*
 * Feeds AliasGetListTalk an HTTP 200 response whose XML body is indented with newlines and spaces.
 * It then checks that each field of the single AliasResult reaches the parsed AliasModel with none
 * of that whitespace.
 */
package com.qualavan.Ezcall.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualavan.Ezcall.models.AliasModel;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AliasGetListTalkTest {
	@Test
	public void anIndentedListKeepsEachField() throws Exception {
		BasicHttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The indentation between tags is the point of the test: parsed values must not take in
		// the newlines or spaces around them.
		res.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n"
				+ "  <status>1000</status>\n  <msg>OK</msg>\n  <AliasResult>\n    <account_id>501</account_id>\n"
				+ "    <alias_name>Mum</alias_name>\n    <blocked>N</blocked>\n    <phone_id>+442079460000</phone_id>\n"
				+ "  </AliasResult>\n</response>\n", "UTF-8"));
		AliasGetListTalk talk = new AliasGetListTalk(RuntimeEnvironment.getApplication());
		assertTrue(talk.processHttpPostResponse(res));
		AliasModel alias = talk._amList.aliasItemList.get(0);
		// account_id fills voip_id.
		assertEquals("501", alias.voip_id);
		assertEquals("Mum", alias.name);
		assertEquals("N", alias.blocked);
		// phone_id "+442079460000" is split: its leading "+" goes into prefix and the digits
		// 442079460000 go into phone_id.
		assertEquals("+", alias.prefix);
		assertEquals("442079460000", alias.phone_id);
	}
}
