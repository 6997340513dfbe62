/*
 * Lists the protocol, version and cipher suite of a secure connection. When a server certificate
 * is present, it also lists the certificate's issuer, validity bounds, serial number, signature
 * algorithm, subject, type and version. Commands are created anew on each getParent call and
 * handled through handleCommonCommand. An Error is answered with a garbage collection, and any other
 * exception is dropped.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.io.SecurityInfo;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pki.Certificate;

public final class SecurityInfoScreen extends View implements CommandListener, Navigatable {	
	private SecurityInfo securityInfo;
	
	public SecurityInfoScreen(SecurityInfo securityInfo) {
		topBar.setText(Localizer.localize("L63"));
		this.securityInfo = securityInfo;
	}
	
	public void commandAction(Command command, Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}
	
	public void handleCommand(Command command) {
		try {
			handleCommonCommand(command);
		} catch (Error ex) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {}		
	}
	
	public Navigatable getParent() {
		setCommandListener(this);
		rebuildLayout();
		// Each call rebuilds the content and commands from scratch. The field labels are fixed
		// English, while the title is localized.
		removeCommands();
		createCommands();
		topBar.setText(Localizer.localize("L63"));				
		content.addItem(new FontTextItem(this, "Protocol Name: " + securityInfo.getProtocolName()));
		content.addItem(new FontTextItem(this, "Protocol Version: " + securityInfo.getProtocolVersion()));
		content.addItem(new FontTextItem(this, "Cipher Suite: " + securityInfo.getCipherSuite()));
		
		Certificate serverCertificate = securityInfo.getServerCertificate();
		// Without a server certificate, only the three protocol lines are shown.
		if (serverCertificate != null) {
			content.addItem(new TextLabel(this, "Server Certificate"));
			content.addItem(new FontTextItem(this, "Issuer: " + serverCertificate.getIssuer()));
			// The certificate gives its validity bounds as milliseconds since the epoch, and
			// TextUtils.formatDate turns them into display text.
			content.addItem(new FontTextItem(this, "Not After: " + TextUtils.formatDate(serverCertificate.getNotAfter())));
			content.addItem(new FontTextItem(this, "Not Before: " + TextUtils.formatDate(serverCertificate.getNotBefore())));
			content.addItem(new FontTextItem(this, "Serial Number: " + serverCertificate.getSerialNumber()));
			content.addItem(new FontTextItem(this, "Sign Algorithm: " + serverCertificate.getSigAlgName()));
			content.addItem(new FontTextItem(this, "Subject: " + serverCertificate.getSubject()));
			content.addItem(new FontTextItem(this, "Type: " + serverCertificate.getType()));
			content.addItem(new FontTextItem(this, "Version: " + serverCertificate.getVersion()));
		}
		
		Minuet.processRedraw(this);
		return this;
	}
	
	public void refresh2() {}
	
	public String getScreenTitle() {
		return Localizer.localize("L63");
	}
}
