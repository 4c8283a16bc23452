/*
 * Full-screen MIDP canvas base class that turns key presses into numeric action codes, centres a
 * 240x260 drawing area over a background image, and manages images packed in one resource.
 * Subclasses supply render, onHide and onShow; paint draws the background, then calls render
 * through a translated Graphics. Key events set action, five direction/fire flags and a pending
 * flag that wasKeyPressed consumes once. loadImages must run before loadSelected: it reads the
 * pack's index and raw bytes into static buffers, and loadSelected then decodes only the requested
 * entries and drops the rest. The remaining static helpers wrap Graphics drawing and font
 * measurement.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas2 extends Canvas implements Runnable {

    public static Font font;

    public boolean running = false;

    /**
     * Shared by all instances, so the most recently constructed canvas decides the size that paint
     * centres against; the static block sets 240x432 until then.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Decoded images indexed by pack entry; a null slot means the entry is not decoded right now.
     */
    public static Image[] images;
    private static boolean initialized;

    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private boolean keyPending;

    public int action;
    private Image background;
    /**
     * Per entry, [0] holds the first 24-bit value read from the index and [1] the running end
     * offset of that entry's bytes in imgBuffer.
     */
    private static int[][] imgOffset;
    private static byte[] imgBuffer;
    /**
     * Set by loadImages; loadSelected refuses to decode while it is false.
     */
    private static boolean isCollected;
    private static ByteArrayOutputStream bos;
    private static int imgIndex;
    /**
     * Remembers whether the canvas is currently hidden so onHide and onShow fire only on a real
     * change of state.
     */
    private boolean hidden;

    public GameCanvas2() {
        keyPending = false;
        hidden = false;
        initScreen();
    }

    /**
     * The MIDlet argument is not kept; this behaves the same as the no-argument constructor.
     */
    public GameCanvas2(final MIDlet dlet) {
        keyPending = false;
        hidden = false;
        initScreen();
    }

    private void initScreen() {
        setFullScreenMode(true);
        GameCanvas2.screenWidth = getWidth();
        GameCanvas2.screenHeight = getHeight();
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * Digit key codes 48 to 57 give 0 to 9, except that 53 gives 6 and 54 gives 5; star and pound
     * give 19 and 20; the codes -5, -6 and -7 give 23, 21 and 22.
     */
    private int mapKey(final int keyCode) {
        switch (keyCode) {
            case 48: {
                return 0;
            }
            case 49: {
                return 1;
            }
            case 50: {
                return 2;
            }
            case 51: {
                return 3;
            }
            case 52: {
                return 4;
            }
            case 53: {
                return 6;
            }
            case 54: {
                return 5;
            }
            case 55: {
                return 7;
            }
            case 56: {
                return 8;
            }
            case 57: {
                return 9;
            }
            case 42: {
                return 19;
            }
            case 35: {
                return 20;
            }
            case -5: {
                return 23;
            }
            case -6: {
                return 21;
            }
            case -7: {
                return 22;
            }
            default: {
                // Fall back to the device's game action mapping
                try {
                    // MIDP game actions UP=1, LEFT=2, RIGHT=5, DOWN=6, FIRE=8 and GAME_A to GAME_D
                    // (9 to 12) map to 14, 16, 17, 15, 18 and 10 to 13; getGameAction may throw on
                    // an invalid code, which lands in the -1 result.
                    switch (getGameAction(keyCode)) {
                        case 2: {
                            return 16;
                        }
                        case 5: {
                            return 17;
                        }
                        case 6: {
                            return 15;
                        }
                        case 8: {
                            return 18;
                        }
                        case 1: {
                            return 14;
                        }
                        case 9: {
                            return 10;
                        }
                        case 10: {
                            return 11;
                        }
                        case 11: {
                            return 12;
                        }
                        case 12: {
                            return 13;
                        }
                    }
                } catch (Exception ex) {
                }
                return -1; // Unmapped key
            }
        }
    }

    public final void keyPressed(final int keyCode) {
        // All five flags are rewritten on each press, so only the latest key's direction is ever
        // set; digits 2, 4, 5, 6 and 8 double as directions alongside the game actions.
        action = mapKey(keyCode);
        upPressed = (action == 2 || action == 14);
        downPressed = (action == 8 || action == 15);
        leftPressed = (action == 4 || action == 16);
        rightPressed = (action == 5 || action == 17);
        firePressed = (action == 6 || action == 18 || action == 23);
        // Only presses set this; keyReleased leaves it alone, so wasKeyPressed reports presses and
        // not releases.
        keyPending = true;
    }

    public final void keyReleased(final int keyCode) {
        // A release recomputes action and the flags from the released key with the same rules as
        // keyPressed.
        action = mapKey(keyCode);
        upPressed = (action == 2 || action == 14);
        downPressed = (action == 8 || action == 15);
        leftPressed = (action == 4 || action == 16);
        rightPressed = (action == 5 || action == 17);
        firePressed = (action == 6 || action == 18 || action == 23);
    }

    public final void keyRepeated(final int keyCode) {
    }

    public final void pointerPressed(final int x, final int y) {
    }

    public final void pointerDragged(final int x, final int y) {
    }

    public final void pointerReleased(final int x, final int y) {
    }

    public void run() {
        running = false;
    }

    public abstract void render(Graphics p0);

    public final void refresh() {
        repaint();
    }

    public void paint(final Graphics graphics) {
        // Centres the fixed 240x260 area; for example a 360x432 screen gives dw = 60 and dh =
        // (432-260)>>1 = 86, and a narrower screen gives a negative offset.
        final int dw = (GameCanvas2.screenWidth - 240) >> 1;
        final int dh = (GameCanvas2.screenHeight - 260) >> 1;
        try {
            // The background is loaded once and cached; after an IOException it stays null, so the
            // next paint tries loading again.
            if (background == null) {
                background = Image.createImage("/240.432..png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        graphics.drawImage(background, 0, 0, 20);
		graphics.setFont(GameCanvas2.font);
        // render works in 240x260 coordinates; translating back afterwards leaves the Graphics
        // origin as it was for the caller.
        graphics.translate(dw, dh);
        render(graphics);
        graphics.translate(-dw, -dh);
        graphics.setColor(0);
    }

    public static void loadImages(final String imgs) {
        isCollected = true;
        // The first six characters of the argument are dropped, and the rest is used as the
        // resource path.
        final String url = imgs.substring(6);
        InputStream in = null;
        try {
            in = new Object().getClass().getResourceAsStream(url);
            // The pack starts with a 24-bit entry count; if the resource is missing, read24
            // swallows the failure and returns 0, giving an empty table.
            GameCanvas2.images = new Image[read24(in)];
            imgOffset = new int[GameCanvas2.images.length][2];
            int offset = 0;
            for (int i = 0; i < GameCanvas2.images.length; ++i) {
                imgOffset[i][0] = read24(in);
                // Sizes are accumulated into end offsets: sizes 100 and 50 give ends 100 and 150,
                // so entry 1 occupies bytes 100 to 149.
                offset += read24(in);
                imgOffset[i][1] = offset;
            }
            imgBuffer = new byte[offset];
            int n = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full; on end
            // of stream it stops early and the rest stays zero.
            while (n < offset) {
                final int result = in.read(imgBuffer, n, offset - n);
                if (result <= 0) {
                    break;
                }
                n += result;
            }
            // No image is decoded here; every slot starts empty, and loadSelected decodes entries
            // on demand from imgBuffer.
            for (int i = 0; i < GameCanvas2.images.length; ++i) {
                GameCanvas2.images[i] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {}
        }
    }

    public static void loadSelected(final int[] selected) {
        // First pass frees every decoded image whose index is not listed in selected, keeping
        // memory to the requested set.
        for (int i = 0; i < GameCanvas2.images.length; ++i) {
            if (GameCanvas2.images[i] != null) {
                boolean found = true;
                for (int j = 0; j < selected.length; ++j) {
                    if (i == selected[j]) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    GameCanvas2.images[i] = null;
                }
            }
        }
        // Second pass decodes each listed entry that is still null; a duplicate id is decoded once
        // because its slot is already filled the second time, and an id outside the table throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < selected.length; ++i) {
            if (GameCanvas2.images[selected[i]] == null) {
                final int id = selected[i];
                try {
                    if (!isCollected) {
                        throw new Exception("Please set Image file list first.");
                    }
                    if (GameCanvas2.images[id] == null) {
                        // An entry spans from the previous entry's end offset to its own, with
                        // entry 0 starting at 0; with ends 100 and 150, id 1 decodes 50 bytes
                        // starting at offset 100.
                        GameCanvas2.images[id] = Image.createImage(GameCanvas2.imgBuffer, (id > 0) ? GameCanvas2.imgOffset[id - 1][1] : 0, (id > 0) ? (GameCanvas2.imgOffset[id][1] - GameCanvas2.imgOffset[id - 1][1]) : GameCanvas2.imgOffset[id][1]);
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            }
        }
    }

    public static void clearImages() {
        // The raw imgBuffer is kept, so loadSelected can decode the same entries again later.
        for (int i = 0; i < GameCanvas2.images.length; ++i) {
            GameCanvas2.images[i] = null;
        }
    }

    /**
     * Reads three bytes little-endian: 0x10, 0x27, 0x00 gives 10000. If any read hits end of
     * stream, its -1 makes the result negative.
     */
    public static int read24(final InputStream in) {
        int bytes = 0;
        try {
            bytes = (in.read() | in.read() << 8 | in.read() << 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static byte[] readResource(final String url) {
        InputStream in = null;
        try {
            in = new Object().getClass().getResourceAsStream(url);
            // One static buffer is reused and reset on each call, so calls must not overlap; a
            // missing resource returns an empty array.
            GameCanvas2.bos.reset();
            if (in != null) {
                int ch = 0;
                while ((ch = in.read()) != -1) {
                    GameCanvas2.bos.write(ch);
                }
                in.close();
            }
            return GameCanvas2.bos.toByteArray();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void fillRectColor(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static void fillRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.fillRect(x, y, width, height);
    }

    /**
     * The left and right columns span the full height, while the top and bottom rows are inset by
     * one pixel so the corners are not filled twice; width 10 gives 8-pixel rows.
     */
    public static void drawBorder(final Graphics graphics, final int x, final int y, final int width, final int height, final int thickness, final int style, final int color) {
        graphics.setColor(color);
        fillRect(graphics, x, y, 1, height);
        fillRect(graphics, x + width - 1, y, 1, height);
        fillRect(graphics, x + 1, y, width - 2, 1);
        fillRect(graphics, x + 1, y + height - 1, width - 2, 1);
    }

    public static void drawOutline(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.setColor(color);
        // MIDP drawRect covers width+1 by height+1 pixels, so this outline is one pixel larger
        // than the same fillRect.
        graphics.drawRect(x, y, width, height);
    }

    public static void fillRoundBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int thickness, final int color, final int fillColor) {
        graphics.setColor(fillColor);
        // Fills in fillColor only, with fixed 5-pixel corner arcs.
        graphics.fillRoundRect(x, y, width, height, 5, 5);
    }

    public static void drawColoredText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color) {
        graphics.setColor(color);
        if ((anchor & 0x20) != 0x0) {
            graphics.drawString(text, x, y, anchor);
        } else {
            graphics.drawString(text, x, y, anchor);
        }
    }

    public static void drawAnchoredText(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
        if ((anchor & 0x20) != 0x0) {
            graphics.drawString(text, x, y, anchor);
        } else {
            graphics.drawString(text, x, y, anchor);
        }
    }

    public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int outlineColor) {
        // Text is stamped at all eight one-pixel neighbours in the outline colour, and the main
        // text is drawn last so it sits on top.
        graphics.setColor(outlineColor);
        drawAnchoredText(graphics, text, x - 1, y, anchor);
        drawAnchoredText(graphics, text, x - 1, y - 1, anchor);
        drawAnchoredText(graphics, text, x - 1, y + 1, anchor);
        drawAnchoredText(graphics, text, x + 1, y, anchor);
        drawAnchoredText(graphics, text, x + 1, y + 1, anchor);
        drawAnchoredText(graphics, text, x + 1, y - 1, anchor);
        drawAnchoredText(graphics, text, x, y - 1, anchor);
        drawAnchoredText(graphics, text, x, y + 1, anchor);
        drawColoredText(graphics, text, x, y, anchor, color);
    }

    public static void drawImage(final Graphics g, final Image img, final int x, final int y, final int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void drawImageRegion(final Graphics graphics, final Image image, final int x, final int y, final int xOffset, final int yOffset, final int width, final int height) {
        // The clip set here stays in force afterwards; callers restore it with resetClip.
        graphics.setClip(x, y, width, height);
        // Shifting the image by the offsets puts source pixel (xOffset, yOffset) at (x, y), and
        // the clip shows only a width by height window of it.
        graphics.drawImage(image, x - xOffset, y - yOffset, 0x14);
    }

    public static void resetClip(final Graphics graphics) {
        // Restores the clip to the same 240x260 logical area that paint centres and render draws
        // into.
        graphics.setClip(0, 0, 240, 260);
    }

    public final boolean wasKeyPressed() {
        // Consumes the flag, so after one press only the first call returns true.
        if (keyPending) {
            keyPending = false;
            return true;
        }
        return false;
    }

    public abstract void onHide();

    public abstract void onShow();

    public static int getImageWidth(final Image img) {
        return img.getWidth();
    }

    public static int getImageHeight(final Image img) {
        return img.getHeight();
    }

    public static int getTextWidth(final String text, final Font font) {
		return font.stringWidth(text);
    }

    public static int getCharWidth(final char ch, final Font font) {
        return font.charWidth(ch);
    }

    public static int getFontHeight(final Font font) {
        return font.getHeight();
    }

    public final void hideNotify() {
        super.hideNotify();
        // The platform may notify more than once; the flag keeps onHide and onShow strictly
        // alternating.
        if (!hidden) {
            hidden = true;
            onHide();
        }
    }

    public final void showNotify() {
        super.showNotify();
        if (hidden) {
            hidden = false;
            onShow();
        }
    }

    // Rethrows any throwable unchanged, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call sites, so checked exceptions pass through
        // without a throws clause; the RuntimeException return type lets callers write throw
        // rethrow(t), even though the method never returns.
        throw (T) thrown;
    }

    static {
        // The first two fonts fetched are discarded, and only the small monospace font is kept in
        // font, which paint sets before render.
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        GameCanvas2.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // These defaults hold until a constructor calls initScreen and replaces them with the real
        // canvas size.
        GameCanvas2.screenWidth = 240;
        GameCanvas2.screenHeight = 432;
        GameCanvas2.images = null;
        GameCanvas2.initialized = false;
        GameCanvas2.imgOffset = null;
        GameCanvas2.imgBuffer = null;
        GameCanvas2.isCollected = false;
        GameCanvas2.bos = new ByteArrayOutputStream();
        GameCanvas2.imgIndex = 0;
    }
}
