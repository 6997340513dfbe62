/*
 * Edits a set of application settings through a scrolling form of radio-style toggles, check
 * toggles, numeric text fields and two action buttons. loadValues copies the current
 * AppSettings values into private pending fields. getParent builds the form from those fields, and
 * trigger updates them as the user changes items, so nothing in AppSettings moves until the OK
 * command. handleCommand then writes back only the values that differ, re-themes and refreshes
 * every tab when fontSize or theme changed, trims stored lists that shrank, and saves once.
 * The cancel and back commands leave without writing anything.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class SettingsScreen extends View implements CommandListener, Navigatable, Triggerable
{
   private Command okCommand;
   private Command cancelCommand;
   private Command backCommand;

   /**
    * Pending value for AppSettings.hideBars. The two items below act as a radio pair, and
    * trigger keeps exactly one of them checked.
    */
   private boolean hideBars;
   private ToggleItem hideBarsOnItem;
   private ToggleItem hideBarsOffItem;

   /**
    * Pending value for AppSettings.homeScreen, 0 to 3, with one toggle per value. homeUrl holds
    * the pending AppSettings.homeUrl text.
    */
   private int homeScreen;
   private ToggleItem homeQuickListItem;
   private ToggleItem homeFoldersItem;
   private ToggleItem homePageItem;
   private ToggleItem homeAddressItem;
   private String homeUrl;
   private CanvasTextField homeUrlField;

   /**
    * Pending AppSettings.fontSize. Only Font.SIZE_LARGE, SIZE_MEDIUM or SIZE_SMALL can be chosen
    * from the three items.
    */
   private int fontSize;
   private ToggleItem fontLargeItem;
   private ToggleItem fontMediumItem;
   private ToggleItem fontSmallItem;

   /**
    * Pending AppSettings.theme, 0 to 5, with one toggle per value.
    */
   private int theme;
   private ToggleItem themeItem0;
   private ToggleItem themeItem1;
   private ToggleItem themeItem2;
   private ToggleItem themeItem3;
   private ToggleItem themeItem4;
   private ToggleItem themeItem5;

   /**
    * Pending AppSettings.acceptCookies. While it is true, getParent also adds storeCookiesItem and
    * maxCookiesField.
    */
   private boolean acceptCookies;
   private ToggleItem acceptCookiesItem;

   private boolean storeCookies;
   private ToggleItem storeCookiesItem;

   /**
    * Pending values for AppSettings.maxCookies, listSize and maxAutofill, updated from their text
    * fields as the user edits them.
    */
   private int maxCookies;
   private CanvasTextField maxCookiesField;

   private int historySize;
   private CanvasTextField historySizeField;

   private int maxAutofill;
   private CanvasTextField maxAutofillField;

   private MenuButton clearDataButton;
   private MenuButton resetButton;

   /**
    * The constructor loads the pending values and clears the bottom bar but adds no items or
    * commands; getParent builds those.
    */
   public SettingsScreen()
   {
      removeCommands();
      loadValues();
      bottomBar.clear();
   }

   /**
    * Overwrites every pending field with the current AppSettings value, discarding unsaved
    * choices. It runs on construction and after a reset.
    */
   private void loadValues()
   {
      hideBars = AppSettings.hideBars;

      homeScreen = AppSettings.homeScreen;
      homeUrl = AppSettings.homeUrl;

      fontSize = AppSettings.fontSize;

      theme = AppSettings.theme;

      acceptCookies = AppSettings.acceptCookies;

      storeCookies = AppSettings.storeCookies;

      maxCookies = AppSettings.maxCookies;

      historySize = AppSettings.listSize;

      maxAutofill = AppSettings.maxAutofill;
   }

   public final void commandAction(Command cmd, Displayable displayable)
   {
      Minuet.processCommandAction(cmd, displayable, this);
   }

   public final void handleCommand(Command command)
   {
      try
      {
         boolean changed;
         boolean themeChanged = changed = false;

         // On OK, each setting is compared with its pending value and copied only when it differs.
         // changed is set so the store is written once at the end. fontSize and theme also
         // set themeChanged.
         if (command == okCommand)
         {
            if (AppSettings.hideBars != hideBars)
            {
               AppSettings.hideBars = hideBars;
               changed = true;
            }

            if (AppSettings.homeScreen != homeScreen)
            {
               AppSettings.homeScreen = homeScreen;
               changed = true;
            }

            // The home address is compared through TextUtils.equalsOrBothEmpty rather than by
            // reference.
            if (!TextUtils.equalsOrBothEmpty(AppSettings.homeUrl, homeUrl))
            {
               AppSettings.homeUrl = homeUrl;
               changed = true;
            }

            if (AppSettings.fontSize != fontSize)
            {
               AppSettings.fontSize = fontSize;
               themeChanged = true;
               changed = true;
            }

            if (AppSettings.theme != theme)
            {
               AppSettings.theme = theme;
               themeChanged = true;
               changed = true;
            }

            // Runs after both fontSize and theme are stored, so Palette.setTheme receives the
            // new theme. Its result becomes AppSettings.palette, and every tab returned by
            // Minuet.getTabsList gets refresh2.
            if (themeChanged)
            {
               AppSettings.palette = Palette.setTheme(AppSettings.theme);

               Navigatable[] tabsList;
               if ((tabsList = Minuet.getTabsList()) != null && tabsList.length > 0)
                  for (int i = 0; i < tabsList.length; i++)
                     tabsList[i].refresh2();
            }

            if (AppSettings.acceptCookies != acceptCookies)
            {
               AppSettings.acceptCookies = acceptCookies;
               changed = true;
            }

            if (AppSettings.storeCookies != storeCookies)
            {
               AppSettings.storeCookies = storeCookies;
               changed = true;
            }

            if (AppSettings.maxCookies != maxCookies)
            {
               AppSettings.maxCookies = maxCookies;
               changed = true;
            }

            // A new size trims siteList from the front before the size is stored. For example, 12
            // entries and a new size of 10 remove index 0 twice.
            if (AppSettings.listSize != historySize)
            {
               while (AppSettings.siteList.size() > historySize)
                  AppSettings.siteList.removeElementAt(0);

               AppSettings.listSize = historySize;
               changed = true;
            }

            // AutofillCache is trimmed to the new count before maxAutofill takes it.
            if (AppSettings.maxAutofill != maxAutofill)
            {
               AutofillCache.trimTo(maxAutofill);
               AppSettings.maxAutofill = maxAutofill;
               changed = true;
            }

            if (changed)
               SettingsStore.saveSettings();

            // Returns to the previous screen whether or not anything changed.
            Minuet.showLastScreenOrExit();
         }
         else
         {
            if (command == cancelCommand || command == backCommand)
               Minuet.showLastScreenOrExit();

         }
      }
      catch (Error e)
      {
         // An Error only triggers AppInfo.collectGarbage, and other exceptions are dropped. In
         // both cases the screen stays open if the failure came before showLastScreenOrExit, and
         // values already copied remain in AppSettings without being saved.
         AppInfo.collectGarbage();
      }
      catch (Exception localException)
      {
      }
   }

   /**
    * Rebuilds the whole form from the pending fields rather than from AppSettings, so unsaved
    * choices survive a rebuild; trigger calls it after toggling acceptCookiesItem and after a reset.
    * The first visible row is read before rebuildLayout and restored at the end, so the user keeps
    * their place.
    */
   public final Navigatable getParent()
   {
      setCommandListener(this);

      int savedScroll = content.firstVisible;

      rebuildLayout();

      // Old commands are removed before new ones are made, so repeated rebuilds do not stack
      // duplicate commands.
      removeCommand(okCommand);
      removeCommand(cancelCommand);
      removeCommand(backCommand);
      topBar.setText(Localizer.localize("L12"));
      okCommand = new Command(Localizer.localize("L55"), Command.SCREEN, 1);
      cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 4);
      backCommand = new Command(Localizer.localize("L93"), Command.BACK, 5);
      addCommand(backCommand);
      addCommand(cancelCommand);
      addCommand(okCommand);

      content.addItem(new TextLabel(this, (Localizer.localize("L36") + ":")));
      hideBarsOnItem = new ToggleItem(this, this, Localizer.localize("L35"), false, hideBars);
      content.addItem(hideBarsOnItem);
      hideBarsOffItem = new ToggleItem(this, this, Localizer.localize("L34"), false, !hideBars);
      content.addItem(hideBarsOffItem);

      content.addItem(new TextLabel(this, (Localizer.localize("L33") + ":")));
      homeQuickListItem = new ToggleItem(this, this, Localizer.localize("L150"), false, homeScreen == 0);
      content.addItem(homeQuickListItem);
      homeFoldersItem = new ToggleItem(this, this, Localizer.localize("L32"), false, homeScreen == 1);
      content.addItem(homeFoldersItem);
      homePageItem = new ToggleItem(this, this, Localizer.localize("L31"), false, homeScreen == 2);
      content.addItem(homePageItem);
      homeAddressItem = new ToggleItem(this, this, Localizer.localize("L30"), false, homeScreen == 3);
      content.addItem(homeAddressItem);
      // The home address field depends on the stored AppSettings.homeScreen, not on the pending homeScreen.
      // Choosing a home screen item does not rebuild the form, so the field's presence follows the saved
      // value as of the last build.
      if (AppSettings.homeScreen == 2)
      {
         content.addItem(new TextLabel(this, (Localizer.localize("L31") + ":")));
         homeUrlField = new CanvasTextField(this, this, null, homeUrl, 256, 0, 3);
         content.addBlock(homeUrlField);
      }

      content.addItem(new TextLabel(this, (Localizer.localize("L29") + ":")));
      fontLargeItem = new ToggleItem(this, this, Localizer.localize("L28"), false, fontSize == Font.SIZE_LARGE);
      content.addItem(fontLargeItem);
      fontMediumItem = new ToggleItem(this, this, Localizer.localize("L27"), false, fontSize == Font.SIZE_MEDIUM);
      content.addItem(fontMediumItem);
      fontSmallItem = new ToggleItem(this, this, Localizer.localize("L26"), false, fontSize == Font.SIZE_SMALL);
      content.addItem(fontSmallItem);

      content.addItem(new TextLabel(this, (Localizer.localize("L25") + ":")));
      themeItem0 = new ToggleItem(this, this, Localizer.localize("L24"), false, theme == 0);
      content.addItem(themeItem0);
      themeItem1 = new ToggleItem(this, this, Localizer.localize("L23"), false, theme == 1);
      content.addItem(themeItem1);
      themeItem2 = new ToggleItem(this, this, Localizer.localize("L22"), false, theme == 2);
      content.addItem(themeItem2);
      themeItem3 = new ToggleItem(this, this, Localizer.localize("L21"), false, theme == 3);
      content.addItem(themeItem3);
      themeItem4 = new ToggleItem(this, this, Localizer.localize("L20"), false, theme == 4);
      content.addItem(themeItem4);
      themeItem5 = new ToggleItem(this, this, Localizer.localize("L19"), false, theme == 5);
      content.addItem(themeItem5);

      content.addItem(new TextLabel(this, "Set Cookie Mode: (some devices have built-in support for cookies and are not affected by these settings)"));
      acceptCookiesItem = new ToggleItem(this, this, Localizer.localize("L17"), true, acceptCookies);
      content.addItem(acceptCookiesItem);
      // Items in this block exist only while acceptCookies is true. Toggling acceptCookiesItem
      // rebuilds the form, so they are added or dropped.
      if (acceptCookies)
      {
         storeCookiesItem = new ToggleItem(this, this, Localizer.localize("L16"), true, storeCookies);
         content.addItem(storeCookiesItem);
         maxCookiesField = new CanvasTextField(this, this, (Localizer.localize("L14") + ":"), Integer.toString(maxCookies), 5, 2);
         content.addBlock(maxCookiesField);
      }

      content.addItem(new TextLabel(this, (Localizer.localize("L13") + ":")));
      this.historySizeField = new CanvasTextField(this, this, null, Integer.toString(historySize), 5, 2);
      content.addBlock(historySizeField);

      content.addItem(new TextLabel(this, (Localizer.localize("L153") + ":")));
      maxAutofillField = new CanvasTextField(this, this, null, Integer.toString(maxAutofill), 5, 2);
      content.addBlock(maxAutofillField);

      // Both buttons act at once in trigger, without waiting for OK.
      content.addItem(new TextLabel(this, "Reset Data"));
      clearDataButton = new MenuButton(this, Localizer.localize("L42"), this);
      content.addItem(clearDataButton);
      resetButton = new MenuButton(this, Localizer.localize("L41"), this);
      content.addItem(resetButton);

      content.setTopIndex(savedScroll);
      return this;
   }

   /**
    * Does nothing; this form changes its content through getParent.
    */
   public final void refresh2()
   {
   }

   public final boolean isFullScreen()
   {
      return false;
   }

   public final String getScreenTitle()
   {
      return Localizer.localize("L12");
   }

   /**
    * Receives changes from every item on the form. The first chain reads text fields. The second
    * handles toggles and buttons, and a text-field source matches nothing in it.
    */
   public final void trigger(Object source)
   {
      if (source == homeUrlField)
      {
         homeUrl = homeUrlField.value;
      }
      else if (source == maxCookiesField)
      {
         // Text that does not parse as an integer leaves the previous pending value. For example,
         // "abc" keeps 30 if 30 was there.
         try
         {
            maxCookies = Integer.parseInt(maxCookiesField.value);
         }
         catch (Exception e)
         {
            // ignored
         }
      }
      else if (source == historySizeField)
      {
         try
         {
            historySize = Integer.parseInt(historySizeField.value);
         }
         catch (Exception e)
         {
            // ignored
         }

         // A negative size, as "-3" typed in a text box, would trim below an empty siteList: it
         // becomes 0.
         if (historySize < 0)
            historySize = 0;
      }
      else if (source == maxAutofillField)
      {
         try
         {
            maxAutofill = Integer.parseInt(maxAutofillField.value);
         }
         catch (Exception e)
         {
            // ignored
         }

         // The clamp runs even when parsing failed, so maxAutofill always ends in 0 to 99. For
         // example, "150" becomes 99 and "-3" becomes 0.
         if (maxAutofill < 0)
            maxAutofill = 0;
         else if (maxAutofill > 99)
            maxAutofill = 99;
      }

      // In each radio group, the chosen item sets the pending value. Every item in the group is
      // then re-checked from that value, so exactly one stays checked.
      if (source == hideBarsOnItem || source == hideBarsOffItem)
      {
         hideBars = source == hideBarsOnItem;

         hideBarsOnItem.checked = hideBars;
         hideBarsOffItem.checked = !hideBars;
      }
      else if (source == homeQuickListItem || source == homeFoldersItem || source == homePageItem || source == homeAddressItem)
      {
         if (source == homeQuickListItem)
            homeScreen = 0;
         else if (source == homeFoldersItem)
            homeScreen = 1;
         else if (source == homePageItem)
            homeScreen = 2;
         else if (source == homeAddressItem)
            homeScreen = 3;

         homeQuickListItem.checked = homeScreen == 0;
         homeFoldersItem.checked = homeScreen == 1;
         homePageItem.checked = homeScreen == 2;
         homeAddressItem.checked = homeScreen == 3;
      }
      else if (source == fontLargeItem || source == fontMediumItem || source == fontSmallItem)
      {
         // Any source in this group other than the large and medium items yields SIZE_SMALL.
         if (source == fontLargeItem)
            fontSize = Font.SIZE_LARGE;
         else if (source == fontMediumItem)
            fontSize = Font.SIZE_MEDIUM;
         else
            fontSize = Font.SIZE_SMALL;

         fontLargeItem.checked = fontSize == Font.SIZE_LARGE;
         fontMediumItem.checked = fontSize == Font.SIZE_MEDIUM;
         fontSmallItem.checked = fontSize == Font.SIZE_SMALL;
      }
      else if (source == themeItem0 || source == themeItem1 || source == themeItem2 || source == themeItem3 || source == themeItem4 || source == themeItem5)
      {
         if (source == themeItem0)
            theme = 0;
         else if (source == themeItem1)
            theme = 1;
         else if (source == themeItem2)
            theme = 2;
         else if (source == themeItem3)
            theme = 3;
         else if (source == themeItem4)
            theme = 4;
         else
            theme = 5;

         themeItem0.checked = theme == 0;
         themeItem1.checked = theme == 1;
         themeItem2.checked = theme == 2;
         themeItem3.checked = theme == 3;
         themeItem4.checked = theme == 4;
         themeItem5.checked = theme == 5;
      }
      else if (source == acceptCookiesItem)
      {
         // Check toggles flip their pending flag. acceptCookiesItem also rebuilds the form because
         // it decides which items exist.
         acceptCookies = !acceptCookies;
         acceptCookiesItem.checked = acceptCookies;

         getParent();
      }
      else if (source == storeCookiesItem)
      {
         storeCookies = !storeCookies;
         storeCookiesItem.checked = storeCookies;
      }
      else if (source == clearDataButton)
      {
         // Calls SettingsStore.createDefaultFolders immediately and reports it in the bottom bar.
         SettingsStore.createDefaultFolders();
         bottomBar.setText(Localizer.localize("L40"));
      }
      else if (source == resetButton)
      {
         // Writes defaults straight into AppSettings, then reloads the pending fields and rebuilds
         // the form so the toggles match. Any unsaved choices are lost.
         AppSettings.reset();
         loadValues();
         getParent();
         bottomBar.setText("All parameters have been reset.");
      }
   }
}
