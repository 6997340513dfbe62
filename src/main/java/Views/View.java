/*
 * Base canvas for app screens. It stacks a top LogoBar, an ItemListView content area and a bottom
 * StatusBar, each bar one font height tall. Device key and pointer callbacks are wrapped into Key
 * and Pointer objects and passed to Minuet, which calls back into the onKey and onPointer
 * handlers. Those handlers forward to the captured component or the content list and ask Minuet to
 * redraw when the event is handled. Screen size lives in static fields shared by every view, and
 * the menu commands that open other screens are built per subclass and dispatched in
 * handleCommonCommand.
 */
package Views;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Ticker;

import unnamed.AppInfo;
import unnamed.AppSettings;
import unnamed.BrowserScreen;
import unnamed.Element;
import unnamed.ItemListView;
import unnamed.KeyMap;
import unnamed.LogoBar;
import unnamed.MainMenuScreen;
import unnamed.Localizer;
import unnamed.Palette;
import unnamed.FolderListScreen;
import unnamed.SiteListView;
import unnamed.StatusBar;
import unnamed.TabSwitcherScreen;
import unnamed.TextUtils;
import unnamed.ViewComponent;

public abstract class View extends Canvas implements KeyClient, PointerClient
{
    public LogoBar topBar;
    public ItemListView content;
    public StatusBar bottomBar;
    private Command addressCommand;
    private Command backCommand;
    private Command tabsCommand;
    private Command quickListCommand;
    private Command foldersCommand;
    private Command menuCommand;
    private Command exitCommand;
    /**
     * Shared by all views; refresh() updates them when the canvas size has changed.
     */
    private static int screenWidth;
    private static int screenHeight;
    public boolean dirty;
    /**
     * While set, pointer events go to this component instead of the content list; release, cancel
     * and held clear it before delivering.
     */
    public ViewComponent pointerCapture;
    /**
     * When true, layoutChildren keeps the bars visible even on a full-screen view with
     * AppSettings.hideBars set.
     */
    public boolean keepBars;
    
    public View() {
        View.screenWidth = this.getWidth();
        View.screenHeight = this.getHeight();
        this.topBar = new LogoBar(this);
        this.bottomBar = new StatusBar(this);
        // Only full-screen views keep the bottom bar active.
        if (!this.isFullScreen()) {
            this.bottomBar.deactivate();
        }
        // For example, a 320-pixel screen with 16-pixel fonts gives content 288 pixels with both
        // bars and 304 with only the top bar.
        int contentWidth = View.screenWidth;
        int contentHeight = View.screenHeight;
        if (!this.topBar.isDeactivated()) {
            contentHeight -= Palette.fontHeight;
        }
        if (!this.bottomBar.isDeactivated()) {
            contentHeight -= Palette.fontHeight;
        }
        this.content = new ItemListView(this, contentWidth, contentHeight);
        // instanceof checks inside createCommands see the subclass type even during this super
        // constructor, so each screen omits its own command.
        this.createCommands();
        Element.defaultColor = Palette.colorWhite;
        this.dirty = false;
        this.keepBars = false;
    }
    
    public void paint(final Graphics g) {
        // Nothing is drawn unless Minuet considers this view the current screen.
        if (!this.isShown()) {
            return;
        }
        try {
            // Drawing order is top bar, then content, then bottom bar; inactive bars are skipped.
            if (!this.topBar.isDeactivated()) {
                this.topBar.paint(g);
            }
            this.content.paintList(g);
            if (!this.bottomBar.isDeactivated()) {
                this.bottomBar.paint(g);
            }
        }
        catch (Error e) {
            AppInfo.collectGarbage();
        }
        catch (Exception ex) {}
    }
    
    public final boolean refresh() {
        // A hidden view reports true without laying out or rendering; otherwise the result is
        // whatever content.renderItems returns.
        if (!this.isShown()) {
            return true;
        }
        if (this.getWidth() != View.screenWidth || this.getHeight() != View.screenHeight) {
            View.screenWidth = this.getWidth();
            View.screenHeight = this.getHeight();
        }
        this.layoutChildren();
        return this.content.renderItems();
    }
    
    public final void rebuildLayout() {
        // Both bars are recreated, and the bottom bar keeps its previous active state.
        this.topBar = new LogoBar(this);
        this.content.clearItems();
        final boolean barDeactivated = this.bottomBar.isDeactivated();
        this.bottomBar = new StatusBar(this);
        if (barDeactivated) {
            this.bottomBar.deactivate();
        }
        else {
            this.bottomBar.activate();
        }
        if (!this.isFullScreen()) {
            // The ticker shows the localised day count only after AppSettings has started and
            // before it expires; otherwise null removes the ticker.
            this.setTicker((Ticker)((AppSettings.hasStarted() && !AppSettings.isExpired()) ? new Ticker(Localizer.localize("L148") + " " + AppSettings.getDaysLeft() + " " + Localizer.localize("L147")) : null));
        }
    }
    
    public final boolean onKeyPressed(final Key key) {
        // Returning false for a hidden view leaves the key unconsumed, and a redraw is requested
        // only when the content handled it.
        if (!this.isShown()) {
            return false;
        }
        if (this.content.onKeyPressed(key)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public boolean onKeyReleased(final Key key) {
        if (!this.isShown()) {
            return false;
        }
        if (this.content.onKeyReleased(key)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public final boolean onKeyRepeated(final Key key) {
        if (!this.isShown()) {
            return false;
        }
        if (this.content.onKeyRepeated(key)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public void keyPressed(final int keyCode) {
        Minuet.processKeyPressed(this.translateKey(keyCode), this);
    }
    
    public void keyReleased(final int keyCode) {
        Minuet.processKeyReleased(this.translateKey(keyCode), this);
    }
    
    /**
     * Device key repeats are not forwarded; onKeyRepeated runs only if Minuet calls it directly.
     */
    public void keyRepeated(final int keyCode) {
    }
    
    // Maps a device key code to a Key, treating digit, '*' and '#' keys as plain characters.
    private Key translateKey(final int keyCode) {
        String keyName = null;
        // getKeyName can throw for unknown codes; the name then stays null and is replaced by "?"
        // below.
        try {
            keyName = this.getKeyName(keyCode);
        }
        catch (Exception ex) {}
        int gameAction = this.getGameAction(keyCode);
        // These are the MIDP codes for '#', '*' and '0' to '9'. For example, keyCode 50 becomes
        // name "2" with game action 0, even if the device maps that key to UP.
        switch (keyCode) {
            case Canvas.KEY_POUND: {
                keyName = "#";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_STAR: {
                keyName = "*";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM0: {
                keyName = "0";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM1: {
                keyName = "1";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM2: {
                keyName = "2";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM3: {
                keyName = "3";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM4: {
                keyName = "4";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM5: {
                keyName = "5";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM6: {
                keyName = "6";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM7: {
                keyName = "7";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM8: {
                keyName = "8";
                gameAction = 0;
                break;
            }
            case Canvas.KEY_NUM9: {
                keyName = "9";
                gameAction = 0;
                break;
            }
        }
        // In modes 0 and 1 a game action survives only on the key the device itself gives for
        // that action; for example, keyCode -1 reporting UP (1) keeps it, while a letter key
        // the device also maps to UP ends up with action 0. Other modes keep the device's action.
        if (gameAction != 0 && AppSettings.inputMode == 0) {
            if (this.getKeyCode(gameAction) != keyCode) {
                gameAction = 0;
            }
        }
        else if (gameAction != 0 && AppSettings.inputMode == 1) {
            if (this.getKeyCode(gameAction) != keyCode) {
                gameAction = 0;
            }
        }
        // Enter and trackball presses are replaced wholesale by the shared enter key, so no name
        // normalisation is applied to them.
        if (KeyMap.isEnterOrTrackball(new Key(keyCode, gameAction, keyName))) {
            return KeyMap.enterKey();
        }
        else {
            if (!TextUtils.isEmpty(keyName)) {
                final String keyLow = keyName.toLowerCase();
                // Space and tab keys, matched case-insensitively, are both typed as a single
                // space.
                if (keyLow.equals("space") || keyLow.equals("tab")) {
                    keyName = " ";
                }
            }
            // Every other key is given a non-empty name, "?" when the device supplies none.
            if (TextUtils.isEmpty(keyName)) {
                keyName = "?";
            }
        }
        return new Key(keyCode, gameAction, keyName);
    }
    
    public void refresh2() {
        // Locks the same monitor as update(), so the bars are not replaced while their scroll is
        // being advanced.
        synchronized (this) {
            this.rebuildLayout();
        }
    }
    
    /**
     * These static helpers each push a new screen through Minuet and always return true.
     */
    public static boolean showAddress() {
        Minuet.showNewScreen(new BrowserScreen(true));
        return true;
    }
    
    public boolean goBack() {
        Minuet.showLastScreenOrExit();
        return true;
    }
    
    public static boolean showTabs() {
        Minuet.showNewScreen(new TabSwitcherScreen());
        return true;
    }
    
    public static boolean showQuickList() {
        Minuet.showNewScreen(new SiteListView(0));
        return true;
    }
    
    public static boolean showFolders() {
        Minuet.showNewScreen(new FolderListScreen());
        return true;
    }
    
    public static boolean showMenu() {
        Minuet.showNewScreen(new MainMenuScreen());
        return true;
    }
    
    public static boolean exitApp() {
        Minuet.exit();
        return true;
    }
    
    /**
     * Subclasses override this; the result decides whether the bottom bar is used and whether a
     * ticker is set.
     */
    public boolean isFullScreen() {
        return false;
    }
    
    public void update() {
        if (!this.isShown()) {
            return;
        }
        boolean topDirty = false;
        boolean bottomDirty = false;
        // Both bars advance under the view lock, but the redraw is requested after releasing it.
        synchronized (this) {
            if (!this.topBar.isDeactivated()) {
                topDirty = this.topBar.advanceScroll();
            }
            if (!this.bottomBar.isDeactivated()) {
                bottomDirty = this.bottomBar.advanceScroll();
            }
        }
        if (topDirty || bottomDirty) {
            Minuet.processRedraw(this);
        }
    }
    
    public final void createCommands() {
        // Priorities grow in the order commands are added. For a BrowserScreen that gives back 10,
        // tabs 11, Quick list 12, folders 13, menu 14 and exit 15.
        int commandPriority = 10;
        this.backCommand = new Command(Localizer.localize("L93"), Command.BACK, commandPriority++);
        this.addCommand(this.backCommand);
        // A screen never gets the command that would open another screen of its own type, so that
        // command field stays null.
        if (!(this instanceof BrowserScreen)) {
            this.addressCommand = new Command(Localizer.localize("L75"), Command.SCREEN, commandPriority++);
            this.addCommand(this.addressCommand);
        }
        if (!(this instanceof TabSwitcherScreen)) {
            this.tabsCommand = new Command(Localizer.localize("L11"), Command.SCREEN, commandPriority++);
            this.addCommand(this.tabsCommand);
        }
        if (!(this instanceof SiteListView)) {
            this.quickListCommand = new Command(Localizer.localize("L150"), Command.SCREEN, commandPriority++);
            this.addCommand(this.quickListCommand);
        }
        if (!(this instanceof FolderListScreen)) {
            this.foldersCommand = new Command(Localizer.localize("L32"), Command.SCREEN, commandPriority++);
            this.addCommand(this.foldersCommand);
        }
        if (!(this instanceof MainMenuScreen)) {
            this.menuCommand = new Command(Localizer.localize("L119"), Command.SCREEN, commandPriority++);
            this.addCommand(this.menuCommand);
        }
        this.exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, commandPriority);
        this.addCommand(this.exitCommand);
    }
    
    /**
     * Removing a command that is not on the screen, null included, has no effect, as MIDP has it;
     * the screens rely on that when they rebuild their commands. Both changes wait while Minuet
     * shows a screen (Minuet.showLock).
     */
    public void removeCommand(final Command command) {
        if (command != null) {
            synchronized (Minuet.showLock) {
                super.removeCommand(command);
            }
        }
    }
    
    public void addCommand(final Command command) {
        synchronized (Minuet.showLock) {
            super.addCommand(command);
        }
    }
    
    /**
     * Fields for commands skipped in createCommands are null here.
     */
    public final void removeCommands() {
        this.removeCommand(this.addressCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.tabsCommand);
        this.removeCommand(this.quickListCommand);
        this.removeCommand(this.foldersCommand);
        this.removeCommand(this.menuCommand);
        this.removeCommand(this.exitCommand);
    }
    
    public final boolean handleCommonCommand(final Command command) {
        // Commands are matched by reference to the ones created in createCommands.
        if (command == this.addressCommand) {
            showAddress();
        }
        else if (command == this.backCommand) {
            this.goBack();
        }
        else if (command == this.tabsCommand) {
            showTabs();
        }
        else if (command == this.quickListCommand) {
            showQuickList();
        }
        else if (command == this.foldersCommand) {
            showFolders();
        }
        else if (command == this.menuCommand) {
            showMenu();
        }
        else {
            // Any command not created here returns false, leaving it for the caller to handle.
            if (command != this.exitCommand) {
                return false;
            }
            exitApp();
        }
        return true;
    }
    
    public final boolean isSelectedElementActive() {
        // Returns false when the content has no selected element.
        final Element selected = this.content.getCurrentItem();
        if (selected != null) {
            return selected.activate();
        }
        return false;
    }
    
    /**
     * Overrides Displayable.isShown: visibility is whatever Minuet reports as the current screen,
     * not the display state.
     */
    public boolean isShown() {
        return Minuet.isCurrentScreen((Navigatable) this);
    }
    
    /**
     * The device pointer callbacks only wrap coordinates; Minuet decides which onPointer handler
     * runs.
     */
    public void pointerDragged(final int x, final int y) {
        Minuet.processPointerDragged(new Pointer(x, y), this);
    }
    
    public void pointerPressed(final int x, final int y) {
        Minuet.processPointerPressed(new Pointer(x, y), this);
    }
    
    public void pointerReleased(final int x, final int y) {
        Minuet.processPointerReleased(new Pointer(x, y), this);
    }
    
    public final boolean onPointerPressed(final Pointer pointer) {
        if (this.pointerCapture != null) {
            if (this.pointerCapture.onPointerPressed(pointer)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        }
        // Without a capture, a press reaches the content only if it falls inside the content's
        // bounds.
        if (this.content.contains(pointer) && this.content.onPointerPressed(pointer)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public final boolean onPointerReleased(final Pointer pointer) {
        if (this.pointerCapture != null) {
            final ViewComponent released = this.pointerCapture;
            // Capture is cleared before the call, so a release always ends capture even when the
            // component returns false.
            this.pointerCapture = null;
            if (released.onPointerReleased(pointer)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        }
        if (this.content.contains(pointer) && this.content.onPointerReleased(pointer)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public final boolean onPointerDragged(final Pointer pointer) {
        if (this.pointerCapture != null) {
            if (this.pointerCapture.onPointerDragged(pointer)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        }
        // Unlike press and release, drags reach the content without a bounds check.
        if (this.content.onPointerDragged(pointer)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public final boolean onPointerCancelled(final Pointer pointer) {
        if (this.pointerCapture != null) {
            final ViewComponent cancelled = this.pointerCapture;
            // A cancel also ends capture before delivery, as a release does.
            this.pointerCapture = null;
            if (cancelled.onPointerCancelled(pointer)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        }
        if (this.content.onPointerCancelled(pointer)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public final boolean onPointerGesture(final Pointer start, final Pointer end) {
        // Gestures go to the captured component without ending capture.
        if (this.pointerCapture != null) {
            if (this.pointerCapture.onPointerGesture(start, end)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        }
        if (this.content.onPointerGesture(start, end)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public final boolean onPointerHeld(final Pointer pointer) {
        if (this.pointerCapture != null) {
            final ViewComponent held = this.pointerCapture;
            // A hold ends capture before delivery, as a release does.
            this.pointerCapture = null;
            if (held.onPointerHeld(pointer)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        }
        if (this.content.onPointerHeld(pointer)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }
    
    public void sizeChanged(final int w, final int h) {
        // Only a redraw is requested here; the stored size is updated on the next refresh().
        if (!this.isShown()) {
            return;
        }
        Minuet.processRedraw(this);
    }
    
    public final boolean isContentEmpty() {
        // Returns the content list's isEmpty result.
        return this.content.isEmpty();
    }
    
    // Shows or hides the bars and fits the content area between them.
    private void layoutChildren() {
        // Both bars are hidden only for a full-screen view when hideBars is set and keepBars is
        // not set. Otherwise the top bar is shown, and the bottom bar is switched on only
        // for full-screen views, keeping its state elsewhere.
        if (this.isFullScreen() && AppSettings.hideBars && !this.keepBars) {
            this.topBar.deactivate();
            this.bottomBar.deactivate();
        }
        else {
            this.topBar.activate();
            if (this.isFullScreen()) {
                this.bottomBar.activate();
            }
        }
        // With height 320, font 16 and both bars, top becomes 16 and height 288. The bottom bar
        // sits at y 304 and the content fills (left, 16) with size width×288.
        int top = 0;
        int height = View.screenHeight;
        if (!this.topBar.isDeactivated()) {
            top += Palette.fontHeight;
            height -= Palette.fontHeight;
        }
        if (!this.bottomBar.isDeactivated()) {
            height -= Palette.fontHeight;
            this.bottomBar.setPosition(0, top + height);
        }
        // The content keeps its current left offset; only its top and size change.
        this.content.setPosition(this.content.left, top);
        this.content.setSize(View.screenWidth, height);
    }
    
    static {
        // Sizes stay zero until the first View is constructed.
        View.screenWidth = 0;
        View.screenHeight = 0;
    }
}
