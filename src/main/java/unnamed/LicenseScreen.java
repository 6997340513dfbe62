/*
 * Shows the fixed license text and, until the license has been accepted, asks the user to accept
 * it or exit. Acceptance is recorded by storing the current time in AppSettings.lastSync and
 * saving the settings, so a zero lastSync means not yet accepted. getParent reads that value every
 * time it builds the screen and uses it to choose both the header and the commands. Key releases
 * are never consumed here. Command events are handed to Minuet.processCommandAction together with
 * this screen.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class LicenseScreen extends View implements CommandListener, Navigatable {
	/**
	 * The three commands are recreated on every getParent call. handleCommand compares by
	 * reference, so only the instances currently on the screen match.
	 */
	private Command acceptCommand;
	private Command backCommand;
	private Command exitCommand;

	public LicenseScreen() {
		removeCommands();
	}

	public boolean onKeyReleased(Key keyEvent) {
		// Returning false leaves every key release unhandled by this screen.
		return false;
	}

	public void commandAction(Command command, Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}

	public void handleCommand(Command command) {
		try {
			if (command == acceptCommand) {
				// Storing a non-zero time is what marks the license as accepted; the next
				// getParent then offers Back instead of Accept.
				AppSettings.lastSync = System.currentTimeMillis();
				SettingsStore.saveSettings();
				Minuet.showLastScreenOrExit();
			} else if (command == backCommand) {
				Minuet.showLastScreenOrExit();
			} else if (command == exitCommand) {
				Minuet.exit();
			}
		} catch (Error ex) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {}
	}

	public Navigatable getParent() {
		setCommandListener(this);
		rebuildLayout();
		// Commands from an earlier build are removed before new instances are made. Otherwise the
		// old ones would stay on the screen beside the new ones and would no longer match in
		// handleCommand.
		removeCommand(acceptCommand);
		removeCommand(backCommand);
		removeCommand(exitCommand);
		topBar.setText(getScreenTitle());
		acceptCommand = new Command(Localizer.localize("L84"), Command.ITEM, 1);
		backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
		exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);

		// Only before acceptance is the L83 heading and the L82 text placed above the license
		// sections.
		if (AppSettings.lastSync == 0) {
			content.addItem(new TextLabel(this, Localizer.localize("L83") + "!"));
			content.addItem(new FontTextItem(this, Localizer.localize("L82")));
		}

		// Before acceptance the only choices are Exit and Accept. Afterwards they are Exit and
		// Back, so an accepted license can be viewed again but not accepted twice.
		if (AppSettings.lastSync == 0) {
			addCommand(exitCommand);
			addCommand(acceptCommand);
		} else {
			addCommand(exitCommand);
			addCommand(backCommand);
		}

		// The fixed license sections follow the localized header, in the order they are added.
		addLicenseText();
		Minuet.processRedraw(this);
		// Returns this screen after building its content; each call rebuilds it from rebuildLayout
		// onward.
		return this;
	}

	public void refresh2() {}

	/**
	 * Each section is a TextLabel heading followed by one or more FontTextItem paragraphs. This
	 * text is not localized, and the order of content.add calls is the display order.
	 */
	private void addLicenseText() {
		content.addItem(new TextLabel(this, "End User License Agreement"));
		content.addItem(new FontTextItem(this, "CAREFULLY READ THE FOLLOWING LICENSE AGREEMENT. YOU ACCEPT AND AGREE TO BE BOUND BY THIS LICENSE AGREEMENT BY INSTALLING AND USING THE SOFTWARE."));
		content.addItem(new TextLabel(this, "License Grant"));
		content.addItem(new FontTextItem(this, "\"You\" means the person or company who is being licensed to use the Minuet Browser Software (\"Software\").  \"We\", \"us\" and \"our\" mean Northwind Labs Inc."));
		content.addItem(new FontTextItem(this, "We hereby grant you a non-exclusive license to use one copy of the Software on any single device, provided the Software is in use on only one device at any time. "));
		content.addItem(new TextLabel(this, "Title"));
		content.addItem(new FontTextItem(this, "We remain the owner of all the rights, titles and interests in the Software and related explanatory written materials (\"Documentation\"). "));
		content.addItem(new TextLabel(this, "Archival or Backup Copies"));
		content.addItem(new FontTextItem(this, "You may copy the Software for back up and archival purposes, provided that the original and each copy are kept in your possession, and that your installation and use of the Software does not exceed that allowed in the \"License Grant\" section above."));
		content.addItem(new TextLabel(this, "Things You May Not Do"));
		content.addItem(new FontTextItem(this, "The Software and Documentation are protected by United States copyright laws, Canadian copyright laws, and international treaties. You must treat the Software and Documentation like any other copyrighted material, for example, a book. You may not:"));
		content.addItem(new FontTextItem(this, "- copy the Documentation,"));
		content.addItem(new FontTextItem(this, "- copy the Software except to make archival or backup copies as provided above,"));
		content.addItem(new FontTextItem(this, "- modify or adapt the Software or merge it into another program,"));
		content.addItem(new FontTextItem(this, "- reverse engineer, disassemble, decompile or make any attempt to discover the source code of the Software,"));
		content.addItem(new FontTextItem(this, "- place the Software onto a server so that it is accessible via a public network such as the Internet, or"));
		content.addItem(new FontTextItem(this, "- sublicense, rent, lease or lend any portion of the Software or Documentation."));
		content.addItem(new TextLabel(this, "Transfers"));
		content.addItem(new FontTextItem(this, "You may transfer all your rights to use the Software and Documentation to another person or legal entity provided you transfer this Agreement, the Software and Documentation, including all copies, updates and prior versions to such person or entity, and that you retain no copies, including copies stored on computer."));
		content.addItem(new TextLabel(this, "Disclaimer"));
		content.addItem(new FontTextItem(this, "Use of the Software is at your own risk, and we are providing the Software \"AS IS.\"  We specifically disclaim all warranties, expressed or implied, including but not limited to, any implied warranty of merchantability or fitness for particular purpose. We shall not be liable for any damages, including but not limited to, the loss of profit, data, or use of the Software, or special, incidental or consequential damages or other similar claims, even if we have been specifically advised of the possibility of such damages. In no event will our liability for any damages to you or any other person ever exceed the price you paid for this copy of the software, regardless of any form of the claim."));
		content.addItem(new TextLabel(this, "Term and Termination"));
		content.addItem(new FontTextItem(this, "This license agreement takes effect upon your use of the software and remains effective until terminated. You may terminate it at any time by destroying all copies of the Software and Documentation in your possession. It will also automatically terminate if you fail to comply with any term or condition of this license agreement. You agree on termination of this license to destroy all copies of the Software and Documentation in your possession."));
		content.addItem(new TextLabel(this, "Confidentiality"));
		content.addItem(new FontTextItem(this, "The Software contains trade secrets and proprietary know-how that belong to us and it is being made available to you in strict confidence. ANY USE OR DISCLOSURE OF THE SOFTWARE, OR OF ITS ALGORITHMS, PROTOCOLS OR INTERFACES, OTHER THAN IN STRICT ACCORDANCE WITH THIS LICENSE AGREEMENT, MAY BE ACTIONABLE AS A VIOLATION OF OUR TRADE SECRET RIGHTS."));
		content.addItem(new TextLabel(this, "General Provisions"));
		content.addItem(new FontTextItem(this, "1. This written license agreement is the exclusive agreement between you and us concerning the Software and Documentation and supersedes any prior purchase order, communication, advertising or representation concerning the Software."));
		content.addItem(new FontTextItem(this, "2. This license agreement may be modified only by a writing signed by you and us."));
		content.addItem(new FontTextItem(this, "3. In the event of litigation between you and us concerning the Software or Documentation, the prevailing party in the litigation will be entitled to recover attorney fees and expenses from the other party."));
		content.addItem(new FontTextItem(this, "4. This license agreement is governed by the laws of the Province of British Columbia, Canada."));
	}

	public String getScreenTitle() {
		// The title comes from key L81; getParent also puts it on the top bar.
		return Localizer.localize("L81");
	}
}
