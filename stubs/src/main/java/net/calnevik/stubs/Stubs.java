/*
 * Stand-ins for the servers calnevik-core talks to, all on 127.0.0.1: MongoDB on 27017
 * (mongo-java-server, in memory), SMTP on 25 and POP3 on 110 (GreenMail; any user and password
 * is accepted, and each recipient's mail can be read over POP3 with the recipient as user name and
 * password) and the CAS sign-in stand-in (CasServer) on 8081.
 */
package net.calnevik.stubs;

import java.net.InetSocketAddress;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class Stubs {

	public static void main(String[] args) throws Exception {
		new MongoServer(new MemoryBackend()).bind(new InetSocketAddress("127.0.0.1", 27017));
		System.out.println("MongoDB stand-in on 127.0.0.1:27017");

		GreenMail greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		greenMail.start();
		System.out.println("SMTP stand-in on 127.0.0.1:25, POP3 on 127.0.0.1:110");

		new CasServer(args.length > 0 ? args[0] : "users.txt", 8081).start();
		System.out.println("CAS sign-in stand-in on http://127.0.0.1:8081/cas/");
		Thread.currentThread().join();
	}
}
