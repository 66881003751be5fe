package net.calnevik.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * A FreeMarker template rendered and sent to mail.hostName (GreenMail on 127.0.0.1:25).
 */
public class MailThreadTest {

	@Test
	public void templateIsRenderedAndSent() throws Exception {
		GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("sender@localhost", "sender", "secret");
		greenMail.start();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", "张三");
			// sendMail() returns false while toMail or subject is missing.
			assertFalse(new MailThread("mail/welcome.ftl", params).sendMail());
			params.put("toMail", "zhang@localhost");
			assertFalse(new MailThread("mail/welcome.ftl", params).sendMail());
			params.put("subject", "欢迎");
			assertTrue(new MailThread("mail/welcome.ftl", params).sendMail());

			MimeMessage message = greenMail.getReceivedMessages()[0];
			assertEquals("zhang@localhost", message.getAllRecipients()[0].toString());
			// The sender account's address becomes the From of the message.
			assertEquals("sender@localhost", message.getFrom()[0].toString());
			assertEquals("欢迎", message.getSubject());
			// The template output with name filled in, trimmed to ignore surrounding whitespace.
			assertEquals("<p>你好，张三！</p>", ((String) message.getContent()).trim());
			// A template that does not exist also gives false.
			assertFalse(new MailThread("mail/none.ftl", params).sendMail());
		} finally {
			greenMail.stop();
		}
	}
}
