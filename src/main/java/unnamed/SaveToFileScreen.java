/*
 * Builds a save-to-file screen for a web resource (an image, a link, a page or a fetched response)
 * that also browses the device file system. The constructors record the source and derive a
 * default file name. Key presses, commands and confirm dialogs only set pending fields
 * (saveTarget, deleteTarget, AppSettings.currentFolder). getParent then starts a background thread
 * whose run performs at most one pending delete or save and rebuilds the listing. The current
 * directory lives in the shared static AppSettings.currentFolder, so it persists between
 * instances, and "/" means the list of file system roots.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SaveToFileScreen extends View implements CommandListener, Navigatable, Triggerable, Runnable {
  /**
   * Root marker: when the current directory equals it, layoutChildren lists file system roots
   * instead of a directory.
   */
  private static String rootPath = "/";
  /**
   * Text of the first list entry; onKeyReleased matches an entry's text against it to move up one
   * directory.
   */
  private static String parentDirLabel = "(Parent Dir)";
  private Command saveCommand;
  private Command newCommand;
  private Command deleteCommand;
  private Command cancelCommand;
  private CanvasTextField nameField;
  private String fileName;
  /**
   * Names of the listed directories, or of the roots; a selected entry whose itemId is below its
   * length is treated as a directory.
   */
  private String[] dirNames;
  private String[] fileNames;
  /**
   * Parallel to fileNames: entry i's size in bytes, shown after its name.
   */
  private long[] fileSizes;
  /**
   * Pending file to delete; run takes it only after the confirm dialog has closed with the first
   * choice.
   */
  private String deleteTarget;
  /**
   * Pending name to save, set by the save command, by FIRE on the name field or by an accepted
   * overwrite dialog, and cleared by run when taken.
   */
  private String saveTarget;
  private Object source;
  private ConfirmScreen overwriteDialog;
  /**
   * Set when the user accepts overwriting, so the next run skips the existence check once; run
   * resets it before saving.
   */
  private boolean overwriteConfirmed;
  private ConfirmScreen deleteDialog;

  public SaveToFileScreen(PageImage pageImage) {
    initialize(pageImage, pageImage.source);
  }

  public SaveToFileScreen(LinkItem link) {
    initialize(link, link.url);
  }

  public SaveToFileScreen(HttpFetcher fetcher) {
    initialize(fetcher, fetcher.getFullUrl());
  }

  public SaveToFileScreen(BrowserPage page) {
    initialize(page, page.url);
  }

  /**
   * Resets all per-screen state so every constructor starts from the same empty screen, then
   * derives the suggested file name from the URL.
   */
  private void initialize(Object source, String url) {
    setFullScreenMode(false);

    fileName = null;
    dirNames = null;
    fileNames = null;
    fileSizes = null;

    removeCommands();

    deleteTarget = null;
    saveTarget = null;

    overwriteDialog = null;
    overwriteConfirmed = false;

    this.source = source;

    int index;

    // keep only the last path segment as the suggested file name
    while (!TextUtils.isEmpty(url) && (index = url.indexOf('/')) >= 0) {
      url = url.substring(index + 1);
    }

    if (!TextUtils.isEmpty(url)) {
      fileName = url;
    }

    this.bottomBar.clear();
  }

  public final void commandAction(Command cmd, Displayable disp) {
    Minuet.processCommandAction(cmd, disp, this);
  }

  /**
   * handleCommonCommand gets the first claim on the command. An Error triggers a garbage collection and
   * an Exception is dropped, so a failing command leaves the screen as it was.
   */
  public final void handleCommand(Command cmd) {
    try {
      if (handleCommonCommand(cmd)) {
        return;
      }

      if (cmd == saveCommand) {
        // Saving is deferred: the name is queued and getParent starts the worker thread that
        // checks for an existing file and writes it.
        saveTarget = fileName;

        getParent();

      } else if (cmd == newCommand) {
        Minuet.showNewScreen(new FolderNameScreen());

      } else if (cmd == deleteCommand) {
        Element item = this.content.getCurrentItem();
        ImageItem imageItem;
        if (!(item instanceof CanvasTextField)) {
          if (item instanceof ImageItem) {
            imageItem = (ImageItem) item;

            deleteTarget = imageItem.text;

            // File entries display as "name (size)", so the text is cut at the last space and a
            // name that itself contains a space stays whole. Folder entries end in '/' and are not
            // cut.
            if (deleteTarget.endsWith(")") && deleteTarget.lastIndexOf(' ') >= 0) {
              deleteTarget = deleteTarget.substring(0, deleteTarget.lastIndexOf(' '));
            }
            // The confirm screen calls trigger back with itself, and only then is deleteTarget
            // kept or cleared.
            deleteDialog = new ConfirmScreen(Localizer.localize("L171"),
                Localizer.localize("L76") + " \""
                + deleteTarget + "\"?", true, false, true, this);
            Minuet.showNewScreen(deleteDialog);
          }
          return;
        } else if (item != nameField) {
          return;
        }
        // On the name field the Delete command only calls the field's update.
        nameField.update();
      } else if (cmd == cancelCommand) {
        Minuet.showLastOrHomeScreen();
      }

    } catch (Error e) {
      AppInfo.collectGarbage();
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Callback from child widgets. The name field pushes its text into fileName. The overwrite
   * dialog re-queues the save with the existence check skipped when its first choice is picked,
   * and the delete dialog drops deleteTarget unless its first choice is picked. Both dialog
   * references are then cleared, which is how run tells that a dialog has closed.
   */
  public final void trigger(Object child) {
    if (child instanceof CanvasTextField) {
      if (child == nameField) {
        fileName = ((CanvasTextField) child).value;
      }
    } else if (child instanceof ConfirmScreen) {
      if (child == overwriteDialog) {
        if (overwriteDialog.chosenFirst) {
          saveTarget = fileName;
          overwriteConfirmed = true;
        }
        overwriteDialog = null;
      } else if (child == deleteDialog) {
        if (!deleteDialog.chosenFirst) {
          deleteTarget = null;
        }
        deleteDialog = null;
      }
    }
  }

  /**
   * FIRE on an entry saves, changes directory or picks a file; each path ends in getParent, which
   * rebuilds the list on the worker thread.
   */
  public final boolean onKeyReleased(Key key) {
    if (super.onKeyReleased(key)) {
      return true;
    }

    if (key.gameAction == Canvas.FIRE) {
      Element item = this.content.getCurrentItem();
      ImageItem imageItem;
      if (item instanceof CanvasTextField) {
        if (item == nameField) {
          saveTarget = fileName;
          getParent();
          return true;
        }
      } else if (item instanceof ImageItem) {
        imageItem = (ImageItem) item;
        if (parentDirLabel.equals(imageItem.text)) {
          // Going up drops a trailing slash and cuts the path after the last remaining slash:
          // "/e:/pics/" becomes "/e:/pics", whose last slash is at 3, giving "/e:/"; from "/e:/"
          // the result is "/", the roots view. From "/" no slash remains, so the list is left
          // unchanged.
          String path = AppSettings.currentFolder;
          if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
          }
          int index, curIndex = -1;
          while ((index = path.indexOf('/', curIndex + 1)) >= 0) {
            curIndex = index;
            if (index < 0) {
              break;
            }
          }
          if (curIndex < 0) {
            return true;
          }
          AppSettings.currentFolder = AppSettings.currentFolder.substring(0, curIndex + 1);
        } else if ((dirNames != null) && (imageItem.itemId < dirNames.length)) {
          // Entering a directory appends its listed name; a separator is added first only when the
          // path does not already end in one.
          if (!AppSettings.currentFolder.endsWith("/") && !AppSettings.currentFolder.endsWith("\\")) {
            AppSettings.currentFolder += "/";
          }
          AppSettings.currentFolder += imageItem.text;
        } else {
          // A file entry fills the name field with its name minus the size suffix, so the next
          // save targets that name.
          fileName = imageItem.text;
          if (fileName.lastIndexOf(' ') >= 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf(' '));
          }
          nameField.value = fileName;
        }
        getParent();

        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * Refreshes the screen: sets the text input mode from activateSelected, becomes the command
   * listener and starts a low-priority thread running run, so file I/O stays off the calling
   * thread.
   */
  public final Navigatable getParent() {
    Minuet.textInputMode = isSelectedElementActive();
    setCommandListener(this);
    Thread th = new Thread(this);
    th.setPriority(Thread.MIN_PRIORITY);
    th.start();
    return this;
  }

  public final void refresh2() {
  }

  public final boolean isFullScreen() {
    return true;
  }

  public final String getScreenTitle() {
    return Localizer.localize("L162");
  }

  /**
   * Under the instance lock it takes one pending action, delete first, and a delete only once its
   * dialog is closed. If the save target exists and no overwrite was confirmed, it shows the
   * overwrite dialog and returns without rebuilding, and trigger re-queues the save. Otherwise it
   * deletes or saves, restores the commands and lays out the listing again.
   */
  public void run() {
    try {
      clearCommands();

      String curDeleteTarget = null;
      String curSaveTarget = null;

      synchronized (this) {
        if ((deleteTarget != null) && (deleteDialog == null)) {
          curDeleteTarget = deleteTarget;
          deleteTarget = null;
        } else if (saveTarget != null) {
          curSaveTarget = saveTarget;
          saveTarget = null;
        }
      }

      if (!TextUtils.isEmpty(curDeleteTarget) || !TextUtils.isEmpty(curSaveTarget)) {
        createCommands();
      }

      if (!TextUtils.isEmpty(curDeleteTarget)) {
        deleteFile(curDeleteTarget);
      }

      if (!TextUtils.isEmpty(curSaveTarget)) {
        if (!overwriteConfirmed) {
          // When the optional file API is absent this throws, the outer catch takes it and the run
          // ends without saving.
          Class.forName("javax.microedition.io.file.FileConnection");

          try {
            FileConnection conn = (FileConnection) Connector
                .open("file://" + AppSettings.currentFolder + fileName);

            boolean exists = conn.exists();
            conn.close();

            if (exists) {
              overwriteDialog = new ConfirmScreen("Alert",
                  "File \"" + fileName + "\" exists, overwrite?", true, false, true,
                  this);
              Minuet.showNewScreen(overwriteDialog);
              return;
            }
          } catch (Error e) {
            AppInfo.collectGarbage();
          } catch (Exception e) {
            // ignored
          }
        }

        // Cleared before writing so a later save gets its own existence check.
        overwriteConfirmed = false;

        saveToFile(curSaveTarget);
      }

      clearCommands();

      addCommands();

      layoutChildren();

    } catch (Error e) {
      AppInfo.collectGarbage();
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Rebuilds the screen: a header chosen by the source type, the name field, the current path,
   * then either the directory listing or the file system roots.
   */
  private void layoutChildren() {
    rebuildLayout();

    this.topBar.setText(getScreenTitle());

    if (source instanceof PageImage) {
      this.content.addItem(new TextLabel(this, "Save this image?"));

      PageImage image = (PageImage) source;

      PageImage item = new PageImage(this, image);
      this.content.addItem(item);

      // An image spanning several rows gets one extra IndentedElement per further row, numbered
      // from 1.
      for (int i = 1; i < item.rows; i++) {
        this.content.addItem(new IndentedElement(this, item, null, i));
      }
    } else if (source instanceof LinkItem) {
      LinkItem link = (LinkItem) source;

      this.content.addItem(new TextLabel(this, "Save this link: \"" + link.url + "\""));
    } else if (source instanceof BrowserPage) {
      BrowserPage page = (BrowserPage) source;

      this.content.addItem(new TextLabel(this, "Save this site: \"" + page.name + "\""));
    } else if (source instanceof HttpFetcher) {
      HttpFetcher fetcher = (HttpFetcher) source;

      this.content.addItem(new TextLabel(this, "Cannot understand this content type: "
          + fetcher.getContentType() + ".  Save it to file instead?"));
    }

    // Recreated on every layout with the current fileName, so nameField always refers to the field
    // now on screen.
    nameField = new CanvasTextField(this, this, Localizer.localize("L163") + ":", fileName, 256, 0);

    this.content.addBlock(nameField);

    this.content.addItem(new TextLabel(this, "[" + AppSettings.currentFolder + "]"));

    if (!rootPath.equals(AppSettings.currentFolder)) {
      try {
        Class.forName("javax.microedition.io.file.FileConnection");

        // curIndex numbers entries across directories and then files, so directories get 0 to
        // dirCount-1 and onKeyReleased can tell them apart by comparing itemId with
        // dirNames.length; the parent entry gets -1.
        int dirCount = 0, fileCount = 0, curIndex = 0;

        // first pass counts the entries, second pass collects their names
        FileConnection conn =
            (FileConnection) Connector.open("file://" + AppSettings.currentFolder);
        Enumeration ee = conn.list();

        String name = null;

        while (ee.hasMoreElements()) {
          // Each entry is opened to learn whether it is a directory, so the arrays below can be
          // sized exactly.
          name = (String) ee.nextElement();

          FileConnection file =
              (FileConnection) Connector
                  .open("file://" + AppSettings.currentFolder + name);
          if (file.isDirectory()) {
            dirCount++;
          } else {
            fileCount++;
          }
          file.close();
        }
        conn.close();

        dirNames = null;

        if (dirCount > 0) {
          dirNames = new String[dirCount];
        }
        if (fileCount > 0) {
          fileNames = new String[fileCount];
          fileSizes = new long[fileCount];
        }

        conn = (FileConnection) Connector.open("file://" + AppSettings.currentFolder);
        ee = conn.list();

        name = null;

        int dirIndex = 0, fileIndex = 0;

        while (ee.hasMoreElements()) {
          name = (String) ee.nextElement();

          FileConnection file =
              (FileConnection) Connector
                  .open("file://" + AppSettings.currentFolder + name);
          if (file.isDirectory()) {
            dirNames[dirIndex++] = file.getName();
          } else {
            fileNames[fileIndex] = file.getName();
            fileSizes[fileIndex] = file.fileSize();
            fileIndex++;
          }
          file.close();
        }

        this.content.addItem(new ImageItem(this, -1, parentDirLabel, Minuet.folder, true));

        if (dirCount > 0) {
          for (int i = 0; i < dirCount; i++) {
            this.content.addItem(new ImageItem(this, curIndex++, dirNames[i], Minuet.folder,
                true));
          }
        }
        if (fileCount > 0) {
          for (int i = 0; i < fileCount; i++) {
            this.content.addItem(new ImageItem(this, curIndex++, fileNames[i] + " ("
                + formatSize(fileSizes[i]) + ")", null, true));
          }
        }

        // Total and used space of the file system holding the current directory.
        this.bottomBar.setText("Total/Used: " + formatSize(conn.totalSize()) + "/"
            + formatSize(conn.usedSize()));

        conn.close();

      } catch (Error e) {
        // Any failure while listing, including a missing file API, resets the path to the root,
        // and the next block then shows the roots.
        AppInfo.collectGarbage();
        AppSettings.currentFolder = rootPath;
      } catch (Exception e) {
        AppSettings.currentFolder = rootPath;
      }
    }

    // Also reached after a failed listing. Roots are counted, then listed again to fill dirNames
    // with indices 0 to count-1, so every root is treated as a directory.
    if (rootPath.equals(AppSettings.currentFolder)) {
      int count = 0;

      try {
        Class.forName("javax.microedition.io.file.FileSystemRegistry");
        String name;
        Enumeration ee = FileSystemRegistry.listRoots();
        while (ee.hasMoreElements()) {
          name = (String) ee.nextElement();
          count++;
        }

        dirNames = new String[count];

        count = 0;

        ee = FileSystemRegistry.listRoots();
        while (ee.hasMoreElements()) {
          name = (String) ee.nextElement();
          dirNames[count] = name;
          this.content.addItem(new ImageItem(this, count, dirNames[count], Minuet.folder, true));
          count++;
        }
      } catch (Error e) {
        AppInfo.collectGarbage();
      } catch (Exception e) {
      }
    }

    Minuet.processRedraw(this);
  }

  /**
   * Clears base and own commands; run calls it first, so the menu is empty while a delete or save
   * works.
   */
  private void clearCommands() {
    removeCommands();

    removeCommand(this.saveCommand);
    removeCommand(this.newCommand);
    removeCommand(this.deleteCommand);
    removeCommand(this.cancelCommand);
  }

  /**
   * Creates new Command objects on each call: cancelCommand is a CANCEL command, and the others are
   * SCREEN commands with priorities 1 to 3.
   */
  private void addCommands() {
    this.saveCommand = new Command(Localizer.localize("L91"), Command.SCREEN, 1);
    this.newCommand = new Command(Localizer.localize("L160"), Command.SCREEN, 2);
    this.deleteCommand = new Command(Localizer.localize("L76"), Command.SCREEN, 3);
    this.cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 4);

    addCommand(this.cancelCommand);
    addCommand(this.deleteCommand);
    addCommand(this.newCommand);
    addCommand(this.saveCommand);
  }

  /**
   * Deletes path inside the current directory and shows an error dialog on failure; if the open
   * fails, conn stays null and the exception from its close is swallowed.
   */
  private void deleteFile(String path) {
    this.bottomBar.setText("Deleting: " + path);

    boolean error = false;
    try {
      Class.forName("javax.microedition.io.file.FileConnection");

      FileConnection conn = null;
      try {
        conn =
            (FileConnection) Connector.open("file://" + AppSettings.currentFolder + path);

        conn.delete();
      } catch (Error e) {
        AppInfo.collectGarbage();
        error = true;
      } catch (Exception e) {
        error = true;
      } finally {
        try {
          conn.close();
        } catch (Exception e2) {
        }
      }
    } catch (Exception e) {
    }

    if (error) {
      Minuet.showNewScreen(new ConfirmScreen("Error", "Cannot delete \"" + path + "\"",
          false, false, true, null));
    }
  }

  /**
   * Writes the source to path in the current directory. An existing file is deleted and recreated
   * only once the content has been fetched, so a failed fetch leaves it as it was. An HttpFetcher
   * source supplies its already-open stream, while other sources are fetched again from their URL.
   * On success the previous screen returns; any failure shows an error dialog.
   */
  private void saveToFile(String path) {
    try {
      Class.forName("javax.microedition.io.file.FileConnection");

      FileConnection conn = null;
      InputStream input = null;
      HttpFetcher fetcher = null;
      DataOutputStream output = null;
      boolean error = false;
      try {
        conn =
            (FileConnection) Connector.open("file://" + AppSettings.currentFolder + path);

        if (source instanceof HttpFetcher) {
          fetcher = (HttpFetcher) source;
        } else {
          String url = null;
          if (source instanceof PageImage) {
            PageImage item = (PageImage) source;
            url = item.source;
          } else if (source instanceof LinkItem) {
            LinkItem link = (LinkItem) source;
            url = link.url;
          } else if (source instanceof BrowserPage) {
            BrowserPage page = (BrowserPage) source;
            url = page.url;
          }

          fetcher = new HttpFetcher(null);
          if (!fetcher.fetch(url)) {
            error = true;
          }
        }

        if (fetcher != null) {
          input = fetcher.inputStream;
        }

        if (input != null && !error) {
          if (conn.exists()) {
            conn.delete();
          }
          conn.create();

          output = conn.openDataOutputStream();

          this.bottomBar.setText("Saving to \"" + path + "\"");

          // Progress is soFar*100/total: 512 of 2048 bytes read gives 25. In the text branch soFar
          // counts characters, not bytes.
          int total = fetcher.bodyLength;

          int len, soFar = 0;
          // links and sites are saved as text re-encoded to UTF-8, everything else as raw bytes
          if (!(source instanceof LinkItem) && !(source instanceof BrowserPage)) {
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];

            while ((len = input.read(buffer, 0, BUFFER_SIZE)) > 0) {
              output.write(buffer, 0, len);

              soFar += len;

              this.bottomBar.setProgress((soFar * 100) / total);
            }
          } else {
            soFar = 0;

            final int BUFFER_SIZE = 1024;
            char[] buffer = new char[BUFFER_SIZE];

            InputStreamReader reader = null;

            if (!TextUtils.isEmpty(fetcher.getCharset())) {
              reader = new InputStreamReader(input, fetcher.getCharset());
            } else {
              reader = new InputStreamReader(input);
            }

            OutputStreamWriter writer = new OutputStreamWriter(output, "utf-8");

            while ((len = reader.read(buffer, 0, BUFFER_SIZE)) > 0) {
              writer.write(buffer, 0, len);

              soFar += len;

              this.bottomBar.setProgress((soFar * 100) / total);
            }
            writer.flush();
          }
        } else {
          error = true;
        }
      } catch (Error e) {
        AppInfo.collectGarbage();
        error = true;
      } catch (Exception e) {
        error = true;
      } finally {
        // Closes output, input, fetcher and file in that order; an exception in one close skips
        // the rest.
        try {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
          if (fetcher != null) {
            fetcher.closeConnection();
          }
          if (conn != null) {
            conn.close();
          }
        } catch (Exception e) {
        }
      }

      if (error) {
        Minuet.showNewScreen(new ConfirmScreen("Error", "Cannot save content to \"" + path
            + "\"", false, false, true, null));
      } else {
        Minuet.showLastOrHomeScreen();
      }
    } catch (Exception e) {
      return;
    }

    return;
  }

  /**
   * Rounds to the nearest unit and picks the largest unit whose rounded value is nonzero. 1536
   * gives kb 2 and mb 0, so "2K"; 511 gives kb 0, so "511" with no unit; 524288 rounds to "1M".
   */
  private static String formatSize(long size) {
    final long BASE = 1024;
    final long BASE2 = BASE * BASE;
    final long BASE3 = BASE * BASE * BASE;
    Long kb = new Long((size + BASE / 2) / BASE), mb = new Long((size + BASE2 / 2) / BASE2), gb =
        new Long((size + BASE3 / 2) / BASE3);

    if (gb.longValue() > 0) {
      return gb.toString() + "G";
    } else if (mb.longValue() > 0) {
      return mb.toString() + "M";
    } else if (kb.longValue() > 0) {
      return kb.toString() + "K";
    } else {
      return new Long(size).toString();
    }
  }
}
