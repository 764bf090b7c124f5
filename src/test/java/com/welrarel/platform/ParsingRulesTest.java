package com.welrarel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrarel.auth.AuthErrorCodes;
import com.welrarel.auth.AuthResponse;
import com.welrarel.exceptions.NetworkException;
import com.welrarel.exceptions.ParseErrorException;

import org.junit.Test;

/** AuthResponse and AuthErrorCodes, SipMessage and JitterBuffer: the rules registration and calls rest on. */
public class ParsingRulesTest {

	@Test
	public void authResponseFieldsAndErrors() throws Exception {
		AuthResponse r = AuthResponse.getInstance();
		r.parse(" *vpn.host|5060|1.2.3.4|30|a|b|c|Local|srv|tok|60# ");
		assertFalse(r.hasError());
		assertEquals("vpn.host", r.getHost());
		assertEquals(5060, r.getPort());
		assertEquals("Local", r.getRegion());
		assertEquals("srv", r.getServer());
		assertEquals(60, r.getLimit());
		try {
			r.parse("*expired#");
			fail();
		} catch (ParseErrorException e) {
			assertEquals(4, e.getErrorCode());
			assertEquals("expired", AuthErrorCodes.getErrorMessage(e.getErrorCode()));
			assertTrue(r.hasError());
		}
		try {
			r.parse("<html>");
			fail();
		} catch (NetworkException e) {
			assertEquals("Network Error", AuthErrorCodes.getErrorMessage(e.getErrorCode()));
		}
		assertEquals(1, AuthErrorCodes.getErrorCodeOf("WrongOpCode"));
		assertEquals(-1, AuthErrorCodes.getErrorCodeOf("Unlisted"));
		assertTrue(AuthErrorCodes.isKnownError(null));
		assertNull(AuthErrorCodes.getErrorMessage(99));
	}

	@Test
	public void sipResponseWithChallenge() {
		SipMessage m = sip("SIP/2.0 401 Unauthorized\r\nVia: SIP/2.0/UDP 10.1.1.1:5070;branch=z9hG4bK77\r\n"
				+ "From: <sip:100@host>;tag=ft\r\nTo: <sip:100@host>;tag=tt\r\nCall-ID: cid\r\nCSeq: 3 REGISTER\r\n"
				+ "WWW-Authenticate: Digest realm=\"voip\",nonce=\"n0\"\r\n\r\n");
		assertTrue(m.isValid());
		assertFalse(m.isRequest());
		assertEquals(401, m.getStatusCode());
		assertEquals("voip", m.getHeader("realm"));
		assertEquals("n0", m.getHeader("nonce"));
		assertEquals("10.1.1.1", m.getHeader("via-ip"));
		assertEquals("cid:ft:tt", m.callKey(true));
		assertEquals("cid:REGISTER:3:z9hG4bK77", m.transactionKey());
	}

	@Test
	public void sipInviteWithSdpAndMessageBody() {
		SipMessage invite = sip("INVITE sip:200@host SIP/2.0\r\nFrom: <sip:100@host>;tag=a\r\nTo: <sip:200@host>\r\n"
				+ "Content-Type: application/sdp\r\n\r\nv=0\r\nc=IN IP4 10.2.2.2\r\nm=audio 4000 RTP/AVP 8 0 101\r\n"
				+ "a=rtpmap:0 PCMU/8000\r\n");
		assertTrue(invite.isRequest());
		assertEquals("INVITE", invite.getHeader("sip-msg"));
		assertEquals("100", invite.getHeader("from-user"));
		assertEquals("10.2.2.2", invite.getHeader("rtp-send-ip"));
		assertEquals("4000", invite.getHeader("rtp-send-port"));
		assertEquals("0", invite.getHeader("rtp-payload-type"));
		assertTrue(invite.isAnnexB());

		SipMessage msg = sip("MESSAGE sip:200@host SIP/2.0\r\nCSeq: 1 MESSAGE\r\nContent-Type: text/plain\r\n\r\nhi\r\nthere");
		assertEquals("hi\nthere", msg.getHeader("msg_body"));
		assertFalse(sip("garbage").isRequest());
	}

	@Test
	public void jitterBufferGainClampAndFlush() {
		final int[] ready = new int[1];
		JitterBuffer buffer = new JitterBuffer(new com.welrarel.media.JitterListener() {
			@Override
			public void onBufferReady() {
				ready[0]++;
			}
		});
		// 10000 -> 14500; 30000 clamps to 32767; -30000 to -32767
		byte[] chunk = { 0x10, 0x27, 0x30, 0x75, (byte) 0xD0, (byte) 0x8A };
		buffer.push(chunk, 1);
		assertEquals(14500, (chunk[0] & 0xFF) | (chunk[1] << 8));
		assertEquals(32767, (chunk[2] & 0xFF) | (chunk[3] << 8));
		assertEquals(-32767, (chunk[4] & 0xFF) | (chunk[5] << 8));
		assertEquals(0, ready[0]);
		buffer.push(new byte[960], 2);
		assertEquals("960 bytes held signals the listener", 1, ready[0]);
		assertEquals(966, buffer.pull().length);
		assertEquals(0, buffer.pull().length);
		buffer.push(new byte[1000], 3);
		buffer.push(new byte[400], 4);
		assertEquals("a chunk that does not fit is dropped and signalled", 1000, buffer.pull().length);
	}

	private static SipMessage sip(String text) {
		return new SipMessage(text.getBytes(), text.length());
	}
}
