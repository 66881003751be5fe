/*
 * Sends one HTML email built from a FreeMarker template, and can run on its own thread as a
 * Runnable. The params map supplies the recipient under "toMail" and the subject under "subject",
 * and it is also the model passed to the template. The SMTP host, login and sender address come
 * from SystemConfig. sendMail returns false without sending when params, the recipient or the
 * subject is missing, or when rendering or sending fails.
 */
package net.calnevik.core.base.util;

import java.io.IOException;
import java.util.Map;

import net.calnevik.core.base.config.SystemConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

public class MailThread implements Runnable{

	String templatePath;
	
	Map<String,Object> params;
	
	public MailThread(String templatePath,Map<String,Object> params){
		this.templatePath = templatePath;
		this.params = params;
	}
	
	public boolean sendMail(){
		if(params == null){
			return false;
		}
		String toMail = (String)params.get("toMail");
		String subject = (String)params.get("subject");
		if(StringUtils.isEmpty(toMail) || StringUtils.isEmpty(subject)){
			return false;
		}
		SimpleEmail email = new SimpleEmail();
		email.setTLS(true);
        email.setHostName(SystemConfig.getValue("mail.hostName"));
        email.setAuthentication(SystemConfig.getValue("mail.userName"), SystemConfig.getValue("mail.pwd"));
        
        try {
        	String content = FreemarkerUtil.process(templatePath, params);
        	email.addTo(toMail);
			email.setFrom(SystemConfig.getValue("mail.fromMail"));
			email.setSubject(subject);
			// Both the charset and the content type declare GB2312, so the rendered text is
			// encoded with that charset.
			email.setCharset("GB2312");
			email.setContent(content, "text/html;charset = GB2312");
			email.send();
			return true;
		} catch (EmailException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void run() {
		// The boolean result is discarded here, so failures show only as printed stack traces.
		sendMail();
	}

}
