/*
 * Hands each mail to a new, unpooled thread, so the caller returns before the message is sent.
 */
package net.calnevik.core.base.util;

import java.util.Map;

public class MailUtil {
	
	public static void sendMail(String templatePath, Map<String,Object> params){
		MailThread mt = new MailThread(templatePath, params);
		new Thread(mt).start();
	}
	
	

}
