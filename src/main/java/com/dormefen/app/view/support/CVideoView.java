/*
 * VideoView that can report a caller-chosen size instead of the one the superclass measured.
 * onMeasure applies the stored size only when both stored values are non-zero, so the default of 0
 * keeps normal measuring.
 */
package com.dormefen.app.view.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CVideoView extends VideoView {
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private boolean isCenter = false;

    public CVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setNewDimension(int w, int h) {
        this.measuredHeight = h;
        this.measuredWidth = w;
    }

    public void setFullScreen() {
        // Copies the current laid-out size, which is 0 before the first layout, so a call made
        // earlier leaves onMeasure unchanged.
        this.measuredWidth = this.getWidth();
        this.measuredHeight = this.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.measuredHeight != 0 && this.measuredWidth != 0) {
            setMeasuredDimension(this.measuredWidth, this.measuredHeight);
        }
    }
}
