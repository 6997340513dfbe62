package harness;

import Main.Minuet;
import Utils.Navigatable;
import Views.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

import unnamed.EventQueue;

/**
 * Runs the MIDlet in-process in MicroEmulator's headless host (one start a JVM) and works its
 * screens the way the device does: commands through commandAction, keys through keyPressed and
 * keyReleased.
 */
public final class Device {
	public static File home;

	private Device() {
	}

	/** Starts the MIDlet once in this JVM; with memory true the record stores start empty. */
	public static synchronized void start(File userHome, boolean memory) throws Exception {
		if (home != null) {
			return;
		}
		home = userHome != null ? userHome : Files.createTempDirectory("minuet").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		System.setProperty("java.awt.headless", "true");
		final String[] args = {"--rms", memory ? "memory" : "file", "--appclassloader", "system", "--propertiesjad", System.getProperty("midlet.jad"), "--impl", "org.microemu.cldc.file.FileSystem", "--impl", "EndToEndConnector", "Main.Minuet"};
		// A jar-loaded MIDlet reads these device properties through MicroEmulator; loaded from the
		// test class path it reads the JVM's, so they are copied there.
		System.setProperty("microedition.locale", MIDletSystemProperties.getProperty("microedition.locale"));
		System.setProperty("microedition.encoding", "UTF-8");
		Thread thread = new Thread(() -> Headless.main(args));
		thread.setDaemon(true);
		thread.start();
		waitFor("a first screen", () -> Minuet.getCurrScreen() != null);
	}

	/** Starts on empty record stores and walks the first-run screens (language, licence, settings) to the home screen. */
	public static Navigatable startAtHome() throws Exception {
		start(null, true);
		command(screen(unnamed.LanguageForm.class), "okCommand");
		command(screen(unnamed.LicenseScreen.class), "acceptCommand");
		command(screen(unnamed.SettingsForm.class), "okCommand");
		waitFor("the home screen", () -> !(Minuet.getCurrScreen() instanceof unnamed.SettingsForm));
		idle();
		return Minuet.getCurrScreen();
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen is " + Minuet.getCurrScreen());
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the current screen is of the given class and returns it. */
	public static <T> T screen(Class<T> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> type.isInstance(Minuet.getCurrScreen()));
		// The screen builds its commands in getParent, just after it becomes current.
		idle();
		return type.cast(Minuet.getCurrScreen());
	}

	/** Reads a field of any object by name, from its class or a superclass. */
	public static Object field(Object owner, String name) {
		try {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner);
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}

	/** The texts of the rows of a screen's content, in order. */
	public static List<String> rows(View view) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; view.content.getItem(i) != null; i++) {
			texts.add(view.content.getItem(i).text);
		}
		return texts;
	}

	/** Gives the screen the command held in its field, as the device does on a soft key. */
	public static void command(Navigatable screen, String commandField) {
		Command command = (Command) field(screen, commandField);
		((CommandListener) screen).commandAction(command, (Displayable) screen);
	}

	/** Presses and releases a key on a view, as the device does. */
	public static void key(View view, int keyCode) throws InterruptedException {
		view.keyPressed(keyCode);
		view.keyReleased(keyCode);
		idle();
	}

	public static void gameKey(View view, int gameAction) throws InterruptedException {
		key(view, ((Canvas) view).getKeyCode(gameAction));
	}

	/**
	 * Lets the program work off what the test gave it: after a short pause, waits until the
	 * display has handled its events and the callback thread waits on an empty queue, twice in a row.
	 */
	public static void idle() throws InterruptedException {
		Thread.sleep(300);
		waitFor("the program to be idle", new BooleanSupplier() {
			int quiet;

			public boolean getAsBoolean() {
				quiet = Minuet.exiting || displayIdle() && callbackIdle() ? quiet + 1 : 0;
				return quiet == 2;
			}
		});
	}

	private static boolean displayIdle() {
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(Minuet.getInstance()).callSerially(handled::countDown);
		try {
			return handled.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean callbackIdle() {
		Thread thread = (Thread) staticField("callbackThread");
		EventQueue queue = (EventQueue) staticField("eventQueue");
		if (thread == null || queue == null || !thread.isAlive()) {
			return true;
		}
		boolean taking = false;
		for (StackTraceElement frame : thread.getStackTrace()) {
			taking |= frame.getClassName().equals(EventQueue.class.getName()) && frame.getMethodName().equals("take");
		}
		return queue.size() == 0 && taking && thread.getState() == Thread.State.WAITING;
	}

	private static Object staticField(String name) {
		try {
			Field f = Minuet.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
