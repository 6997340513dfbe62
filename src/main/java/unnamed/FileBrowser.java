/*
 * Lets the user browse the device file system, open a file as a browser page or delete it after a
 * confirmation. Key and command handlers only record the choice in pendingOpen, pendingDelete or
 * AppSettings.currentFolder, then getParent starts a low-priority thread whose run method does the
 * file work and rebuilds the listing through layoutChildren. At the path "/" the listing shows the
 * file system roots; elsewhere it shows a parent entry, the folders and then the files with their
 * sizes. Deleting takes two steps: handleCommand opens a ConfirmScreen, trigger drops the pending
 * name unless the first choice was taken, and a later run performs the delete.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FileBrowser extends View implements CommandListener, Navigatable, Triggerable, Runnable {

    private static String ROOT_PATH = "/";
    private static String PARENT_DIR_LABEL = "(Parent Dir)";

    private Command selectCommand;
    private Command deleteCommand;
    private Command cancelCommand;
    private String[] folderNames;
    private String[] fileNames;
    private long[] fileSizes;
    private String pendingOpen;
    private String pendingDelete;
    private ConfirmScreen confirmDialog;

    public FileBrowser() {
        super();
        this.setFullScreenMode(false);
        this.folderNames = null;
        this.fileNames = null;
        this.fileSizes = null;
        this.removeCommands();
        this.pendingOpen = null;
        this.pendingDelete = null;
        this.bottomBar.clear();
    }

    public final void commandAction(final Command c, final Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    /**
     * Finds the selected ImageItem and acts on the select, delete or cancel command; any Error
     * triggers a garbage collection and any Exception is ignored.
     */
    public final void handleCommand(final Command command) {
        ImageItem sel = null;
        try {
            final Element selected = this.content.getCurrentItem();
            if (selected instanceof ImageItem) {
                sel = (ImageItem) selected;
            }
            if (command == this.selectCommand && sel != null) {
                // Open file
                this.pendingOpen = sel.text;
                // File rows read "name (size)", so cutting at the last space drops the size
                // suffix, e.g. "my a.txt (2K)" becomes "my a.txt". Folder rows end in '/' and
                // stay whole.
                if (this.pendingOpen.endsWith(")") && this.pendingOpen.lastIndexOf(' ') >= 0) {
                    this.pendingOpen = this.pendingOpen.substring(0, this.pendingOpen.lastIndexOf(' '));
                }
                // The file is opened by run, on the thread that getParent starts.
                this.getParent();
                return;
            }
            if (command == this.deleteCommand && sel != null) {
                // Delete file
                this.pendingDelete = sel.text;
                if (this.pendingDelete.endsWith(")") && this.pendingDelete.lastIndexOf(' ') >= 0) {
                    this.pendingDelete = this.pendingDelete.substring(0, this.pendingDelete.lastIndexOf(' '));
                }
                // Nothing is deleted yet: the name waits in pendingDelete until trigger and a
                // later run handle it.
                this.confirmDialog = new ConfirmScreen(Localizer.localize("L171"), Localizer.localize("L76") + " \"" + this.pendingDelete
                                                       + "\"?", true, false, true, this);
                Minuet.showNewScreen(this.confirmDialog);
                return;
            }
            if (command == this.cancelCommand) {
                Minuet.showLastOrHomeScreen();
                return;
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e2) {}
    }

    /**
     * Called back by the confirm dialog. If the first choice was not taken, the pending delete is
     * cancelled. Clearing confirmDialog is what lets run act on a name that is still pending.
     */
    public final void trigger(final Object trigger) {
        if (trigger instanceof ConfirmScreen && trigger == this.confirmDialog) {
            if (!this.confirmDialog.chosenFirst) {
                this.pendingDelete = null;
            }
            this.confirmDialog = null;
        }
    }

    public final boolean onKeyReleased(final Key key) {
        if (super.onKeyReleased(key)) {
            return true;
        }
        Element item;
        // Key releases of FIRE on an ImageItem move to the parent, open a file or enter
        // a folder, and then reload through getParent.
        if (key.gameAction == Canvas.FIRE && (item = this.content.getCurrentItem()) instanceof ImageItem) {
            final ImageItem sel = (ImageItem) item;
            if (FileBrowser.PARENT_DIR_LABEL.equals(sel.text)) {
                // Trims one trailing slash and cuts the path just after the last remaining '/',
                // e.g. "/E:/Music/" becomes "/E:/".
                String sep = AppSettings.currentFolder;
                if (sep.endsWith("/")) {
                    sep = sep.substring(0, sep.length() - 1);
                }
                // Find the last '/' of the path
                int index = -1;
                int i;
                while ((i = sep.indexOf('/', index + 1)) >= 0) {
                    index = i;
                    if (i < 0) {
                        break;
                    }
                }
                // A path with no '/' cannot go up, so the key is consumed and nothing is reloaded.
                if (index < 0) {
                    return true;
                }
                AppSettings.currentFolder = AppSettings.currentFolder.substring(0, index + 1);
            } else if (this.folderNames == null || sel.itemId >= this.folderNames.length) {
                // Open file
                this.pendingOpen = sel.text;
                if (this.pendingOpen.lastIndexOf(' ') >= 0) {
                    this.pendingOpen = this.pendingOpen.substring(0, this.pendingOpen.lastIndexOf(' '));
                }
            } else {
                // Open folder
                if (!AppSettings.currentFolder.endsWith("/") &&
                        !AppSettings.currentFolder.endsWith("\\")) {
                    AppSettings.currentFolder = AppSettings.currentFolder + "/";
                }
                AppSettings.currentFolder += sel.text;
            }
            this.getParent();
            return true;
        }
        return false;
    }

    /**
     * Sets the command listener and starts run on a new minimum-priority thread, so the file
     * system calls happen off the caller's thread.
     */
    public final Navigatable getParent() {
        Minuet.textInputMode = this.isSelectedElementActive();
        this.setCommandListener(this);
        final Thread t = new Thread(this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        return this;
    }

    public final void refresh2() {
    }

    public final boolean isFullScreen() {
        return true;
    }

    public final String getScreenTitle() {
        return Localizer.localize("L166");
    }

    public final void run() {
        try {
            this.clearCommands();
            String fileToOpen = null;
            String fileToDelete = null;
            // The lock makes reading and clearing the pending name one step. A pending delete is
            // taken only after the dialog is closed, and it wins over a pending open.
            synchronized (this) {
                if (this.pendingDelete != null && this.confirmDialog == null) {
                    fileToDelete = this.pendingDelete;
                    this.pendingDelete = null;
                } else if (this.pendingOpen != null) {
                    fileToOpen = this.pendingOpen;
                    this.pendingOpen = null;
                }
            }
            if (!TextUtils.isEmpty(fileToDelete) || !TextUtils.isEmpty(this.pendingOpen)) {
                this.createCommands();
            }
            if (!TextUtils.isEmpty(fileToDelete)) {
                this.deleteFile(fileToDelete);
            }
            if (!TextUtils.isEmpty(fileToOpen)) {
                openFile(fileToOpen);
            }
            // Whether or not an action ran, the commands are rebuilt and the listing is redrawn
            // for the current path.
            this.clearCommands();
            this.addCommands();
            this.layoutChildren();
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e2) {}
    }

    /**
     * Rebuilds the content: a path label, then either the directory listing or the file system
     * roots.
     */
    private void layoutChildren() {
        this.rebuildLayout();
        this.topBar.setText(this.getScreenTitle());
        this.content.addItem(new TextLabel(this, "[" + AppSettings.currentFolder + "]"));
        if (!FileBrowser.ROOT_PATH.equals(AppSettings.currentFolder)) {
            try {
                // If the optional FileConnection API is missing, Class.forName throws, and the
                // catch below falls back to the roots view.
                Class.forName("javax.microedition.io.file.FileConnection");
                // The first pass only counts folders and files so that the name and size arrays
                // can be sized exactly for the second pass.
                int folderCount = 0;
                int fileCount = 0;
                final FileConnection fc = (FileConnection) Connector.open("file://" + AppSettings.currentFolder);
                final Enumeration list = fc.list();
                while (list.hasMoreElements()) {
                    final String name = (String) list.nextElement();
                    final FileConnection entry = (FileConnection) Connector.open("file://" + AppSettings.currentFolder + name);
                    if (entry.isDirectory()) {
                        ++folderCount;
                    } else {
                        ++fileCount;
                    }
                    entry.close();
                }
                fc.close();
                this.folderNames = null;
                if (folderCount > 0) {
                    this.folderNames = new String[folderCount];
                }
                if (fileCount > 0) {
                    this.fileNames = new String[fileCount];
                    this.fileSizes = new long[fileCount];
                }
                final FileConnection fc3 = (FileConnection) Connector.open("file://" + AppSettings.currentFolder);
                int folderIndex = 0;
                int fileIndex = 0;
                final Enumeration list2 = fc3.list();
                while (list2.hasMoreElements()) {
                    final String name = (String) list2.nextElement();
                    final FileConnection entry = (FileConnection) Connector.open("file://" + AppSettings.currentFolder + name);
                    if (entry.isDirectory()) {
                        this.folderNames[folderIndex] = entry.getName();
                        ++folderIndex;
                    } else {
                        this.fileNames[fileIndex] = entry.getName();
                        this.fileSizes[fileIndex] = entry.fileSize();
                        ++fileIndex;
                    }
                    entry.close();
                }
                // The parent entry gets index -1 and is recognised by its label. Folders and files
                // share one running itemIndex, so file indexes start at folderCount.
                this.content.addItem(new ImageItem(this, -1, FileBrowser.PARENT_DIR_LABEL, Minuet.folder, true));
                int itemIndex = 0;
                if (folderCount > 0) {
                    for (int i = 0; i < folderCount; ++i, ++itemIndex) {
                        this.content.addItem(new ImageItem(this, itemIndex, this.folderNames[i], Minuet.folder, true));
                    }
                }
                if (fileCount > 0) {
                    for (int j = 0; j < fileCount; ++j, ++itemIndex) {
                        this.content.addItem(new ImageItem(this, itemIndex, this.fileNames[j] + " (" + formatSize(this.fileSizes[j]) + ")", null, true));
                    }
                }
                this.bottomBar.setText("Total/Used: " + formatSize(fc3.totalSize()) + "/" + formatSize(fc3.usedSize()));
                fc3.close();
            } catch (Error e) {
                AppInfo.collectGarbage();
                // Any failure to list the directory resets the path to the root, so the roots
                // branch below runs in the same call.
                AppSettings.currentFolder = FileBrowser.ROOT_PATH;
            } catch (Exception e2) {
                AppSettings.currentFolder = FileBrowser.ROOT_PATH;
            }
        }
        // Lists the roots in two passes, counting and then filling. The roots are stored in
        // folderNames, so onKeyReleased treats them as folders.
        if (FileBrowser.ROOT_PATH.equals(AppSettings.currentFolder)) {
            try {
                Class.forName("javax.microedition.io.file.FileSystemRegistry");
                int i = 0;
                final Enumeration list3 = FileSystemRegistry.listRoots();
                while (list3.hasMoreElements()) {
                    list3.nextElement();
                    ++i;
                }
                int k = 0;
                this.folderNames = new String[i];
                final Enumeration list4 = FileSystemRegistry.listRoots();
                while (list4.hasMoreElements()) {
                    this.folderNames[k] = (String) list4.nextElement();
                    this.content.addItem(new ImageItem(this, k, this.folderNames[k], Minuet.folder, true));
                    ++k;
                }
            } catch (Error e3) {
                AppInfo.collectGarbage();
            } catch (Exception e4) {}
        }
        Minuet.processRedraw(this);
    }

    private void clearCommands() {
        this.removeCommands();
        this.removeCommand(this.selectCommand);
        this.removeCommand(this.deleteCommand);
        this.removeCommand(this.cancelCommand);
    }

    private void addCommands() {
        this.selectCommand = new Command(Localizer.localize("L75"), Command.SCREEN, 1);
        this.cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 2);
        this.deleteCommand = new Command(Localizer.localize("L76"), Command.SCREEN, 3);
        this.addCommand(this.cancelCommand);
        this.addCommand(this.deleteCommand);
        this.addCommand(this.selectCommand);
    }

    private void deleteFile(final String fileName) {
        // Shows the name being deleted in the bottom bar. If opening or deleting fails, an error
        // ConfirmScreen with no listener is shown.
        this.bottomBar.setText(Localizer.localize("L172") + ": " + fileName);
        boolean failure = false;
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open("file://" + AppSettings.currentFolder + fileName);
                fc.delete();
            } catch (Error e) {
                AppInfo.collectGarbage();
                failure = true;
            } catch (Exception e2) {
                failure = true;
            } finally {
                try {
                    fc.close();
                } catch (Exception ep) {}
            }
        } catch (Exception ep) {}
        if (failure) {
            Minuet.showNewScreen(new ConfirmScreen(Localizer.localize("L169"), Localizer.localize("L173") + " \""
                                                   + fileName + "\"", false, false, true, null));
        }
    }

    /**
     * Rounds to the nearest unit by adding half a unit before dividing, then uses the largest unit
     * whose rounded value is non-zero. For example, 1536 gives K=(1536+512)/1024=2 and M=0, so
     * "2K". 600000 gives M=(600000+524288)/1048576=1, so "1M". 500 gives K=0, so "500".
     */
    private static String formatSize(final long size) {
        final long BASE = 1024L;
        final long M = 1024L * BASE;
        final long G = 1024L * M;
        final Long K = new Long((size + BASE / 2L) / BASE);
        final Long m = new Long((size + M / 2L) / M);
        final Long g = new Long((size + G / 2L) / G);
        if (g > 0L) {
            return g.toString() + "G";
        }
        if (m > 0L) {
            return m.toString() + "M";
        }
        if (K > 0L) {
            return K.toString() + "K";
        }
        return new Long(size).toString();
    }

    private static void openFile(final String fileName) {
        boolean failure = false;
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open("file://" + AppSettings.currentFolder + fileName);
                // A file that does not exist or cannot be opened is reported in an error
                // ConfirmScreen.
                if (!fc.exists()) {
                    failure = true;
                    fc.close();
                }
            } catch (Error e) {
                AppInfo.collectGarbage();
                failure = true;
            } catch (Exception e2) {
                failure = true;
            }
            if (failure) {
                Minuet.showNewScreen(new ConfirmScreen(Localizer.localize("L169"), Localizer.localize("L174")
                                                       + " \"" + fileName + "\"", false, false, true, null));
                return;
            }
            // An existing file's connection is passed to BrowserPage without being closed, and a
            // PageLoadScreen is shown after returning to the previous screen.
            Minuet.showLastOrHomeScreen();
            Minuet.showNewScreen(new PageLoadScreen(new BrowserPage(fc)));
        } catch (Exception e3) {}
    }
}
