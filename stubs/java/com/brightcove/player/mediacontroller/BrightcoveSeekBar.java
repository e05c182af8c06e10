/*
 * Stand-in for the Brightcove player SDK's seek bar (not served): a SeekBar that keeps the ad
 * markers added to it (readable with getMarkers) and draws each as a tick.
 */
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveSeekBar extends SeekBar {

    private final List<Integer> markers = new ArrayList<>();
    private final Paint markerPaint = new Paint();

    public BrightcoveSeekBar(Context context) {
        super(context);
        markerPaint.setColor(Color.YELLOW);
    }

    public void addMarker(int markerMs) {
        markers.add(markerMs);
        invalidate();
    }

    public List<Integer> getMarkers() {
        return markers;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getMax() <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int marker : markers) {
            float x = getPaddingLeft() + width * (float) marker / getMax();
            canvas.drawRect(x - 3, 0, x + 3, getHeight(), markerPaint);
        }
    }
}
