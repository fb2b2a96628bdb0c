package se.norlefen.epicbrain;

import com.dalnevex.svg.ad;
import com.dalnevex.svg.v;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Renders the SVG pictures of the memory game, with zoom.
 *
 */
public final class ZoomableSvgView extends se.norlefen.aclient.items.Item {

    public v svgDocument = null;

    private com.dalnevex.tiny2d.a tinyCanvas = null;

    private com.dalnevex.app.a appContext = null;

    private MemoryGame owner = null;

    private int zoomLevel = 0;

    static {
        com.dalnevex.tiny2d.a.a(RendererSetup.engineData);
    }

    /** Create.
     * @param owner Owner.
     */
    public ZoomableSvgView(MemoryGame owner) {
        this.owner = owner;
    }

    public final void setSize(int w, int h) {

        if ((this.width == w) && (this.height == h)) {
            return;
        }

        this.width = w;
        this.height = h;

        com.dalnevex.tiny2d.l pixmap;

        pixmap = new com.dalnevex.tiny2d.l();
        // The pixmap matches the item size, and paint() blits it as ARGB with alpha.
        pixmap.a = w;
        pixmap.b = h;
        pixmap.c = new int[w * h];

        svgDocument = new v(pixmap);
        tinyCanvas = svgDocument.b();
        tinyCanvas.a().a = 0;
        tinyCanvas.a().b = true;

        appContext = new com.dalnevex.app.a(tinyCanvas);

        appContext.a(owner);
        tinyCanvas.a(appContext);

    }

    /** Load an SVG.
     * @param data SVG data.
     */
    public final void loadSvg(byte[] data) {
        DataInputStream dis = null;
        // Parse errors are only printed, so the previous picture stays in the buffer.
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            com.dalnevex.svg.d doc = svgDocument.a();
            com.dalnevex.tiny2d.l image = svgDocument.b().b();
            ad values = new ad(image.a, image.b);
            com.dalnevex.svg.p parser = new com.dalnevex.svg.p(values);
            parser.a(doc, dis);
            doc.f.a();
            doc.a(doc.c);
            svgDocument.a(doc);
            svgDocument.c();
            svgDocument.d();
            tinyCanvas.c();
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

        if (direction) {
            // Zoom in lowers the level, and the level stays within -5..5.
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

        com.dalnevex.svg.n newFrame = new com.dalnevex.svg.n();
        com.dalnevex.svg.n oldFrame = svgDocument.c;

        // Scales the view box about its centre, by 4/5 to zoom in or 5/4 to zoom out, e.g. width
        // 100 becomes 80.
        int cx = oldFrame.a + (oldFrame.c / 2);
        int cy = oldFrame.b + (oldFrame.d / 2);

        if (direction) {
            newFrame.c = oldFrame.c * 8 / 10;
            newFrame.d = oldFrame.d * 8 / 10;
        } else {
            newFrame.c = oldFrame.c * 10 / 8;
            newFrame.d = oldFrame.d * 10 / 8;
        }

        newFrame.a = cx - (newFrame.c / 2);
        newFrame.b = cy - (newFrame.d / 2);

        // Writes into the document's own view box so that the re-render below uses it.
        oldFrame.a = newFrame.a;
        oldFrame.b = newFrame.b;
        oldFrame.c = newFrame.c;
        oldFrame.d = newFrame.d;

        svgDocument.c();
        svgDocument.d();
        tinyCanvas.c();

        return true;

    }

    public final void paint(Graphics g) {

        com.dalnevex.tiny2d.l image = svgDocument.b().b();
        g.drawRGB(image.c, 0, image.a, posX, posY, image.a, image.b, true);

    }

}
