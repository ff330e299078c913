/*
 * WebView that reports scroll changes to one optional listener and flags a pull past the top made
 * with a single finger. onScrollChanged records the latest offsets and forwards them. onTouchEvent
 * clears isPullDown on each new touch and tracks the largest pointer count of the gesture.
 * onOverScrolled sets isPullDown when the view is clamped at scroll 0 during a single-finger
 * gesture. The listener is also called on touch down and on that pull with the last recorded
 * offsets, so it can read isPullDown to tell these calls from real scrolls.
 */
package com.dormefen.app.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 웹뷰 스크롤 변경 및 pull down 감지 콜백 처리용.
 */
public class ObservableWebView extends WebView {
    public interface OnScrollChangeListener {
        void onScrollChange(WebView view, int l, int t, int oldl, int oldt);
    }

    private int l = 0;
    private int t = 0;
    private int oldl = 0;
    private int oldt = 0;

    private OnScrollChangeListener onScrollChangeListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Stored so the touch-down and pull-down calls can repeat the last offsets, which are 0
        // before any scroll.
        this.l = l;
        this.t = t;
        this.oldl = oldl;
        this.oldt = oldt;

        if (this.onScrollChangeListener != null) {
            this.onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }

    }



    public void setOnScrollChangeListener(OnScrollChangeListener scl) {
        this.onScrollChangeListener = scl;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return this.onScrollChangeListener;
    }




    /*
    pull down을 감지해서 UX 연출을 위한  콜백.
     */
    float sx, sy;
    boolean isPullDown = false;
    final int MOVE_HAND = 100;
    int touchCount = 0;

    public boolean isPullDown() {
        return isPullDown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Usually 1 at touch down. ACTION_MOVE raises it if more fingers join, and it stays
            // raised until ACTION_UP, so a two-finger gesture never counts as a pull even after
            // one finger lifts.
            touchCount = event.getPointerCount();
            sx = event.getRawX();
            sy = event.getRawY();
            isPullDown = false;

            if(onScrollChangeListener != null) {
                onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
            }

        }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(touchCount < event.getPointerCount()) {
                touchCount = event.getPointerCount();       // multi
            }

        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            touchCount = 0;

        }
        // The event always goes on to WebView's own handling, so scrolling and link taps work as
        // usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // clampedY with scrollY 0 means the content is already at the top and the drag tried to
        // move further.
        if(scrollY == 0 && clampedY && touchCount == 1) {
            isPullDown = true;
            if(onScrollChangeListener != null) {
                onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
            }
        }
    }
}
