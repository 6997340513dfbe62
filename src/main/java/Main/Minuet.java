/*
 * Runs the application as a MIDlet: it keeps app-wide flags and icons in static fields, a stack of
 * navigable screens with a current screen, and two worker threads that share one run method.
 * Screen changes (push, back, jump to index, free) all lock screenStack, which the tick thread
 * also locks while it calls update on the current screen every 500 ms. Input and redraw requests
 * from the UI are queued as events and handled one at a time on a high-priority callback thread.
 * The expected order is startApp (splash), loadData (images and settings), then startMinuet (home
 * screen, first-run forms, threads).
 */
package Main;

import Screens.SplashScreen;

import Utils.Navigatable;

import Views.Key;
import Views.KeyClient;
import Views.Pointer;
import Views.PointerClient;
import Views.View;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.SettingsForm;
import unnamed.PageLoadScreen;
import unnamed.AppInfo;
import unnamed.FolderListScreen;
import unnamed.FolderWatcher;
import unnamed.KeyRepeater;
import unnamed.AppSettings;
import unnamed.BrowserScreen;
import unnamed.ConfirmScreen;
import unnamed.Localizer;
import unnamed.BrowserPage;
import unnamed.LanguageForm;
import unnamed.Logger;
import unnamed.SettingsStore;
import unnamed.ObjectList;
import unnamed.Triggerable;
import unnamed.LicenseScreen;
import unnamed.CookieStore;
import unnamed.PointerDispatcher;
import unnamed.EventQueue;
import unnamed.LicenseKeyForm;
import unnamed.SiteListView;

/**
 * Serves as the MIDlet, as the Runnable for both worker threads, and as the Triggerable that
 * receives the exit confirmation.
 */
public class Minuet
	extends MIDlet
	implements Runnable, Triggerable
{
	public static String         version = null;
	public static String      description = null;
	public static boolean   supportsColor = false;
	public static boolean supportsKeyboard = false;
	public static boolean         isPalmOS = false;
	public static boolean     supportsPen  = false;
	public static boolean     supportFile = false; // whether embedded files are supported
	
	public static Image        siteIcon = null;
	public static Image         imgIcon = null;
	public static Image       frameIcon = null;
	public static Image    siteListIcon = null;
	public static Image  brokenImgIcon = null;
	public static Image   toFittedButton = null;
	public static Image   toMaxSizeButton = null;
	public static Image radioSelectedButton = null;
	public static Image radioUnselectedButton = null;
	public static Image checkboxSelectedButton = null;
	public static Image checkboxUnselectedButton = null;
    public static Image lockIcon = null;
	
	public static Image          logo = null;
	public static Image      logoSmallOrange =null;
	public static Image      logoSmallBlue =null;
	public static Image      logoSmallGreen =null;
	public static Image      logoSmallPurple =null;
	public static Image      logoSmallRed =null;

	public static Image            folder=null; // icon for folders

	public static SplashScreen   splash = null;
	/**
	 * Changed only through updateNumPagesLoading, which synchronizes on the class.
	 */
	public static int   numPagesLoading = 0;
	/**
	 * Every screen change in this class resets this to false.
	 */
	public static boolean  textInputMode = false;
	public static boolean          paused = false;
	/**
	 * Set by destroyApp; once true, both worker loops stop and getEventQueue no longer builds a
	 * queue.
	 */
	public static boolean         exiting = false;
	public static int        totalConnOpened = 0;
	public static int        totalConnClosed = 0;

	/**
	 * Assigned in the constructor and used as the Runnable of both threads, so it must be set
	 * before any thread starts.
	 */
	private static Minuet         instance = null;
	/**
	 * Also serves as the lock for every read or change of the stack and of currentScreen done
	 * under it.
	 */
	private static ObjectList    screenStack = null;
	private static Navigatable currentScreen = null;
	/**
	 * run tells the two threads apart only by identity against these fields, so replacing a field
	 * makes the old thread leave its loop.
	 */
	private static Thread        tickThread = null;
   private static Thread     callbackThread = null;
   private static EventQueue   eventQueue = null;
	/**
	 * The display's event thread, learned by the first ShownEvent to run (startApp queues one).
	 */
	private static Thread        eventThread = null;
	/**
	 * Held from a screen change until the display has handled it. View changes its commands under
	 * it too: the host rebuilds its one menu for the current screen, and both at once break it.
	 */
	public static final Object      showLock = new Object();
	
	public Minuet()
	{
		instance = this;
		screenStack = new ObjectList();
		
		// getAppProperty reads the descriptor or manifest attribute; the cached info is appended
		// after a space.
		version = getAppProperty("MIDlet-Version");
		description = getAppProperty("MIDlet-Description");
		if (AppInfo.cachedInfo != null)
			version += " " + AppInfo.cachedInfo;
		
		// check whether the device supports embedded files
		String fileVersion=null;
		// The FileConnection version property is non-null only where that API exists; any
		// exception while reading it leaves supportFile false.
		try
		{
			fileVersion=System.getProperty("microedition.io.file.FileConnection.version");					
			if(fileVersion!=null)
			{
				supportFile=true;			    
				Logger.log("File Connection version: "+fileVersion);
			}
		}catch(Exception e){}

		Logger.log("Support files: "+(supportFile? "Yes" : "No"));
		
		
   	String platform = System.getProperty("microedition.platform");
   	// Case-insensitive substring test, so any platform string containing "palm" sets the flag.
   	if (platform != null && platform.toLowerCase().indexOf("palm") >= 0)
   		isPalmOS = true;
	}
	
	public static synchronized Minuet getInstance()
	{
		return instance;
	}
	
	/**
	 * Runs on first start and again on every resume after pauseApp.
	 */
	public void startApp()
	{
		Display display = Display.getDisplay( this );
		supportsColor = display.isColor();
		paused = false;
		
		//Resources uponPause
		if ( currentScreen != null ){
			currentScreen.getParent();
			display.setCurrent( (Displayable)currentScreen );
			return;
		}

		try
		{
			// the first time the app is started
			display.callSerially( new ShownEvent() );
			splash = new SplashScreen();
			display.setCurrent( splash );
      // Pen support is asked of the splash canvas, so it is checked only on the first start.
      supportsPen = splash.hasPointerEvents(); // check support for pen input
			Logger.log("Support pen input: "+(supportsPen? "Yes" : "No"));			
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void pauseApp()
	{
		paused = true;
	}
	
	/**
	 * Marks the app as exiting and shows a splash; every Error and Exception is swallowed.
	 */
	public void destroyApp( boolean unconditional )
	{
		try
		{
			exiting = true;
			
			Display display = Display.getDisplay( this );
			splash = new SplashScreen();
			display.setCurrent( splash );
		}
		catch ( Error e )
		{
		}
		catch ( Exception e )
		{
		}
	}
	
	public static void showNewScreen( Navigatable screen )
	{
		pushScreen( screen, true );
	}
	
	/**
	 * When the new screen is top-level, screens that are not top-level are popped first. Example:
	 * with a top-level browser under a non-top-level form, pushing another top-level screen
	 * removes the form, then adds the new one. With show false the screen is stacked but not
	 * displayed.
	 */
	private static void pushScreen( Navigatable screen, boolean show )
	{
		textInputMode = false;
		
		synchronized ( screenStack )
		{
			if ( screen.isFullScreen() )
				while ( currentScreen != null && 
						currentScreen.isFullScreen() == false && 
						screenStack.getCount() > 0 )
				{
					showPreviousScreen();
					currentScreen = (Navigatable) screenStack.peek();
				}
			
			currentScreen = screen;
			screenStack.add( screen );
		}
		
		// The display change happens outside the lock.
		if ( show )
		{
			// The screen builds its commands before the display shows it: MicroEmulator's command
			// menu breaks (and its event thread dies) when they change during its showNotify.
			screen.getParent();
			setCurrent( (Displayable) screen );
		}
	}
	
	/**
	 * If going back empties the stack, a confirmation screen is shown with this MIDlet as its
	 * trigger target, and trigger exits only when the first choice is taken.
	 */
	public static void showLastScreenOrExit()
	{
		synchronized ( screenStack )
		{
			showPreviousScreen();
			if ( screenStack.getCount() == 0 )
			{
				showNewScreen( new ConfirmScreen( Localizer.localize( "L123" ), 
						Localizer.localize( "L122" ), true, true, false, Minuet.getInstance() ) );
			}
		}
	}
	
	/**
	 * Calls refresh2 on the leaving screen and clears its listener before removing it, then shows
	 * whatever is now current. On an empty stack nothing is removed but the current screen, if
	 * any, is shown again.
	 */
	private static void showPreviousScreen()
	{
		textInputMode = false;
		synchronized ( screenStack )
		{
			if ( screenStack.getCount() > 0 )
			{
				currentScreen.refresh2();
				((Displayable)currentScreen).setCommandListener(null);//Cut off ref path
				screenStack.pop();
				currentScreen = (Navigatable) screenStack.peek();
			}
		}
		
		if ( currentScreen != null )
		{	
			
			currentScreen.getParent(); // before it is shown, as in pushScreen
			setCurrent( (Displayable) currentScreen );
			
		}
	}
	
	/**
	 * Like showLastScreenOrExit, but an emptied stack leads to the home screen instead of a
	 * confirmation.
	 */
	public static void showLastOrHomeScreen()
	{
		synchronized ( screenStack )
		{
			showPreviousScreen();
			if ( screenStack.getCount() == 0 )
				showHomeScreen( true );
		}
	}
	
	
	/**
	 * Moves the screen at index to the top and shows it. Non-top-level screens above are unwound
	 * first whether or not the chosen one is top-level; if removeAt yields null, nothing changes.
	 */
	public static void showScreen( int index )
	{
		textInputMode = false;
		
		Navigatable navigatable = null;
		synchronized ( screenStack )
		{
			if ( (navigatable = (Navigatable) screenStack.removeAt( index )) != null )
			{
				while ( currentScreen != null && 
						currentScreen.isFullScreen() == false && 
						screenStack.getCount() > 0 )
				{
					showPreviousScreen();
					currentScreen = (Navigatable) screenStack.peek();
				}
				
				currentScreen = navigatable;
				screenStack.add( navigatable );
			}
		}
		
		if ( navigatable != null )
		{
			navigatable.getParent(); // before it is shown, as in pushScreen
			setCurrent( (Displayable) navigatable );
			
		}
	}
	
	/**
	 * Shows the screen and waits, under showLock, until the display has handled that, so the screen
	 * left behind is no longer current when its own thread goes on to change its commands. On the
	 * display's own event thread it does not wait. No screen code runs under the lock.
	 */
	private static void setCurrent( Displayable screen )
	{
		synchronized ( showLock )
		{
			Display display = Display.getDisplay( instance );
			display.setCurrent( screen );
			if ( Thread.currentThread() != eventThread )
				new ShownEvent().waitFor( display );
		}
		PointerDispatcher.reset();
	}
	
	/**
	 * Removes the entry without changing currentScreen or the display.
	 */
	public static void removeScreen( int index )
	{
		synchronized ( screenStack )
		{
			screenStack.removeAt( index );
		}
	}
	
	
	/**
	 * An Error partway through the images leaves the remaining icons null and asks for garbage
	 * collection; settings and cookies are still loaded afterwards.
	 */
	public static void loadData()
	{
		try
		{
			logoSmallOrange = Image.createImage( "/Res/splash-sm.png" );
			logoSmallBlue =Image.createImage( "/Res/splash-sm-blue.png" );
			logoSmallGreen =Image.createImage( "/Res/splash-sm-green.png" );
			logoSmallPurple =Image.createImage( "/Res/splash-sm-purple.png" );
			logoSmallRed =Image.createImage( "/Res/splash-sm-red.png" );
			// siteIcon and siteListIcon share the small logo images rather than loading their own.
			siteIcon = logoSmallOrange;
			imgIcon = Image.createImage( "/Res/ImgIcon.PNG" );
			frameIcon = Image.createImage( "/Res/FrameIcon.PNG" );
			siteListIcon = logoSmallBlue;
			logo = Image.createImage( "/Res/splash.png" );
			brokenImgIcon = Image.createImage( "/Res/BrokenImgIcon.PNG" );
			toFittedButton = Image.createImage( "/Res/ToFittedButton.PNG" );
			toMaxSizeButton = Image.createImage( "/Res/ToMaxSizeButton.PNG" );
			radioSelectedButton = Image.createImage( "/Res/RadioSelected.PNG" );
			radioUnselectedButton = Image.createImage( "/Res/RadioUnselected.PNG" );
			checkboxSelectedButton = Image.createImage( "/Res/CheckboxSelected.PNG" );
			checkboxUnselectedButton = Image.createImage( "/Res/CheckboxUnselected.PNG" );
			lockIcon = Image.createImage( "/Res/Lock.PNG" );
			folder=Image.createImage( "/Res/Folder.PNG" ); // folder icon
		}
		catch ( Error e )
		{
			AppInfo.collectGarbage();
		}
		catch ( Exception e )
		{
		}
		SettingsStore.load();
		// Needs splash to be non-null, so startApp must have run first.
		splash.setTitle(Localizer.localize( "L121" ));
    //Cookie Store
		CookieStore.getInstance();
		// The log labels this branch as the demo version, which also creates the default folders.
		if ( AppSettings.hasStarted() )
		{
			Logger.log("*** Running Demo version ***");
			SettingsStore.createDefaultFolders();
			
		}
		else
		{
		  Logger.log("*** Running Full version ***");
		}
		
	}
	
	public static Navigatable getCurrScreen()
	{
		return currentScreen;
	}

	/**
	 * First run means lastSync is 0. The home screen is then pushed hidden, settings and license
	 * forms are pushed hidden above it, and the language form is shown on top, so going back walks
	 * language, license, settings, home. An expired state shows the license key form instead.
	 */
	public static void startMinuet()
	{
		boolean firstRun = ( AppSettings.lastSync == 0 );
		showHomeScreen( firstRun == false );
		
		// show settings screen if this is the first run
		Form form;
		if ( AppSettings.isExpired() )
		{
			form = new LicenseKeyForm( "Demo Expired", AppInfo.getAboutText(), true );
			showNewScreen( (Navigatable) form );
		}
		else
		{
			if ( AppSettings.hasStarted() )
				FolderWatcher.ensureStarted();
			if ( AppSettings.lastSync == 0 )
			{
				pushScreen( new SettingsForm( true ), firstRun == false );
				pushScreen( new LicenseScreen(), firstRun == false );
				form = new LanguageForm( true );
				showNewScreen( (Navigatable) form );
			}
		}
		
		// The threads start last, after every screen is in place.
		startTickThread();
		getEventQueue();
	} 

	/**
	 * Any thread other than the two stored ones returns at once.
	 */
	public void run()
	{
		if ( Thread.currentThread() == tickThread )
			runTick();
		else if ( Thread.currentThread() == callbackThread )
			runCallback();
	}
	
	/**
	 * Holds the stack lock during update, so screen changes wait until it ends. After an Error or
	 * Exception the loop ends and tickThread is cleared unless exiting, which lets startTickThread
	 * make a new one.
	 */
	public void runTick()
	{
		try
		{
			// The identity check makes a thread that has been replaced stop at its next pass.
			while ( exiting == false && Thread.currentThread() == tickThread )
			{
				try
				{
					Thread.sleep( 500 );
				}
				catch ( InterruptedException e )
				{
				}
				
				synchronized ( screenStack )
				{
					if ( currentScreen != null )
						currentScreen.update();
				}
			}
		}
		catch ( Error e )
		{
			AppInfo.collectGarbage();
		}
		catch ( Exception e )
		{
		}
		if ( exiting == false )
			tickThread = null;
	}

	/**
	 * Commands reach the screen only if it is still current, so commands from a screen already
	 * left are dropped. Key slot 0 is press and 1 is release; pointer slot 0 is press, 1 drag and
	 * 2 release. A View event is a queued redraw.
	 */
	public void runCallback() {
	  try {
	    while (!exiting && Thread.currentThread() == callbackThread) {
	      try {
		    Object event=eventQueue.take();
	    	if(event instanceof CommandEvent)
	    	{
	    		CommandEvent commandEvent=(CommandEvent)event;
				if (isCurrentScreen(commandEvent.navigatable)) {
				  commandEvent.navigatable.handleCommand(commandEvent.command);
				}
	    	}else if(event instanceof Key)
	    	{
	    		Key key=(Key)event;
	    		if(key.slot==0)
	    		{
	    			KeyRepeater.postKey(key, key.client);
	    		}else if(key.slot==1)
	    		{
	    			KeyRepeater.cancelKey(key, key.client);
	    		}
	    	}else if(event instanceof Pointer)
	    	{
	    		Pointer pointer=(Pointer)event;
	    		if(pointer.slot==0)
	    		{
	    			PointerDispatcher.submit(pointer, pointer.client);
	    		}else if(pointer.slot==1)
	    		{
	    			PointerDispatcher.replace(pointer, pointer.client);
	    		}else if(pointer.slot==2)
	    		{
	    			PointerDispatcher.cancel(pointer, pointer.client);
	    		}
	    	}else if (event instanceof View)
	    	{
	    		View view = (View) event;
	    		//Redraw keeps after this line
	    		view.dirty = false;
	    		view.refresh();
	    	}

		  } catch (Error e) {
			AppInfo.collectGarbage();
		  } catch ( Exception e ) {
		  }
		  // Revives the tick thread after each event if it has died.
		  startTickThread();
		}
	  } catch (Error e) {
		AppInfo.collectGarbage();
	  } catch ( Exception e ) {
	  }
	  // Clearing both lets getEventQueue build a fresh queue and thread on the next request.
	  if (!exiting) {
	    callbackThread=null;
	    eventQueue=null;
	  }
	}
	
	/**
	 * Removes and releases the bottom (oldest) screen only while more than one remains, so the stack never drops
	 * below one entry here.
	 */
	public static boolean freeBottomScreen()
	{
		synchronized ( screenStack )
		{
			if (screenStack.getCount()>1) {
				Navigatable navigatable=(Navigatable)screenStack.removeFirst();
				navigatable.refresh2();
				((Displayable)navigatable).setCommandListener(null);//Cut off ref path
				return true;
			}else{
				return false;
			}
		}
	}
	
	public static synchronized void exit()
	{
		Minuet minuet = Minuet.getInstance();
		minuet.destroyApp( true );
	}

	/**
	 * data must be a ConfirmScreen, or the cast throws.
	 */
	public void trigger(Object data) {
		ConfirmScreen confirmScreen=(ConfirmScreen)data;
		if (confirmScreen.chosenFirst) {
			exit();
		}
	}
	
	/**
	 * Copies the stack under the lock, so callers can iterate the array without holding it.
	 */
	public static Navigatable[] getTabsList()
	{
	  Navigatable[] list=null;
		synchronized (screenStack) {
			Object[] objs=screenStack.toArray();
			list=new Navigatable[objs.length];
			for (int i=0;i<objs.length;i++)
			list[i]=(Navigatable)objs[i];
		}
		return list;
	}

	/**
	 * Compares by reference and reads currentScreen without taking the lock.
	 */
	public static boolean isCurrentScreen(Navigatable navigatable)
	{
		if (navigatable==currentScreen)
			return true;
	
		return false;
	}
	
	public static synchronized void updateNumPagesLoading( int delta )
	{
		numPagesLoading += delta;
	}

	public static boolean inTabsList( Navigatable screen )
	{
		synchronized ( screenStack )
		{
			Object[] objs = screenStack.toArray();
			for ( int i = 0; i < objs.length; i++ )
			{
				Navigatable itr = (Navigatable) objs[ i ];
				if ( screen == itr )
					return true;
			}
			return false;
		}
	}

	/**
	 * homeScreen chooses the home screen: 3 browser, 2 loading homeUrl, 1 folder list screen, 0 site
	 * list view; any other value pushes nothing. Only cases 2 and 0 honor the flag, the others are
	 * always shown.
	 */
	private static void showHomeScreen( boolean pushScreen )
	{
		switch ( AppSettings.homeScreen )
		{
		case 3:
		  {
		    showNewScreen(new BrowserScreen(true));
		    break;
		  }
		case 2:
			BrowserPage browserPage = new BrowserPage( AppSettings.homeUrl, AppSettings.homeUrl );
			pushScreen( new PageLoadScreen( browserPage ), pushScreen );
			break;
		case 1:
		  showNewScreen(new FolderListScreen());
		  break;
		case 0:
		  pushScreen(new SiteListView(0), pushScreen);
		  break;
		}
	}
	
	/**
	 * Creates the queue and callback thread lazily. If creation throws an Error, one screen is
	 * freed and creation retried; once only one screen is left it gives up and may return null,
	 * which the callers' catch blocks absorb.
	 */
	private static synchronized EventQueue getEventQueue() {
		if (eventQueue==null && !exiting) {
			while (eventQueue==null || callbackThread==null) {
			    try {
			    	eventQueue=new EventQueue();
			    	callbackThread=new Thread(instance);
			    	// Maximum priority puts event handling ahead of the minimum-priority tick
			    	// thread.
			    	callbackThread.setPriority(Thread.MAX_PRIORITY);
			    	callbackThread.start();
			    } catch (Error e) {
					if (!freeBottomScreen()) {
					  break;
					}
				}
			}
		}
		return eventQueue;
	}
	
	/**
	 * EXIT commands run at once on the caller's thread; all other commands are queued once the
	 * display has handled the events before them, so a screen chosen from the menu is shown again
	 * before its handler changes its commands.
	 */
	public static void processCommandAction(Command command,
			Displayable displayable, Navigatable navigatable) {
		try {
			if( command.getCommandType() == Command.EXIT ) {
			    exit();
			    return;
			}
			Display.getDisplay(instance).callSerially(new CommandEvent(command,displayable,navigatable));
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}	
	}

	/**
	 * The slot value tells runCallback which action the queued Key stands for; the same pattern
	 * follows for release and the pointer methods.
	 */
	public static void processKeyPressed(Key key,KeyClient client) {
		try {
			key.client=client;
			key.slot=0;
			getEventQueue().add(key);
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}
	}

	public static void processKeyReleased(Key key,KeyClient client) {
		try {
			key.client=client;
			key.slot=1;
			getEventQueue().add(key);
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}
	}

	public static void processPointerPressed(Pointer pointer, PointerClient client) {
		try {
			pointer.client=client;
			pointer.slot=0;
			getEventQueue().add(pointer);
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}
	}

	public static void processPointerDragged(Pointer pointer, PointerClient client) {
		try {
			pointer.client=client;
			pointer.slot=1;
			getEventQueue().add(pointer);
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}
	}

	public static void processPointerReleased(Pointer pointer, PointerClient client) {
		try {
			pointer.client=client;
  		pointer.slot=2;
  		getEventQueue().add(pointer);
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}
	}

	/**
	 * The dirty flag merges requests: while a view is queued, further redraw requests for it are
	 * ignored, and hidden views are never queued.
	 */
	public static synchronized void processRedraw(View view) {
		try {
			if (!view.isShown()) {
			  //Not shown
			  return;
			}
			if (view.dirty) {
			  //View is under maintenance
			  return;
			}
			view.dirty=true;
			getEventQueue().add(view);
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch ( Exception e ) {
		}
	}
	
  /**
   * Synchronized so that startMinuet and the callback loop cannot start two tick threads at once.
   */
  private static synchronized void startTickThread() {
    if ( tickThread == null )
    {
      tickThread = new Thread( instance );
      tickThread.setPriority( Thread.MIN_PRIORITY );
      tickThread.start();
    }
  }
  
  /**
   * Captures a command with its screen so it can be checked against the current screen when
   * handled.
   */
  private final static class CommandEvent implements Runnable {
	final Command command;
	final Displayable displayable;
	final Navigatable navigatable;

	CommandEvent(Command command,Displayable displayable,Navigatable navigatable) {
	  this.command=command;
	  this.displayable=displayable;
	  this.navigatable=navigatable;
	}

	public void run() {
	  try {
		getEventQueue().add(this);
	  } catch (Exception e) {
	  }
	}
  }

  /**
   * Runs on the display's event thread after the events queued before it, such as a screen change.
   */
  private final static class ShownEvent implements Runnable {
	boolean handled;

	public synchronized void run() {
	  eventThread=Thread.currentThread();
	  handled=true;
	  notifyAll();
	}

	synchronized void waitFor(Display display) {
	  display.callSerially(this);
	  try {
		while (!handled)
		  wait();
	  } catch (InterruptedException e) {
		// Only the host interrupts: it is ending the MIDlet and its display.
	  }
	}
  }
}
