package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.BrowserScreen;
import unnamed.KeyBindingItem;
import unnamed.MainMenuScreen;
import unnamed.OptionsScreen;
import unnamed.SettingsScreen;

/**
 * Key bindings: FIRE arms a row, the next key without a game action is bound, and the bound key
 * then acts on any screen; the reset command clears every binding and saves, as the code has it.
 */
public class KeyBindingsTest {

	@Test
	public void aBoundKeyActsOnAnyScreenAndOkClearsTheBindings() throws Exception {
		Navigatable home = Phone.startAtHome();
		OptionsScreen options = Phone.open(home, 4, OptionsScreen.class);
		KeyBindingItem address = (KeyBindingItem) Device.field(options, "addressKeyItem");
		KeyBindingItem pageDown = (KeyBindingItem) Device.field(options, "pageDownKeyItem");
		KeyBindingItem back = (KeyBindingItem) Device.field(options, "backKeyItem");

		// A key with a game action only ends the wait.
		Phone.fire(options, back);
		Device.gameKey(options, Canvas.DOWN);
		assertEquals(Integer.MIN_VALUE, AppSettings.backKey);
		assertEquals("the armed row kept the key", back.index, options.content.cursor);

		Phone.fire(options, address);
		Device.key(options, '7');
		assertEquals('7', AppSettings.addressKey);
		assertEquals('7', address.keyCode);
		Phone.fire(options, pageDown);
		Device.key(options, '3');
		assertEquals('3', AppSettings.pageDownKey);
		Device.command(options, "backCommand");

		// On the home screen '7' opens the address screen.
		Phone.backTo(home);
		Device.key((Views.View) home, '7');
		Device.screen(BrowserScreen.class);
		Phone.backTo(home);

		// On a long list '3' pages down.
		SettingsScreen list = Phone.open(home, 2, SettingsScreen.class);
		int rows = list.content.height / unnamed.Palette.fontHeight;
		int cursor = list.content.cursor;
		Device.key(list, '3');
		assertEquals(rows, list.content.firstVisible);
		assertEquals(cursor + rows, list.content.cursor);
		Device.command(list, "cancelCommand");

		// The reset command puts every binding back to none and saves; the rows show it and '7' does nothing more.
		options = Phone.open(home, 4, OptionsScreen.class);
		assertEquals('7', ((KeyBindingItem) Device.field(options, "addressKeyItem")).keyCode);
		Device.command(options, "resetCommand");
		Device.idle();
		assertEquals(Integer.MIN_VALUE, AppSettings.addressKey);
		assertEquals(Integer.MIN_VALUE, AppSettings.pageDownKey);
		assertEquals(Integer.MIN_VALUE, ((KeyBindingItem) Device.field(options, "addressKeyItem")).keyCode);
		assertEquals(Integer.MIN_VALUE, ((KeyBindingItem) Device.field(options, "pageDownKeyItem")).keyCode);
		Phone.backTo(home);
		Device.key((Views.View) home, '7');
		assertSame(home, Minuet.getCurrScreen());
	}

	/** The last-row key on a list shorter than the screen focuses the last row and keeps the list at its top. */
	@Test
	public void lastRowKeyOnAShortList() throws Exception {
		Navigatable home = Phone.startAtHome();
		OptionsScreen options = Phone.open(home, 4, OptionsScreen.class);
		Phone.fire(options, (KeyBindingItem) Device.field(options, "lastRowKeyItem"));
		Device.key(options, '9');
		assertEquals('9', AppSettings.lastRowKey);
		Device.command(options, "backCommand");
		MainMenuScreen menu = Phone.menu(home, 0);
		Device.key(menu, '9');
		assertEquals(7, menu.content.cursor);
		assertEquals(0, menu.content.firstVisible);
		options = Phone.open(home, 4, OptionsScreen.class);
		Device.command(options, "resetCommand");
		Device.idle();
		assertEquals(Integer.MIN_VALUE, AppSettings.lastRowKey);
	}
}
