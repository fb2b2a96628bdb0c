/*
 * Lazily created singleton that reads text resources and turns sprite-sheet descriptions into
 * named ImageRegion entries. loadSheet loads the image and parses its data file, and each
 * completed record is stored in a Hashtable keyed by name. getSprite only works after a sheet has
 * registered at least one sprite, since the table is created on the first registration.
 */
package se.norlefen.aclient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
    private static ResourceLoader instance = null;

    private Hashtable sprites = null;

    private ResourceLoader() { }

    /**
     * Creation is lazy and unsynchronized, so the first call should come from one thread.
     */
    public static ResourceLoader getInstance()
    {
        if (instance == null)
            instance = new ResourceLoader();
        return instance;
    }

    private void register(String key, ImageRegion value)
    {
        if (sprites == null)
            sprites = new Hashtable();
        // A repeated name replaces the region stored earlier.
        sprites.put(key, value);
    }

    private void registerFrame(String name, Image image, int x, int y, int width, int height)
    {
        register(name, new ImageRegion(image, x, y, width, height));
    }

    public final ImageRegion getSprite(String name)
    {
        return (ImageRegion) sprites.get(name);
    }

    /**
     * Each field ends at '}' and five fields make a sprite: name, x, y, width, height. For example
     * "hero}0}0}16}16}" registers hero at (0,0), 16 by 16. A field is every character since the
     * previous '}', so no separators or whitespace are allowed.
     */
    private void parseSheet(Image image, String resource)
    {
        StringBuffer buf = readResource(resource);
        String s = buf.toString();
        int parseState = 0;
        int start = 0;

        String spriteName = null;
        int spriteX = 0, spriteY = 0, spriteW = 0, spriteH = 0;

        for (int i = 0; i < s.length(); i++) {
            switch (buf.charAt(i)) {
            case '}':
                String value = s.substring(start, i);
                switch (parseState) {
                case 0:
                    spriteName = value;
                    parseState++;
                    break;
                case 1:
                    spriteX = Integer.parseInt(value);
                    parseState++;
                    break;
                case 2:
                    spriteY = Integer.parseInt(value);
                    parseState++;
                    break;
                case 3:
                    spriteW = Integer.parseInt(value);
                    parseState++;
                    break;
                // The fifth field completes a sprite, which is registered before the state goes
                // back to the name field.
                default:
                    spriteH = Integer.parseInt(value);
                    registerFrame(spriteName, image, spriteX, spriteY, spriteW, spriteH);
                    parseState = 0;
                    break;
                }
                start = i + 1;
                break;
            default:
                break;
            }
        }
    }

    public final void loadSheet(String imageRes, String dataRes)
    {
        parseSheet(MainMidlet.loadImage(imageRes), dataRes);
    }

    /**
     * Each byte becomes one char, so only single-byte text is read correctly. An IOException stops
     * reading and returns what was read so far, and the resource must exist.
     */
    public final StringBuffer readResource(String resource)
    {
        InputStream stream = getClass().getResourceAsStream(resource);
        StringBuffer buf = new StringBuffer();
        try {
            int ch;
            while ((ch = stream.read()) != -1) {
                buf.append((char) ch);
            }
        } catch (IOException ignored) {
        } finally {
            try { stream.close(); } catch (Exception ignored) {}
        }
        return buf;
    }
}
