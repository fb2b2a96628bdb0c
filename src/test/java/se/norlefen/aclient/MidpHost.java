package se.norlefen.aclient;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator 2.0.4's default device in-process, without a window (run with -Djava.awt.headless=true).
 * <pre>
 * MIDlet m = MidpHost.start(MyMidlet.class, "ACC-HEIGHT", "0");  // app properties as name/value pairs
 * ScreenCanvas c = (ScreenCanvas) MidpHost.waitFor(ScreenCanvas.class, 5000);
 * MidpHost.key(MidpHost.DOWN);        // key press + release on the device's event thread, waits until handled
 * MidpHost.pointer(0, x, y);           // 0 press, 1 drag, 2 release
 * Image img = MidpHost.paint();        // the current Displayable painted offscreen
 * MidpHost.platformRequests            // URLs given to MIDlet.platformRequest
 * MidpHost.destroy();                  // destroyApp(true), stops the display's event thread
 * MidpHost.display()                   // the MIDlet's Display, also after notifyDestroyed
 * </pre>
 * Each start gets fresh in-memory record stores and properties (and ScreenCanvas's static fonts back);
 * one MIDlet runs at a time.
 */
public final class MidpHost {
	/** Key codes of the default device (game actions UP, DOWN, LEFT, RIGHT, FIRE; soft keys). */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/**
	 * URLs passed to platformRequest, cleared on every start.
	 */
	public static final Vector platformRequests = new Vector();
	/**
	 * Overrides the emulator's app properties; read first by getAppProperty.
	 */
	static final Hashtable props = new Hashtable();
	static Common emulator;
	public static MIDlet midlet;
	static MIDletAccess midletAccess;
	/** The running MIDlet's display access, kept after notifyDestroyed drops it from the MIDlet */
	static DisplayAccess displayAccess;

	private MidpHost() {
	}

	/**
	 * The emulator is built once per JVM; later starts reuse it and only reset stores, properties
	 * and fonts.
	 */
	static synchronized void init() {
		if (emulator != null)
			return;
		emulator = new Common(new org.microemu.EmulatorContext() {
			// A display component with no UI, so nothing opens a window.
			NoUiDisplayComponent component = new NoUiDisplayComponent();
			J2SEInputMethod input = new J2SEInputMethod();
			J2SEDeviceDisplay display = new J2SEDeviceDisplay(this);
			J2SEFontManager fonts = new J2SEFontManager();
			public org.microemu.DisplayComponent getDisplayComponent() { return component; }
			public org.microemu.device.InputMethod getDeviceInputMethod() { return input; }
			public org.microemu.device.DeviceDisplay getDeviceDisplay() { return display; }
			public org.microemu.device.FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) { return MidpHost.class.getResourceAsStream(name); }
			// Records the URL instead of opening it.
			public boolean platformRequest(String url) { platformRequests.addElement(url); return false; }
		}) {
			public String getAppProperty(String key) {
				String v = (String) props.get(key);
				// Falls back to the emulator's own properties for names not set by start.
				return v != null ? v : super.getAppProperty(key);
			}
		};
		java.util.List args = new java.util.ArrayList();
		// Record stores live in memory; start also swaps in a fresh manager so no data crosses
		// tests.
		args.add("--rms");
		args.add("memory");
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}

	/** Creates and starts a MIDlet with the given app properties (name, value, name, value, ...). */
	public static MIDlet start(Class cls, String... properties) throws Exception {
		init();
		if (midlet != null)
			destroy();
		props.clear();
		// A trailing name without a value is ignored.
		for (int i = 0; i + 1 < properties.length; i += 2)
			props.put(properties[i], properties[i + 1]);
		platformRequests.removeAllElements();
		// Otherwise access() could return the previous MIDlet's display.
		displayAccess = null;
		emulator.setRecordStoreManager(new MemoryRecordStoreManager());
		// ScreenCanvas.clearState() (in destroyApp) nulls these shared statics; one JVM runs all tests
		ScreenCanvas.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		ScreenCanvas.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		ScreenCanvas.italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
		MIDletContext context = new MIDletContext();
		// The MIDlet is created and started while this context is the thread's. The finally clears
		// it even if the constructor or startApp throws.
		MIDletBridge.setThreadMIDletContext(context);
		try {
			midlet = (MIDlet) cls.newInstance();
			MIDletBridge.setCurrentMIDlet(midlet);
			midletAccess = context.getMIDletAccess();
			midletAccess.startApp();
			// Caches the display access while the MIDlet still has one.
			access();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		return midlet;
	}

	public static DisplayAccess access() {
		// Keeps the last non-null access, so calls after notifyDestroyed still reach the display.
		DisplayAccess a = midletAccess.getDisplayAccess();
		if (a != null)
			displayAccess = a;
		return displayAccess;
	}

	/** The MIDlet's Display (also after it called notifyDestroyed) */
	public static Display display() {
		return access().getDisplay();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the current Displayable is an instance of cls (fails after ms). */
	public static Displayable waitFor(Class cls, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cls.isInstance(current())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + cls.getName() + " on screen, but " + current());
			Thread.sleep(10);
		}
		return current();
	}

	/** Waits until the device's event thread has handled everything queued before. */
	public static void sync() throws InterruptedException {
		final Object done = new Object();
		// The flag is set and tested under the lock, so a notify that comes before the wait is not
		// lost.
		final boolean[] flag = new boolean[1];
		display().callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					flag[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			// Gives up after 5 s without failing; callers then go on unsynchronised.
			while (!flag[0] && System.currentTimeMillis() < end)
				done.wait(100);
		}
	}

	public static void key(int keyCode) throws InterruptedException {
		// Press and release, then sync, so the key is fully handled before the caller checks
		// focus.
		access().keyPressed(keyCode);
		access().keyReleased(keyCode);
		sync();
	}

	public static void keyRepeat(int keyCode) throws InterruptedException {
		access().keyRepeated(keyCode);
		sync();
	}

	/** action 0 press, 1 drag, 2 release */
	public static void pointer(int action, int x, int y) throws InterruptedException {
		if (action == 0)
			access().pointerPressed(x, y);
		else if (action == 1)
			access().pointerDragged(x, y);
		else
			access().pointerReleased(x, y);
		sync();
	}

	/** Paints the current Displayable into a new screen-sized image. */
	public static Image paint() throws InterruptedException {
		sync();
		Displayable d = current();
		// Needs a current Displayable; the image takes its size, not the device's.
		Image img = Image.createImage(d.getWidth(), d.getHeight());
		access().paint(img.getGraphics());
		return img;
	}

	public static int rgb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		// Drops alpha so results compare as 0xRRGGBB.
		return p[0] & 0xFFFFFF;
	}

	public static void destroy() {
		if (midlet == null)
			return;
		try {
			// Errors from destroyApp are ignored so the display is still cleaned.
			midletAccess.destroyApp(true);
		} catch (Exception e) {
			// destroyed anyway
		}
		if (midletAccess.getDisplayAccess() != null)
			midletAccess.getDisplayAccess().clean();
		// Cleared so the next start does not destroy again.
		midlet = null;
	}
}
