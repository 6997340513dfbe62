/*
 * Makes a throwaway certificate with the JDK keytool, serves one page over TLS from a JDK
 * HttpsServer on loopback, and drives the browser to it. The keystore with the server's key feeds
 * the server's SSLContext. A trust store holding only the exported certificate becomes the JVM
 * default through system properties, so default TLS clients in this JVM accept the server. The
 * handler records each request path and negotiated cipher suite, which the test later checks
 * against the security screen. A plain page from the harness server closes the test.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import harness.Device;
import harness.Web;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.PageLoadScreen;
import unnamed.SecurityInfoScreen;
import unnamed.BrowserSettingsScreen;
import unnamed.TextUtils;
import unnamed.ToggleItem;

/**
 * A page over https from a server whose certificate the test makes and the JVM trusts: the lock
 * in the status bar, the security details, the end-to-end setting; a plain page drops the lock.
 */
public class SecureTest {
	private static final String PASSWORD = "changeit";

	/**
	 * Runs the keytool of the running JDK with the given arguments. Stderr is merged into stdout
	 * so the whole output becomes the assertion message when the exit code is not 0. All output is
	 * read before waitFor, so a full pipe cannot block the process.
	 */
	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
	}

	@Test
	public void securePage() throws Exception {
		File dir = Files.createTempDirectory("certs").toFile();
		String server = new File(dir, "server.p12").getPath();
		String trust = new File(dir, "trust.p12").getPath();
		String cert = new File(dir, "server.cer").getPath();
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=127.0.0.1, O=Minuet Test", "-ext", "san=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", server, "-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-alias", "server", "-keystore", server, "-storepass", PASSWORD, "-file", cert);
		keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert,
				"-storetype", "PKCS12", "-keystore", trust, "-storepass", PASSWORD);
		// These are set before any TLS connection is made, because the default SSL context reads
		// them when it is first created.
		System.setProperty("javax.net.ssl.trustStore", trust);
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(server)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers are passed because the server only presents its own key and asks
		// nothing of the client.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// The handler runs on server threads while the test thread reads these lists, so both use
		// copy-on-write lists.
		List<String> uris = new CopyOnWriteArrayList<>();
		List<String> suites = new CopyOnWriteArrayList<>();
		// An ordinary server: only the exact path is the page.
		https.createContext("/", exchange -> {
			uris.add(exchange.getRequestURI().toString());
			suites.add(((HttpsExchange) exchange).getSSLSession().getCipherSuite());
			boolean page = exchange.getRequestURI().getPath().equals("/s.html");
			Web.reply(exchange, page ? 200 : 404, "text/html", (page ? "<html><body><p>Locked room</p></body></html>" : "").getBytes(StandardCharsets.UTF_8));
		});
		https.start();
		String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/s.html";
		Web web = new Web().page("/plain.html", "text/html", "<html><body><p>Open room</p></body></html>");

		Browse.startAtHome();
		PageLoadScreen page = Browse.open(url);
		assertTrue(Browse.text(page), Browse.text(page).contains("Locked room"));
		assertEquals(url, Browse.status(page));
		assertSame(Minuet.lockIcon, Device.field(page.bottomBar, "lockIcon"));
		// Exactly one request so far, for the page itself. Any extra fetch over https would fail
		// this check.
		assertEquals(List.of("/s.html"), uris);
		assertTrue(Browse.commands(page).contains(Device.field(page, "securityCommand")));

		Device.command(page, "securityCommand");
		SecurityInfoScreen info = Device.screen(SecurityInfoScreen.class);
		X509Certificate x = (X509Certificate) keys.getCertificate("server");
		String shown = Browse.text(info).replace('\n', ' ');
		// The cipher suite is the one recorded for the page request. Not After goes through the
		// app's own date formatter so both sides print the date the same way.
		for (String line : new String[] {"Protocol Name: SSL", "Cipher Suite: " + suites.get(0), "Server Certificate",
				"Issuer: CN=127.0.0.1, O=Minuet Test", "Not After: " + TextUtils.formatDate(x.getNotAfter().getTime()),
				"Serial Number: " + x.getSerialNumber(), "Sign Algorithm: SHA256withRSA",
				"Subject: CN=127.0.0.1, O=Minuet Test", "Type: X.509", "Version: 3"}) {
			assertTrue(line + " in " + shown, shown.contains(line));
		}
		Device.command(info, "backCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == page);

		// Each end-to-end security choice of the browser settings is kept and opens the page.
		for (String choice : new String[] {"securityRequiredItem", "securityDesiredItem"}) {
			BrowserSettingsScreen settings = Browse.menu(5, BrowserSettingsScreen.class);
			Browse.press(settings, (ToggleItem) Device.field(settings, choice));
			Device.command(settings, "saveCommand");
			Browse.leaveMenu();
			// Pressing securityRequiredItem must leave endToEndRequired true. Pressing
			// securityDesiredItem must leave it false.
			assertEquals(choice, choice.equals("securityRequiredItem"), AppSettings.endToEndRequired);
			PageLoadScreen again = Browse.open(url);
			assertTrue(Browse.text(again), Browse.text(again).contains("Locked room"));
			// Each pass must fetch the page again, so the last recorded path is the page's.
			assertEquals("/s.html", uris.get(uris.size() - 1));
			Device.command(again, "securityCommand");
			assertTrue(Browse.text(Device.screen(SecurityInfoScreen.class)).contains("Issuer: CN=127.0.0.1"));
			Device.command(Minuet.getCurrScreen(), "backCommand");
			Device.waitFor("the page again", () -> Minuet.getCurrScreen() == again);
		}

		PageLoadScreen plain = Browse.open(web.url("/plain.html"));
		assertTrue(Browse.text(plain), Browse.text(plain).contains("Open room"));
		// After a plain http page, the status bar holds no lock icon and the security command is
		// gone.
		assertNull(Device.field(plain.bottomBar, "lockIcon"));
		assertFalse(Browse.commands(plain).contains(Device.field(plain, "securityCommand")));
	}
}
