/*
 * Abstract MIDlet base that shows a splash canvas, then, on a background thread, reads layout
 * properties, has the subclass build its view and model, resolves a client id and starts the
 * model. initApp resets the fields and sets the singleton; the static helpers rely on that. The
 * subclass must call setView and setModel during onPrepare or onFinished(true), and those setters
 * link the two to each other whichever comes second. The client id comes from the CID property,
 * else the LOCALCID record store, else an HTTP fetch from CCID-URL that is then saved.
 */
package se.norlefen.aclient;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class MainMidlet extends MIDlet implements Runnable
{
    /**
     * Set only by initApp; openUrl and fetchCid read it, so they need initApp to have run.
     */
    private static MainMidlet instance = null;

    public Display display;
    public RequestDispatcher model;
    public ScreenCanvas view;

    /**
     * Set only after a complete startup, so run's startup sequence is not repeated once it has
     * succeeded.
     */
    private boolean started;
    private int splashDelay;
    public StatusCanvas canvas;
    private String cid;

    public static MainMidlet getInstance()
    {
        return instance;
    }

    protected final void startWithSplash(Display display, StatusCanvas splash, int duration)
    {
        this.display = display;
        canvas = splash;
        splashDelay = duration;
        display.setCurrent(splash);
        // The new thread executes run, so the splash stays on screen during the sleep and the
        // setup that follows.
        new Thread(this).start();
    }

    protected abstract void onPrepare();
    protected abstract void onFinished(boolean isStarting);

    protected void pauseApp() { }

    /**
     * Teardown errors are swallowed so quit and openUrl still go on to notifyDestroyed.
     */
    protected void destroyApp(boolean forced)
    {
        try {
            if (view != null) {
                view.clearState();
                view = null;
            }
            if (model != null) {
                model.stop();
                model = null;
            }
            display = null;
        } catch (Exception ignored) { }
    }

    public void run()
    {
        if (!started) {
            try {
                Thread.sleep(splashDelay);
            } catch (Exception ignored) { }

            int accheight = 0, accpadd = 0;
            // The soft key properties are parsed but their values are not used
            try {
                String pv = getAppProperty("LeftSoftButton");
                if (pv != null) Integer.parseInt(pv);
            } catch (Exception ignored) { }
            try {
                String pv = getAppProperty("RightSoftButton");
                if (pv != null) Integer.parseInt(pv);
            } catch (Exception ignored) { }
            try {
                String pv = getAppProperty("BackButton");
                if (pv != null) Integer.parseInt(pv);
            } catch (Exception ignored) { }
            try {
                String pv = getAppProperty("ACC-HEIGHT");
                if (pv != null) accheight = Integer.parseInt(pv);
            } catch (Exception ignored) { }
            try {
                String pv = getAppProperty("ACC-PADD");
                if (pv != null) accpadd = Integer.parseInt(pv);
            } catch (Exception ignored) { }

            // The subclass hooks must leave both view and model set; otherwise run logs and
            // returns with started still false.
            onPrepare();
            onFinished(true);

            if (view == null || model == null) {
                System.out.println("run: view or model is null");
                return;
            }

            // The ACC-HEIGHT and ACC-PADD values default to 0 when absent or not numeric.
            view.setHeight(accheight, accpadd);
            view.reload();

            // A fetch is attempted only when no id is known and CCID-URL is present; any failure
            // switches to the view and quits the app.
            if (needsCidFetch()) {
                try {
                    fetchCid();
                } catch (Exception e) {
                    showCanvas(false);
                    quit();
                    return;
                }
            }

            onFinished(false);

            model.pulse();
            started = true;
        }
    }

    /**
     * Linking happens here only if a view already exists; otherwise setView does it later.
     */
    public final void setModel(RequestDispatcher m)
    {
        model = m;
        if (view != null) {
            model.canvas = view;
            view.dispatcher = model;
        }
    }

    public final void setView(ScreenCanvas v)
    {
        view = v;
        if (model != null) {
            model.canvas = view;
            view.dispatcher = model;
        }
    }

    /**
     * After dismissSplash has cleared canvas, passing true sets a null current screen.
     */
    public final void showCanvas(boolean show)
    {
        if (show)
            display.setCurrent(canvas);
        else
            display.setCurrent(view);
    }

    /**
     * Stops the splash animation and drops the reference; a second call does nothing.
     */
    public void dismissSplash()
    {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(view);
            canvas.stop();
            canvas = null;
            System.gc();
        }
    }

    /**
     * The id lives in record 1; the store is created if missing, and any error leaves cid null.
     */
    private void loadCid()
    {
        try {
            RecordStore rs = RecordStore.openRecordStore("LOCALCID", true);
            if (rs.getNumRecords() > 0) {
                cid = new String(rs.getRecord(1));
            }
            rs.closeRecordStore();
        } catch (Exception ignored) { }
    }

    private void saveCid()
    {
        try {
            byte[] data = cid.getBytes();
            RecordStore rs = RecordStore.openRecordStore("LOCALCID", true);
            // An empty store gets its first record added, which RMS numbers 1; later saves
            // overwrite that record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ignored) { }
    }

    /**
     * The result is cached in cid, so the property and store are consulted only while it is still
     * null.
     */
    public final String getCid()
    {
        if (cid == null) {
            cid = getAppProperty("CID");
            if (cid == null) {
                loadCid();
            }
        }
        return cid;
    }

    public final void setCid(String cid)
    {
        this.cid = cid;
        saveCid();
    }

    public final String getVersion()
    {
        return getAppProperty("MIDlet-Version");
    }

    public static Image loadImage(String filename)
    {
        Image img = null;
        try {
            img = Image.createImage(filename);
        } catch (IOException e) {
            System.err.println(e);
        }
        return img;
    }

    /**
     * Hands the URL to the platform and then shuts the application down; failures are ignored.
     */
    public static void openUrl(String url)
    {
        MainMidlet app = getInstance();
        try {
            app.platformRequest(url);
            app.destroyApp(true);
            app.notifyDestroyed();
        } catch (Exception ignored) { }
    }

    public final void quit()
    {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    private boolean needsCidFetch()
    {
        if (getCid() != null)
            return false;
        return getAppProperty("CCID-URL") != null;
    }

    /**
     * A 200 response body must begin with a readUTF string (a two-byte length, then modified
     * UTF-8). Any other status closes the connection and throws, which run handles by quitting.
     */
    private static void fetchCid() throws Exception
    {
        MainMidlet app = getInstance();
        String cidUrl = app.getAppProperty("CCID-URL");
        InputConnection ic = (InputConnection) Connector.open(cidUrl, Connector.READ, true);
        HttpConnection conn = (HttpConnection) ic;
        int rc = conn.getResponseCode();
        if (rc == HttpConnection.HTTP_OK) {
            DataInputStream in = conn.openDataInputStream();
            String cid = in.readUTF();
            in.close();
            conn.close();
            app.setCid(cid);
        } else {
            conn.close();
            throw new IOException("HTTP error");
        }
    }

    /**
     * Must run before startWithSplash, because it sets the instance returned by getInstance.
     */
    public void initApp()
    {
        display = null;
        model = null;
        view = null;
        started = false;
        splashDelay = 0;
        canvas = null;
        cid = null;
        instance = this;
    }
}
