/*
 * Captures an activity's window without its status bar strip, and blurs bitmaps with two box
 * passes: along every row, then down every column of that result.
 */
package com.elbevio.cloudlearning.classlearn.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class Utils {

    /** The screen's content below the status bar, or null when the window has no size yet. */
    public static Bitmap shotActivityNoStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int top = Math.max(0, frame.top);
        // A height at or under top would make the crop's height zero or negative, which
        // createBitmap rejects.
        if (view.getWidth() == 0 || view.getHeight() <= top) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Crops away the top strip: a 1200x1920 window with top 48 gives a 1200x1872 bitmap.
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }

    /** A box blur of the given radius in pixels, run once across and once down; null gives null. */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rounds the radius and floors it at 1: 2.4 gives 2, and 0 still blurs with 1.
        int r = Math.max(1, Math.round(radius));
        // The first pass walks rows (step 1), the second walks columns (step width).
        pixels = boxBlur(pixels, width, height, r, 1, width);
        pixels = boxBlur(pixels, height, width, r, width, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its neighbours within r along lines of the given length and step. */
    private static int[] boxBlur(int[] in, int length, int lines, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the edges and n counts only real pixels: with r 2,
                // pixel 0 averages 3 pixels, a middle one 5.
                int from = Math.max(0, i - r);
                int to = Math.min(length - 1, i + r);
                int a = 0, red = 0, green = 0, blue = 0;
                for (int j = from; j <= to; j++) {
                    int p = in[start + j * step];
                    // The unsigned shift keeps alpha within 0 to 255 even when the top bit is set.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                }
                int n = to - from + 1;
                out[start + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
        return out;
    }
}
