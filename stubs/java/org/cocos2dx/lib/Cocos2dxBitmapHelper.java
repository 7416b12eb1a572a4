// Stand-in for the Cocos2d-x engine's Cocos2dxBitmapHelper, with only the members this game calls.
// computeTextProperty measures text with the given Paint: lines split at '\n' and, when wrap is
// set and width > 0, words wrapped at width (a word wider than width keeps a line of its own).
// height is not used.
package org.cocos2dx.lib;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxBitmapHelper {

    public static class TextProperty {
        public int mMaxWidth;
        public int mTotalHeight;

        TextProperty(int maxWidth, int totalHeight) {
            mMaxWidth = maxWidth;
            mTotalHeight = totalHeight;
        }
    }

    public static TextProperty computeTextProperty(String text, int width, int height, Paint paint, boolean wrap) {
        List<String> lines = new ArrayList<>();
        for (String line : (text == null ? "" : text).split("\n", -1)) {
            if (wrap && width > 0) {
                lines.addAll(wrapLine(line, width, paint));
            } else {
                lines.add(line);
            }
        }
        int maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, (int) Math.ceil(paint.measureText(line)));
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return new TextProperty(maxWidth, lines.size() * (fm.descent - fm.ascent));
    }

    private static List<String> wrapLine(String line, int width, Paint paint) {
        List<String> lines = new ArrayList<>();
        String[] words = line.split(" ", -1);
        String current = words[0];
        for (int i = 1; i < words.length; i++) {
            String candidate = current + " " + words[i];
            if (paint.measureText(candidate) <= width) {
                current = candidate;
            } else {
                lines.add(current);
                current = words[i];
            }
        }
        lines.add(current);
        return lines;
    }
}
