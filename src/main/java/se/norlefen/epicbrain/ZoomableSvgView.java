/*
 * Renders one SVG picture at a time into an int ARGB buffer for MemoryGame, and can zoom it.
 * setSize must run before loadSvg or zoom, since it creates the viewer, its engine and the buffer,
 * and links the owning game to the engine through a runner handle. loadSvg parses the bytes into a
 * fresh document and renders it, zoom rescales the viewer frame about its centre, and paint copies
 * the buffer to the screen.
 */
package se.norlefen.epicbrain;

import com.dalnevex.svg.SvgViewer;
import com.dalnevex.svg.ValueFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Renders the SVG pictures of the memory game, with zoom.
 *
 */
public final class ZoomableSvgView extends se.norlefen.aclient.items.Item {

    public SvgViewer svgViewer = null;

    private com.dalnevex.tiny2d.ShapeRenderer tinyCanvas = null;

    private com.dalnevex.app.RunnerHandle appContext = null;

    private MemoryGame owner = null;

    private int zoomLevel = 0;

    static {
        // Runs once when the class loads, before any view is built.
        com.dalnevex.tiny2d.ShapeRenderer.initSecureState(RendererSetup.engineData);
    }

    /** Create.
     * @param owner Owner.
     */
    public ZoomableSvgView(MemoryGame owner) {
        this.owner = owner;
    }

    public final void setSize(int w, int h) {

        // An unchanged size keeps the existing viewer, document and zoom frame.
        if ((this.width == w) && (this.height == h)) {
            return;
        }

        this.width = w;
        this.height = h;

        com.dalnevex.tiny2d.IntImage pixmap;

        pixmap = new com.dalnevex.tiny2d.IntImage();
        pixmap.width = w;
        pixmap.height = h;
        pixmap.pixels = new int[w * h];

        svgViewer = new SvgViewer(pixmap);
        tinyCanvas = svgViewer.getEngine();
        // Clear colour 0 has zero alpha, so with alpha processing in paint the background stays
        // transparent.
        tinyCanvas.getState().clearColor = 0;
        tinyCanvas.getState().smooth = true;

        appContext = new com.dalnevex.app.RunnerHandle(tinyCanvas);

        appContext.setGame(owner);
        tinyCanvas.setRunner(appContext);

    }

    /** Load an SVG.
     * @param data SVG data.
     */
    public final void loadSvg(byte[] data) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            com.dalnevex.svg.Document doc = svgViewer.createView();
            com.dalnevex.tiny2d.IntImage image = svgViewer.getEngine().getConfig();
            ValueFactory values = new ValueFactory(image.width, image.height);
            com.dalnevex.svg.SvgParser parser = new com.dalnevex.svg.SvgParser(values);
            parser.parse(doc, dis);
            // Element ids are registered afresh from the new root after the element table is
            // cleared.
            doc.elements.clear();
            doc.registerIds(doc.root);
            // A parse failure throws before setView, so the previous picture stays and the error
            // is only printed.
            svgViewer.setView(doc);
            svgViewer.layout();
            svgViewer.invalidate();
            tinyCanvas.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    /** Get level.
     * @return level.
     */
    public final int getZoomLevel() {
        return zoomLevel;
    }

    /** Zooms in when direction is true, out otherwise.
     * @return false when the zoom limit is reached.
     */
    public final boolean zoom(boolean direction) {

        // true zooms in by lowering the level. The level is clamped to -5..5, and at a limit the
        // frame is left unchanged and false is returned.
        if (direction) {
            --zoomLevel;
            if (zoomLevel < -5) {
                zoomLevel = -5;
                return false;
            }
        } else {
            ++zoomLevel;
            if (zoomLevel > 5) {
                zoomLevel = 5;
                return false;
            }
        }

        com.dalnevex.svg.Rect newFrame = new com.dalnevex.svg.Rect();
        com.dalnevex.svg.Rect oldFrame = svgViewer.frame;

        // Scales about the frame centre; for example, a 100-wide frame at x 0 becomes 80 wide at x
        // 10 when zooming in, or 125 wide at x -12 when zooming out.
        int cx = oldFrame.x + (oldFrame.width / 2);
        int cy = oldFrame.y + (oldFrame.height / 2);

        if (direction) {
            newFrame.width = oldFrame.width * 8 / 10;
            newFrame.height = oldFrame.height * 8 / 10;
        } else {
            newFrame.width = oldFrame.width * 10 / 8;
            newFrame.height = oldFrame.height * 10 / 8;
        }

        newFrame.x = cx - (newFrame.width / 2);
        newFrame.y = cy - (newFrame.height / 2);

        // Writes into the viewer's own frame object, then lays out and renders again.
        oldFrame.x = newFrame.x;
        oldFrame.y = newFrame.y;
        oldFrame.width = newFrame.width;
        oldFrame.height = newFrame.height;

        svgViewer.layout();
        svgViewer.invalidate();
        tinyCanvas.flush();

        return true;

    }

    public final void paint(Graphics g) {

        com.dalnevex.tiny2d.IntImage image = svgViewer.getEngine().getConfig();
        // Scan length equals the image width, and alpha is processed; the buffer is drawn at the
        // item's position.
        g.drawRGB(image.pixels, 0, image.width, posX, posY, image.width, image.height, true);

    }

}
