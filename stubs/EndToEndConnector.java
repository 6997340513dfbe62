/*
 * Stand-in for the phone's own network layer, not part of the MIDlet. On the device an https
 * address may end in the connection parameter ;EndToEndDesired or ;EndToEndRequired, which the
 * device takes off and acts on (through its gateway or straight to the server). MicroEmulator has
 * no such layer and would send the parameter in the request path, so this connector takes it off
 * and opens the rest through MicroEmulator's own connector. With no gateway here, both choices
 * mean TLS straight to the server. Loaded like the file system: --impl EndToEndConnector.
 */

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorImpl;

public class EndToEndConnector extends ConnectorImpl implements ImplementationInitialization {
	private static final String[] PARAMETERS = {";EndToEndDesired", ";EndToEndRequired"};

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("https", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		for (int i = 0; i < PARAMETERS.length; i++) {
			if (name.endsWith(PARAMETERS[i])) {
				name = name.substring(0, name.length() - PARAMETERS[i].length());
			}
		}
		return super.open(name, mode, timeouts);
	}
}
