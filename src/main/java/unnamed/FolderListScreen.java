/*
 * Lists the folders from SettingsStore.getFolders as icon items and lets the user open, add or
 * delete one. getParent rebuilds the list and commands each time it runs. Entry 0 of the folder
 * vector is never shown, so an item's index equals its vector index and folderNames[0] stays null.
 * handleCommand records the selected index from the current item before acting. Delete opens a
 * ConfirmScreen, and trigger removes the folder only when that dialog reports its first choice.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FolderListScreen extends View implements CommandListener, Navigatable, Triggerable
{
   private Command openCommand;
   private Command addCommand;
   private Command deleteCommand;

   private Vector folders;
   private String[] folderNames;

   private int selectedIndex;
   private int focusIndex;

   private ConfirmScreen confirmDialog = null;

   public FolderListScreen()
   {
      // -1 means no cursor position has been saved, so getParent leaves the cursor where the
      // rebuild put it.
      this.focusIndex = -1;
   }

   public final Navigatable getParent()
   {
      setCommandListener(this);
      rebuildLayout();
      removeCommands();
      this.createCommands();
      topBar.setText(Localizer.localize("L32"));

      removeCommand(addCommand);
      removeCommand(deleteCommand);
      removeCommand(openCommand);

      addCommand = new Command(Localizer.localize("L1"), Command.SCREEN, 2);
      deleteCommand = new Command(Localizer.localize("L76"), Command.SCREEN, 3);

      selectedIndex = 0;
      this.folders = SettingsStore.getFolders();

      openCommand = new Command(Localizer.localize("L94"), Command.ITEM, 1);

      // The delete command is offered only when a folder past the hidden entry 0 is shown.
      if (this.folders.size() > 1)
         addCommand(deleteCommand);

      addCommand(addCommand);
      addCommand(openCommand);

      this.folderNames = new String[this.folders.size()];

      // With one entry or none, only a message item is shown.
      if (folders.size() > 1)
      {
         for (int count = 1; count < folders.size(); count++)
         {
            BookmarkFolder entry = (BookmarkFolder)folders.elementAt(count);
            this.folderNames[count] = entry.name;
            content.addItem(new ImageItem(this, count, entry.name, Minuet.siteListIcon, true));
         }
      }
      else
      {
         content.addItem(new FontTextItem(this, Localizer.localize("L5")));
      }

      // Restores the cursor saved by onKeyReleased, so a rebuild keeps the item last used with a
      // key.
      if (this.focusIndex >= 0)
         this.content.setCursor(this.focusIndex);

      Minuet.processRedraw(this);

      return this;
   }

   public final void commandAction(Command cmd, Displayable displayable)
   {
      Minuet.processCommandAction(cmd, displayable, this);
   }

   public final void handleCommand(Command command)
   {
      try
      {
         Element item;
         // A current item that is not an ImageItem sets -1. With no current item, the previous
         // index stays.
         if ((item = this.content.getCurrentItem()) != null)
            this.selectedIndex = item instanceof ImageItem ? ((ImageItem)item).itemId : -1;

         if (this.handleCommonCommand(command))
         {
            return;
         }
         else
         {
            if (command == addCommand)
            {
               Minuet.showNewScreen(new NewFolderForm());
            }
            else if (command == deleteCommand)
            {
               this.confirmDialog = new ConfirmScreen(Localizer.localize("L171"), Localizer.localize("L76") + " (" + this.folderNames[this.selectedIndex] + ")?", true, false, true, this);
               Minuet.showNewScreen(this.confirmDialog);
            }
            else if (command == openCommand)
            {
               // Forwards the key from KeyMap.enterKey() to onKeyReleased instead of navigating
               // directly.
               this.onKeyReleased(KeyMap.enterKey());
            }
         }
      }
      catch (Error e)
      {
         AppInfo.collectGarbage();
      }
      catch (Exception localException)
      {
      }
   }

   /**
    * Deletes the folder at selectedIndex, the index recorded when the delete command was chosen.
    * trigger calls this only after confirmation.
    */
   private void deleteFolder()
   {
      SettingsStore.removeFolder(this.selectedIndex);
   }

   public final boolean onKeyReleased(Key key)
   {
      // Saves the cursor on every key release so getParent can restore it.
      this.focusIndex = this.content.cursor;
      boolean keyHandled = false;

      switch (key.gameAction)
      {
         case Canvas.FIRE:
            Element item;
            // FIRE opens SiteListView for the current icon item's index. With no current
            // item, it uses the index already in selectedIndex. Unhandled keys go on to
            // View.onKeyReleased.
            if ((item = this.content.getCurrentItem()) == null || (item instanceof ImageItem && (this.selectedIndex = ((ImageItem)item).itemId) >= 0))
            {
               Minuet.showNewScreen(new SiteListView(this.selectedIndex));
               keyHandled = true;
            }

            break;
         default:
            break;
      }

      if (!keyHandled)
         keyHandled = super.onKeyReleased(key);

      return keyHandled;
   }

   public final void refresh2()
   {
   }

   public final String getScreenTitle()
   {
      return Localizer.localize("L32");
   }

   public final void trigger(Object source)
   {
      // The dialog reference is cleared after any answer, so later triggers from that dialog are
      // ignored.
      if (source == this.confirmDialog)
      {
         if (this.confirmDialog.chosenFirst)
            this.deleteFolder();

         this.confirmDialog = null;
      }
   }
}
