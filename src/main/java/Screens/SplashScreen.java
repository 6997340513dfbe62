/*
 * Shows a splash image centred on a white canvas while a background thread does the slow work. The
 * constructor starts that thread itself. If Minuet is not exiting, the thread loads the data and
 * starts the app. Otherwise it saves settings, cookies and autofill data, then destroys the
 * MIDlet.
 */
package Screens;

import Main.Minuet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppInfo;
import unnamed.AutofillCache;
import unnamed.CookieStore;
import unnamed.Localizer;
import unnamed.SettingsStore;

public final class SplashScreen extends Canvas implements Runnable
{
    private Image splashImage;
    
    public SplashScreen() throws IOException {
        this.splashImage = Image.createImage("/Res/splash.png");
        // Set before the thread starts: loadData reaches Minuet.splash at once.
        Minuet.splash = this;
        (new Thread(this)).start();
    }
    
    public final void paint(final Graphics g) {
        try {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            // The image's centre lands at half the canvas width and height.
            g.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        catch (Error e) {
            AppInfo.collectGarbage();
        }
        catch (Exception ex) {}
    }
    
    public final void run() {
        // The flag is read once, when the thread runs, so the same class serves both startup and
        // shutdown.
        if (!Minuet.exiting) {
            loadAndStart();
            return;
        }
        saveAndExit();
    }
    
    private static void loadAndStart() {
        try {
            Minuet.loadData();
            Minuet.startMinuet();
        }
        catch (Error e) {
            AppInfo.collectGarbage();
        }
        catch (Exception ex) {}
    }
    
    // Saves the application state while exiting, then destroys the MIDlet.
    private void saveAndExit() {
        try {
            // Each title change reports progress before the next save step begins.
            this.setTitle(Localizer.localize("L4"));
            SettingsStore.saveSettings();
            this.setTitle(Localizer.localize("L3"));
            CookieStore.save();
            AutofillCache.saveToStore();
            this.setTitle(Localizer.localize("L2") + "!");
            // The pause keeps the final title visible for a second before the app closes.
            Thread.sleep(1000L);
        }
        catch (Error e) {
            AppInfo.collectGarbage();
        }
        catch (Exception ex) {}
        finally {
            Minuet.getInstance().notifyDestroyed();
        }
    }
}
