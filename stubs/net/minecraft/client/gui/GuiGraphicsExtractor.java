// Stand-in for Minecraft's GuiGraphicsExtractor: draws fills and text into a java.awt image at twice the GUI scale.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphicsExtractor {
    public final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width * 2, height * 2, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.scale(2, 2);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Text uses a 9-point java.awt sans-serif font, so its pixels differ from the game's own
     * glyphs.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.setFont(font.awtFont);
        int baseline = y + font.metrics.getAscent();
        if (shadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            graphics.drawString(text, x + 1, baseline + 1);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, baseline);
    }
}
