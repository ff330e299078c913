package com.dormefen.app.view.scalablevideoview;

/**
 * How ScalableVideoView fits the video into the view.
 */
public enum ScalableType {
    /** Fills the view, keeping the video's aspect ratio and cutting off what overflows. */
    CENTER_CROP
}
