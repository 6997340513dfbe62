/*
 * The page screen: shows one BrowserPage, which renders itself into this view's bars and content.
 * The first getParent starts the load on a thread of its own (the fetch may block, and HttpFetcher
 * waits on the calling thread for the 401 prompt, so it must never run on Minuet's callback
 * thread); later getParent calls, when the screen comes back, only redraw it. run counts the load
 * in Minuet.numPagesLoading, and when a meta tag changes the charset (CodedException code 0 from
 * MetaTagParser) fetches the page again over the same connection. update follows a meta refresh:
 * refreshDelay seconds after the load ended, the page is loaded again, from refreshUrl when one was given.
 * refresh2 runs when the screen leaves the stack: it stops the page and releases its connection,
 * at once or, while a load is still running, when that load ends. Besides the global menu, the
 * screen opens the find-in-page form, the security details of a secure page, and the choice to
 * bookmark or save the page.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class PageLoadScreen extends View implements CommandListener, Navigatable, Runnable
{
	private BrowserPage page;
	private Command searchCommand;
	private Command securityCommand;
	private Command saveCommand;
	/**
	 * Set by the first getParent; later calls only redraw.
	 */
	private boolean started;
	/**
	 * True while a load thread runs, so update starts no second one.
	 */
	private boolean loading;
	/**
	 * Set by refresh2 once the screen has left the stack.
	 */
	private boolean closed;
	/**
	 * When the last load ended; a meta refresh counts its delay from here.
	 */
	private long loadEndTime;

	public PageLoadScreen(BrowserPage page) {
		this.page = page;
		this.addPageCommands();
	}

	/**
	 * Submits a form: the page is the form's request. A form whose controls give no value has no
	 * request, and then goes to its action with an empty query.
	 */
	public PageLoadScreen(FormElement form) {
		this.page = form.buildRequest();
		if (this.page == null) {
			this.page = new BrowserPage(form.formId, form.formAction);
		}
		this.addPageCommands();
	}

	// The security command is added by run, only when the loaded page is secure.
	private void addPageCommands() {
		this.searchCommand = new Command(Localizer.localize("L155"), Command.SCREEN, 1);
		this.saveCommand = new Command(Localizer.localize("L164"), Command.SCREEN, 2);
		this.securityCommand = new Command(Localizer.localize("L63"), Command.SCREEN, 3);
		this.addCommand(this.searchCommand);
		this.addCommand(this.saveCommand);
	}

	public final void commandAction(Command command, Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}

	public final void handleCommand(Command command) {
		try {
			if (this.handleCommonCommand(command)) {
				return;
			}
			if (command == this.searchCommand) {
				Minuet.showNewScreen(new SearchForm(this));
			}
			else if (command == this.securityCommand) {
				Minuet.showNewScreen(new SecurityInfoScreen(this.page.securityInfo));
			}
			else if (command == this.saveCommand) {
				Minuet.showNewScreen(new RadioScreen(this.page));
			}
		}
		catch (Error e) {
			AppInfo.collectGarbage();
		}
		catch (Exception e) {
		}
	}

	public final Navigatable getParent() {
		this.setCommandListener(this);
		Minuet.textInputMode = this.isSelectedElementActive();
		if (!this.started) {
			this.started = true;
			this.startLoad();
		}
		else {
			Minuet.processRedraw(this);
		}
		return this;
	}

	private void startLoad() {
		this.loading = true;
		new Thread(this).start();
	}

	public final void run() {
		Minuet.updateNumPagesLoading(1);
		try {
			try {
				this.page.load(this, false);
			}
			catch (CodedException e) {
				// Code 0: a meta tag set a new charset; fetch again with it over the same
				// connection. The charset is locked now, so this happens at most once.
				if (e.code == 0) {
					this.page.load(this, true);
				}
			}
		}
		catch (Error e) {
			AppInfo.collectGarbage();
		}
		catch (Exception e) {
		}
		Minuet.updateNumPagesLoading(-1);
		// A screen left while loading releases its page here; that also covers a load that handed
		// its connection to a file screen and left this screen on the way.
		synchronized (this) {
			this.loading = false;
			this.loadEndTime = System.currentTimeMillis();
			if (this.closed) {
				this.page.release();
				return;
			}
		}
		if (this.page.securityInfo != null) {
			this.addCommand(this.securityCommand);
		}
		else {
			this.removeCommand(this.securityCommand);
		}
		Minuet.processRedraw(this);
	}

	/**
	 * Called every 500 ms while this screen is current: scrolls the bars, and once a meta refresh
	 * is due starts the next load (BrowserPage.load takes refreshUrl, or the page's url, and clears
	 * both refresh fields).
	 */
	public final void update() {
		super.update();
		synchronized (this) {
			if (this.loading || this.closed || this.page.refreshDelay < 0) {
				return;
			}
			if (System.currentTimeMillis() - this.loadEndTime < this.page.refreshDelay * 1000L) {
				return;
			}
			this.startLoad();
		}
	}

	public final void refresh2() {
		this.page.cancel();
		synchronized (this) {
			this.closed = true;
			if (!this.loading) {
				this.page.release();
			}
		}
	}

	public final boolean isFullScreen() {
		return true;
	}

	public final String getScreenTitle() {
		if (!TextUtils.isEmpty(this.page.displayName)) {
			return this.page.displayName;
		}
		if (!TextUtils.isEmpty(this.page.name)) {
			return this.page.name;
		}
		return this.page.currentUrl;
	}
}
