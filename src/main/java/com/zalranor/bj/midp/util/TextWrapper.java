package com.zalranor.bj.midp.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks a text into lines of at most a given pixel width in one font, and draws them from a
 * chosen first line.
 */
public final class TextWrapper {

    private final int maxLines;
    private final String text;
    private final Font font;
    private final int color;
    private final Vector lines = new Vector();

    public TextWrapper(int maxLines, StringBuffer text, Font font, int color) {
        this.maxLines = maxLines;
        this.text = text.toString();
        this.font = font;
        this.color = color;
    }

    // Breaks at spaces; a word wider than the width is broken between characters.
    public void setWidth(int width) {
        lines.removeAllElements();
        int start = 0;
        while (start < text.length() && lines.size() < maxLines) {
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && end < text.length() && text.charAt(end) != '\n') {
                end++;
            }
            if (end > start) {
                lines.addElement(text.substring(start, end).trim());
            }
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        }
    }

    public int getLineCount() {
        return lines.size();
    }

    // Draws up to count lines from firstLine, spacing pixels apart; align 1 centres each line in
    // the width, 0 puts it at x.
    public void draw(Graphics g, int x, int y, int width, int firstLine, int count, int spacing, int align) {
        g.setColor(color);
        g.setFont(font);
        for (int i = firstLine; i < lines.size() && i < firstLine + count; i++) {
            int top = y + (i - firstLine) * (font.getHeight() + spacing);
            if (align == 1) {
                g.drawString((String) lines.elementAt(i), x + width / 2, top, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString((String) lines.elementAt(i), x, top, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
