/*
 * Shows five pictures, stored as byte arrays in slots, one at a time, with a row of slot digits
 * beneath and an optional clock above, and lets keys, pointer drags or an automatic run step
 * between them. Pictures are either rendered from SVG by ZoomableSvgView into pixel arrays or
 * decoded into Images, as mode selects. A step loads the target picture into next, may slide
 * current and next sideways together, and then commitFrame makes next the current picture.
 * configure sets the options and the clock, and jumpTo loads the first picture. A background
 * thread started by the constructor drives the clock, the slide ticks and the automatic run, but
 * it idles until setPosition first places the item.
 */
package se.norlefen.epicbrain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.ResourceLoader;
import se.norlefen.aclient.ScreenCanvas;

/**
 * The memory game view.
 *
 */
public final class MemoryGame extends se.norlefen.aclient.items.Item implements se.norlefen.aclient.items.Wrappable, Runnable {

    private ZoomableSvgView renderer;
    /**
     * Five picture slots, indexed 0 to 4 to match the digit keys '1' to '5' drawn under the
     * picture.
     */
    private DataHolder[] slots;
    /**
     * The picture on screen; in mode 1 it owns its own pixel array, filled by copying from next.
     */
    public PixelSprite current;
    /**
     * The picture being brought in; its frame is the slot index, and in mode 1 refresh points its
     * pixels at the renderer's buffer.
     */
    public PixelSprite next;
    public Image currentImage;
    public Image nextImage;
    private Image memoryImage;
    private boolean wrapping = false;
    private int maxChildHeight = 0;
    /**
     * Index of the shown slot, 0 to 4, or -1 after jumpTo until the first picture is committed;
     * paint marks the digit at this index.
     */
    private int selectedSlot = 0;

    // 1: rendered SVG pixels, 2: decoded images
    private int mode = 1;

    /**
     * Clock start in milliseconds; 0 means the clock is stopped, which in run also halts slide
     * ticks.
     */
    private long startTime = 0;
    /**
     * Seconds shown: counts down from countdown when that is positive, otherwise counts up from 0.
     */
    private int timeValue = 0;
    /**
     * Whole seconds since startTime that have already been applied to timeValue, so run applies
     * only the difference.
     */
    private int elapsedSecs = 0;
    private int countdown = 0;
    /**
     * Pause in milliseconds between chained slides, and before the automatic run starts.
     */
    private int delayMs = 500;

    /**
     * Fixed-width text measured in paint to centre the clock, so the clock doesn't shift as its
     * digits change.
     */
    private String txtTimeTemplate;

    private String txtTime;

    private boolean animating = false;
    /**
     * Pixels moved per tick: positive moves both pictures right, bringing in the previous slot;
     * negative moves them left, bringing in the next slot.
     */
    private int slideStep = 0;
    /**
     * Further one-slot slides to chain after the running one; input is refused while this is
     * positive.
     */
    private int pendingSteps = 0;

    /**
     * Set by a zoom, so that refresh skips its next repaint request.
     */
    private boolean redrawPending = false;

    /**
     * Counts pointer events since a press; a release counts as a tap only below 3, and commitFrame
     * lowers a count of 4 to 2.
     */
    private int dragState = 0;
    private int dragStartX = 0;

    /**
     * Top-left of the centred picture area, set in setPosition; -1 until then.
     */
    private int originX = -1;
    private int originY = -1;

    private int cellSize = 0;
    private se.norlefen.aclient.BitmapFont fontPro;
    private se.norlefen.aclient.ImageRegion marker;
    /**
     * Static, so shared by all instances, and overwritten by each constructor.
     */
    public static int animStep = 20;
    public static int slideDistance = 200;

    /**
     * Thread phase: 0 until first placed, 1 or 2 to check for the automatic run, 4 to run the
     * clock and the slides.
     */
    private int state = 0;

    /**
     * Constructor.
     *
     * @param pictureWidth the width of a field in the game
     * @param fontPro the font to use
     */
    public MemoryGame(int pictureWidth, int pictureHeight, se.norlefen.aclient.BitmapFont fontPro) {

        this.fontPro = fontPro;
        cellSize = pictureWidth;
        renderer = new ZoomableSvgView(this);
        renderer.setSize(pictureWidth, pictureHeight);
        next = new PixelSprite(pictureWidth, pictureHeight);
        current = new PixelSprite(pictureWidth, pictureHeight);
        // Only current gets its own buffer; next takes the renderer's buffer in refresh.
        current.pixels = new int[pictureWidth * pictureHeight];
        marker = ResourceLoader.getInstance().getSprite("currentEnigma");
        slots = new DataHolder[5];
        for (int i = 0; i < 5; i++) {
            slots[i] = new DataHolder();
        }
        currentImage = null;
        nextImage = null;
        memoryImage = null;
        // A slide moves the picture two cells, for example width 60 gives 120 pixels at 12 per
        // tick.
        slideDistance = cellSize * 2;
        // Each slide therefore takes ten ticks of run's 50 ms loop: nine moves, then the commit.
        animStep = slideDistance / 10;

        (new Thread(this)).start();

    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /** Set slot data.
     * @param data the data.
     * @param slot the slot.
     */
    public final void setSlotData(byte[] data, int slot) {
        slots[slot].data = data;
    }

    /** Get selected.
     * @return selected.
     */
    public final int getSelected() {
        return selectedSlot;
    }

    /** Get time value.
     * @return time value.
     */
    public final int getTimeValue() {
        return timeValue;
    }

    /** Clears the start time, which stops the clock. */
    private void resetStartTime() {
        startTime = 0;
    }

    /** Get listener.
     * @return listener.
     */
    public final se.norlefen.aclient.ScreenRequest getListener() {
        return super.getListener();
    }

    /** Zoom out. */
    public final void zoomOut() {
        // Acts only at level 0, and zoomIn only away from 0, so together they toggle between
        // levels 0 and 1.
        if (renderer.getZoomLevel() == 0) {
            redrawPending = true;
            renderer.zoom(false);
        }
    }

    /** Zoom in. */
    public final void zoomIn() {
        if (renderer.getZoomLevel() != 0) {
            redrawPending = true;
            renderer.zoom(true);
        }
    }

    /**
     * Configure this MemoryGame.
     *
     * @param time seconds to count down, or 0 to count the time taken
     * @param showTime set to true to show the time in the game screen
     * @param slide set to true to use sliding pictures
     * @param change set to true to run through the pictures automatically first
     * @param all set to true to cover the pictures with the memory image after the automatic run
     * @param swap set to true to reverse the sliding direction
     * @param wait milliseconds between automatic state transitions.
     */
    public final void configure(int time, boolean showTime, boolean slide, boolean change, boolean all, boolean swap, int wait) {

        countdown = time;
        delayMs = wait;

        // Flag bits: 1 slide, 2 show the clock, 4 automatic run, 8 memory cover, 0x10 set when a
        // slide sequence first finishes, 32 reversed drag direction. Clearing 0x10 here keeps the
        // cover off until then.
        flags &= ~0x10;
        if (showTime) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
        if (slide) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
        if (change) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
        if (all) {
            flags |= 8;
        } else {
            flags &= ~8;
        }
        if (swap) {
            flags |= 32;
        } else {
            flags &= ~32;
        }

        startTime = 0L;
        elapsedSecs = 0;
        timeValue = time;

        // Uses countdown and timeValue as just set; for example, time 90 gives "Time left: 01:30".
        updateTimeText();

        if (time > 0) {
            txtTimeTemplate = "Time left: 00:00";
        } else {
            txtTimeTemplate = "Time taken: 00:00";
        }

    }

    /**
     * Reset the game and show the requested screen.
     *
     * @param screen the screen.
     */
    public final void jumpTo(int screen) {

        // Reset variables

        startTime = 0;
        elapsedSecs = 0;
        // -1 hides the marker and tells refresh to commit the first rendered picture and start the
        // clock.
        selectedSlot = -1;

        // Set next screen

        if ((flags & 4) != 0) {
            // The automatic run starts from the last slot and works back to the first.
            next.frame = 4;
        } else {
            next.frame = screen;
        }

        // Load next screen image

        loadImageData(getSlot(next.frame).data);

        // Position current screen

        current.setPosition(originX, originY);

        // Update the current screen

        switch (mode) {
            // In mode 1 the picture is committed later, by refresh, which sees selectedSlot -1.
            case 1:
                currentImage = null;
                nextImage = null;
                break;
            case 2:
                // Decoded images are ready at once, so the picture is committed and the clock
                // started here.
                commitFrame();
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                ScreenCanvas.getCurrent().refreshScreen();
                break;
        }

        // Once placed, each new set of pictures re-arms the automatic run.
        if (state != 0) {
            state = 2;
        }

    }

    /** Is redraw pending?
     * @return true or false.
     */
    public final boolean isRedrawPending() {
        return redrawPending;
    }

    /** Refresh. */
    public final void refresh() {

        // next now aliases the renderer's pixel buffer; commitFrame copies it, so current keeps
        // its picture while the next SVG is rendered.
        next.pixels = renderer.svgViewer.getEngine().getConfig().pixels;

        // Only the first picture after jumpTo is committed here; other steps commit from the key,
        // pointer or animation code.
        if (selectedSlot == -1) {
            commitFrame();
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }

        if (redrawPending) {
            redrawPending = false;
        } else {

            // Repaint if needed

            ScreenCanvas.getCurrent().refreshScreen();
        }

    }

    /**
     * Get data slot.
     * @param slot Slot to get.
     * @return data slot.
     */
    private DataHolder getSlot(int slot) {
        return slots[slot];
    }

    /** Commit frame. */
    private void commitFrame() {

        switch (mode) {
            case 1:
                // Pixels are copied rather than shared, because next's buffer is overwritten by
                // the next render.
                System.arraycopy(next.pixels, 0, current.pixels, 0, next.pixels.length);
                break;
            case 2:
                currentImage = nextImage;
                break;
        }

        selectedSlot = next.frame;
        current.frame = selectedSlot;

        // Snaps current back to the origin after a slide has left it offset by slideDistance.
        current.setPosition(originX, originY);

        if (dragState == 4) {
            dragState = 2;
        }

    }

    /**
     * Process a step in an animation.
     *
     * @param direction direction to advance; positive for right, negative for left.
     */
    private void stepAnimation(int direction) {

        // Stops when this tick would carry current a full slideDistance from the origin. For
        // example, with a distance of 120 and a step of 12 the pictures move nine times, and the
        // tenth tick commits.
        if (direction < 0) {
            if ((current.getX() + direction) <= (originX - slideDistance)) {
                animating = false;
            }
        } else {
            if ((current.getX() + direction) >= (originX + slideDistance)) {
                animating = false;
            }
        }

        if (animating) {
            current.setPosition(current.getX() + direction, current.getY());
            next.setPosition(next.getX() + direction, next.getY());
        } else {
            // next has reached the origin, so it becomes current.
            commitFrame();
            // Chains another one-slot slide in the same direction after a delayMs pause. At slot 0
            // or 4 the chain ends instead of wrapping.
            if (pendingSteps > 0) {
                ScreenCanvas.getCurrent().refreshScreen();
                try {
                    Thread.sleep(delayMs);
                } catch (Exception e) {
                }
                if (slideStep > 0) {
                    if (selectedSlot > 0) {
                        next.setPosition(originX - slideDistance, originY);
                        next.frame = selectedSlot - 1;
                        loadImageData(getSlot(next.frame).data);
                        animating = true;
                        pendingSteps--;
                    } else {
                        pendingSteps = 0;
                    }
                } else {
                    if (selectedSlot < 4) {
                        next.setPosition(originX + slideDistance, originY);
                        next.frame = selectedSlot + 1;
                        loadImageData(getSlot(next.frame).data);
                        animating = true;
                        pendingSteps--;
                    } else {
                        pendingSteps = 0;
                    }
                }
            } else {
                // After the last slide of a sequence, bit 0x10 is set once per configure, after
                // one more pause; together with bit 8 this switches paint to the memory image.
                // These sleeps block run's loop, but the clock catches up because it uses wall
                // time.
                if ((flags & 0x10) == 0) {
                    ScreenCanvas.getCurrent().refreshScreen();
                    try {
                        Thread.sleep(delayMs);
                    } catch (Exception e) {
                    }
                    flags |= 0x10;
                    ScreenCanvas.getCurrent().refreshScreen();
                }
            }
        }

    }

    public final boolean isWrapping() {
        return wrapping;
    }

    /**
     * Set wrapping state.
     * @param wrapping The wrapping flag.
     */
    public final void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
    }

    public final int getMaxChildHeight() {
        return maxChildHeight;
    }

    /** Update the time string. */
    private void updateTimeText() {

        if (countdown > 0) {
            txtTime = "Time left: ";
        } else {
            txtTime = "Time taken: ";
        }

        // For example, 125 gives 2 minutes and 5 seconds, shown as 02:05; minutes above 99 print
        // all their digits.
        int minutes = timeValue / 60;
        int seconds = timeValue - (minutes * 60);
        if (minutes < 10) {
            txtTime += "0" + minutes;
        } else {
            txtTime += minutes + "";
        }
        if (seconds < 10) {
            txtTime += ":0" + seconds;
        } else {
            txtTime += ":" + seconds;
        }
    }

    public final void setSize(int width, int height) {
        if ((this.width == width) && (this.height == height)) {
            return;
        }
        super.setSize(width, height);
        // The item's full height is reported as the tallest child height.
        maxChildHeight = height;
    }

    public final void setPosition(int x, int y) {
        // The first placement counts even at the item's initial position, e.g. 0, 0.
        if ((posX == x) && (posY == y) && (state != 0)) {
            return;
        }
        super.setPosition(x, y);
        // Centres the picture horizontally, and vertically within the height left after three text
        // lines for the clock and the digit row; for example, width 240 and picture width 60 give
        // originX = x + 90.
        originX = x + ((width - current.getWidth()) / 2);
        originY = y + ((height - current.getHeight() - 3 * fontPro.getLineHeight()) / 2);
        // Moves both sprites onto the new origin, whatever offset they had.
        current.setPosition(current.getX() + (originX - current.getX()), current.getY() + (originY - current.getY()));
        next.setPosition(next.getX() + (originX - next.getX()), next.getY() + (originY - next.getY()));
        // The first placement lets run start its automatic-run check.
        if (state == 0) {
            state = 1;
        }
    }

    public final void paint(Graphics g) {

        if ((flags & 2) != 0) {
            // x is taken from the template's width, and the text is drawn 10 px below the item's
            // top.
            int x = posX + (width - fontPro.getStringWidth(txtTimeTemplate)) / 2;
            int y = posY + 10;
            fontPro.drawString(g, txtTime, x, y, 1);
        }
        // Only when both the cover bit (8) and the finished bit (0x10) are set is the memory image
        // drawn in place of each visible picture, centred in its cell.
        if ((flags & 0x18) == 0x18) {
            if (memoryImage == null) {
                memoryImage = se.norlefen.aclient.MainMidlet.loadImage("/gfx-memory.png");
            }
            int xOffs = (current.getWidth() - memoryImage.getWidth()) / 2;
            int yOffs = (current.getHeight() - memoryImage.getHeight()) / 2;
            g.drawImage(memoryImage, current.getX() + xOffs, current.getY() + yOffs, Graphics.TOP | Graphics.LEFT);
            if (animating) {
                g.drawImage(memoryImage, next.getX() + xOffs, next.getY() + yOffs, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            switch (mode) {
                case 1:
                    {
                        current.paint(g);
                        if (animating) {
                            next.paint(g);
                        }
                        break;
                    }
                case 2:
                    {
                        // Nothing is drawn in mode 2 before the first image is committed.
                        if (currentImage != null) {
                            int xOffs = (current.getWidth() - currentImage.getWidth()) / 2;
                            int yOffs = (current.getHeight() - currentImage.getHeight()) / 2;
                            g.drawImage(currentImage, current.getX() + xOffs, current.getY() + yOffs, Graphics.TOP | Graphics.LEFT);
                            if (animating) {
                                if (nextImage != null) {
                                    g.drawImage(nextImage, next.getX() + xOffs, next.getY() + yOffs, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        break;
                    }
            }
        }

        // The digit row sits one line below the picture, with the digits at sixths of the width;
        // for example, width 240 centres them at 40, 80, 120, 160 and 200.
        int y = originY + current.getHeight() + fontPro.getLineHeight();
        int i = 1;
        // Builds each one-character digit string from its ASCII byte.
        byte[] buffer = new byte[1];
        for (byte b = '1'; b < '6'; b++) {
            buffer[0] = b;
            String digit = new String(buffer);
            int x = posX + ((width / 6) * i) - fontPro.getStringWidth(digit) / 2;
            if (!animating) {
                // The marker is centred on the selected digit and hidden during slides.
                if ((b - '1') == selectedSlot) {
                    marker.draw(g, x - (marker.width - fontPro.getStringWidth(digit)) / 2, y - (marker.height - fontPro.getLineHeight()) / 2);
                }
            }
            fontPro.drawString(g, digit, x, y, 1);
            i++;
        }

    }

    /** Unpack image data.
     * @param data the data.
     */
    private void loadImageData(byte[] data) {
        switch (mode) {
            case 1:
                // Renders into the renderer's pixel buffer, which next.pixels points at once
                // refresh has run.
                renderer.loadSvg(data);
                break;
            case 2:
                // Decodes into nextImage only; commitFrame moves it to currentImage.
                nextImage = Image.createImage(data, 0, data.length);
                ScreenCanvas.getCurrent().refreshScreen();
                break;
        }
    }

    /** Start a leftward animation. */
    private void startSlideLeft() {
        // A positive step moves both pictures right, bringing the previous slot in from the left;
        // slot 0 wraps to 4.
        slideStep = animStep;
        next.setPosition(originX - slideDistance, originY);
        if (selectedSlot > 0) {
            next.frame = selectedSlot - 1;
        } else {
            next.frame = 4;
        }
        loadImageData(getSlot(next.frame).data);
        animating = true;
    }

    /** Start a rightward animation. */
    private void startSlideRight() {
        // A negative step moves both pictures left, bringing the next slot in from the right; slot
        // 4 wraps to 0.
        slideStep = -animStep;
        next.setPosition(originX + slideDistance, originY);
        if (selectedSlot < 4) {
            next.frame = selectedSlot + 1;
        } else {
            next.frame = 0;
        }
        loadImageData(getSlot(next.frame).data);
        animating = true;
    }

    /** Can select?
     * @return can select.
     */
    public final boolean canSelect() {
        // Selection is blocked during a slide, while chained slides remain, and while the
        // automatic run is still pending (bit 4 is cleared when it starts).
        if (!animating && (pendingSteps <= 0) && ((flags & 4) == 0)) {
            return true;
        }
        return false;
    }

    public final boolean handleKey(int keyCode, int gameAction, se.norlefen.aclient.ScreenCanvas canvas) {

        boolean handled = false;
        int slot;
        // Keys are ignored, and false returned, under the same conditions as in canSelect.
        if (!animating && (pendingSteps <= 0) && ((flags & 4) == 0)) {

            switch (keyCode) {
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                    {
                        // Pressing the digit of the shown slot sends request 0 to the listener;
                        // any other digit jumps or slides to that slot.
                        slot = keyCode - '1';
                        if (slot == selectedSlot) {
                            if (getListener() != null) {
                                canvas.dispatchRequest(0, getListener());
                            }
                        } else {
                            if ((flags & 1) != 0) {
                                if (slot < selectedSlot) {
                                    startSlideLeft();
                                } else {
                                    startSlideRight();
                                }
                                // The first slide covers one slot; for example, going from slot 0
                                // to key '4' (slot 3) leaves 2 chained slides.
                                pendingSteps = Math.abs(slot - selectedSlot) - 1;
                            } else {
                                // Without sliding, the target is loaded at the origin and
                                // committed at once.
                                next.setPosition(originX, originY);
                                next.frame = slot;
                                loadImageData(getSlot(next.frame).data);
                                commitFrame();
                            }
                        }
                        handled = true;
                        break;
                    }
            }

            if (handled) {
                return true;
            }

            switch (gameAction) {
                // With sliding, left and right wrap between slots 0 and 4; without it they stop at
                // the ends, leaving the key to the base item.
                case Canvas.LEFT:
                    if ((flags & 1) != 0) {
                        if (!animating) {
                            startSlideLeft();
                        }
                        handled = true;
                    } else {
                        if (selectedSlot > 0) {
                            next.setPosition(originX, originY);
                            next.frame = selectedSlot - 1;
                            loadImageData(getSlot(next.frame).data);
                            commitFrame();
                            handled = true;
                        }
                    }
                    break;
                case Canvas.RIGHT:
                    if ((flags & 1) != 0) {
                        if (!animating) {
                            startSlideRight();
                        }
                        handled = true;
                    } else {
                        if (selectedSlot < 4) {
                            next.setPosition(originX, originY);
                            next.frame = selectedSlot + 1;
                            loadImageData(getSlot(next.frame).data);
                            commitFrame();
                            handled = true;
                        }
                    }
                    break;
                // Game action 8 (Canvas.FIRE) stops the clock but leaves handled false, so the
                // base item also sees the key.
                case 8:
                    if (!animating) {
                        resetStartTime();
                    }
                    break;
            }

            if (!handled) {
                handled = super.handleKey(keyCode, gameAction, canvas);
            }

            if (handled) {
                // Any key this item handles marks it as selected.
                setSelected(true);
            }

            return handled;

        }

        return false;

    }

    public final boolean handleKeyRepeat(int keyCode, int gameAction, se.norlefen.aclient.ScreenCanvas canvas) {

        boolean handled = false;
        // Repeats act only when sliding is on; they don't wrap at slots 0 and 4, yet still report
        // the key as handled.
        if ((flags & 1) == 0) {
            return false;
        }
        if (!animating && (pendingSteps <= 0) && ((flags & 4) == 0)) {

            switch (gameAction) {
                case Canvas.LEFT:
                    if (selectedSlot > 0) {
                        slideStep = animStep;
                        next.setPosition(originX - slideDistance, originY);
                        next.frame = selectedSlot - 1;
                        loadImageData(getSlot(next.frame).data);
                        animating = true;
                    }
                    handled = true;
                    break;
                case Canvas.RIGHT:
                    if (selectedSlot < 4) {
                        slideStep = -animStep;
                        next.setPosition(originX + slideDistance, originY);
                        next.frame = selectedSlot + 1;
                        loadImageData(getSlot(next.frame).data);
                        animating = true;
                    }
                    handled = true;
                    break;
            }

            if (!handled) {
                handled = super.handleKeyRepeat(keyCode, gameAction, canvas);
            }

            if (handled) {
                setSelected(true);
            }

            return handled;

        }

        return false;

    }

    // action: 0 pressed, 1 dragged, 2 released
    public final boolean handlePointer(int x, int y, int action, se.norlefen.aclient.ScreenCanvas canvas) {

        boolean handled = false;
        // While busy, drag events are counted and dragStartX follows the pointer, so the next drag
        // measures from the latest point.
        if (animating || (pendingSteps > 0) || ((flags & 4) != 0)) {
            if (action == 1) {
                dragState++;
                dragStartX = x;
                return false;
            }
            return false;
        }

        if (action == 2) {
            // A release is a tap when fewer than three events were counted and the pointer moved
            // under 10 px; for example, a press at 100 and a release at 105 dispatch request 0.
            if (dragState < 3) {
                if (Math.abs(dragStartX - x) < 10) {
                    if (getListener() != null) {
                        canvas.dispatchRequest(0, getListener());
                        return true;
                    }
                }
            }
            return false;
        }

        if (action == 0) {
            dragState = 0;
        }

        if (dragState == 0) {
            dragState = 1;
            dragStartX = x;
            handled = true;
        } else if (action == 1) {
            // A drag of more than 10 px starts one slide, and bit 32 swaps which way. Resetting
            // dragState to 0 and then incrementing it leaves it at 1.
            if (x < (dragStartX - 10)) {
                if ((flags & 32) == 0) {
                    startSlideLeft();
                } else {
                    startSlideRight();
                }
                dragState = 0;
            } else if (x > (dragStartX + 10)) {
                if ((flags & 32) == 0) {
                    startSlideRight();
                } else {
                    startSlideLeft();
                }
                dragState = 0;
            }
            handled = true;
            dragState++;
        }

        return handled;

    }

    /* --- Runnable --- */

    public final void run() {

        boolean redraw;
        // Loops forever with a 50 ms sleep; state 0 does nothing.
        while (true) {

            redraw = false;

            switch (state) {
                case 1:
                case 2:
                    // The automatic run starts only if slot 4 is shown when this is checked, and
                    // it runs once. It slides left through 3, 2, 1 and 0 (one slide plus 3
                    // chained) and clears bit 4 so that input is accepted again. Otherwise the
                    // thread moves straight to state 4.
                    if ((selectedSlot == 4) && ((flags & 4) != 0)) {
                        try {
                            Thread.sleep(delayMs);
                        } catch (Exception e) {
                        }
                        startSlideLeft();
                        pendingSteps = 3;
                        flags &= ~4;
                        state = 4;
                    } else {
                        state = 4;
                    }
                    break;
                case 4:
                    // The clock and the slides advance only while startTime is set.
                    if (startTime > 0) {
                        // For example, 3.4 s after the start gives 3; if the last tick saw 2, dt
                        // is 1.
                        int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
                        if (elapsedSecs != elapsed) {
                            int dt = elapsed - elapsedSecs;
                            if (countdown > 0) {
                                timeValue -= dt;
                            } else {
                                timeValue += dt;
                            }
                            elapsedSecs = elapsed;
                            // A countdown reaching 0 stops the clock and, after 500 ms, dispatches
                            // event 14 to the canvas; the break skips this tick's slide step.
                            if ((countdown > 0) && timeValue <= 0) {
                                startTime = 0;
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                ScreenCanvas.getCurrent().dispatch(14, null);
                                break;
                            } else if ((flags & 2) != 0) {
                                updateTimeText();
                                redraw = true;
                            }
                        }
                        if (animating) {
                            stepAnimation(slideStep);
                            redraw = true;
                        }
                    }
                    break;
            }

            if (redraw) {
                ScreenCanvas.getCurrent().refreshScreen();
            }

            try {
                Thread.sleep(50);
            } catch (Exception exc) {
            }

        }

    }

}
