/*
 * Creates one MediaPlayer on first use and joins it to the view's texture in whichever order they
 * appear: getPlayer attaches the surface if the texture already exists, otherwise
 * onSurfaceTextureAvailable does. mPrepared is cleared on every reset and release, so start, pause
 * and isPlaying need prepare's callback to have run since the last setDataSource. The crop matrix
 * is recomputed when the player is prepared or reports a new video size, when the view resizes and
 * when the type changes.
 */
package com.dormefen.app.view.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video with a MediaPlayer on a TextureView, scaled by a ScalableType. start and pause
 * before the video is prepared are ignored; the player is released when the view leaves its
 * window.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ScalableType mScalableType;
    /**
     * True only between the player's prepared callback and the next setDataSource or detach.
     */
    private boolean mPrepared = false;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    private MediaPlayer getPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    scaleVideoSize(width, height);
                }
            });
            if (isAvailable()) {
                mSurface = new Surface(getSurfaceTexture());
                mMediaPlayer.setSurface(mSurface);
            }
        }
        return mMediaPlayer;
    }

    public void setDataSource(String path) throws IOException {
        MediaPlayer player = getPlayer();
        // reset returns a used player to its idle state so a new source can be set, which is why
        // mPrepared is cleared with it.
        player.reset();
        mPrepared = false;
        player.setDataSource(path);
    }

    public void setLooping(boolean looping) {
        getPlayer().setLooping(looping);
    }

    public boolean isLooping() {
        return mMediaPlayer != null && mMediaPlayer.isLooping();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        getPlayer().setVolume(leftVolume, rightVolume);
    }

    public void setScalableType(ScalableType scalableType) {
        mScalableType = scalableType;
        if (mPrepared) {
            scaleVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    /**
     * Prepares the data source in the background; listener is called once it can play.
     */
    public void prepare(final MediaPlayer.OnPreparedListener listener) {
        MediaPlayer player = getPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                scaleVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
        player.prepareAsync();
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Other types, an unlaid view and an unknown video size leave the transform as it is;
        // onSizeChanged or the prepared callback try again later. These checks also keep the
        // divisions below from dividing by zero.
        if (mScalableType != ScalableType.CENTER_CROP || videoWidth == 0 || videoHeight == 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The texture is stretched to the view; scale it back to the video's aspect ratio,
        // grown until it covers the view, around the view's center.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        // Example: view 1080 x 1920, video 1920 x 1080. scale = max(0.5625, 1.778) = 1.778, so x
        // scales by 1920 * 1.778 / 1080 = 3.16 and y by 1.0: the height fills the view and the
        // sides are cropped.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPrepared) {
            scaleVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMediaPlayer != null) {
            // Once the field is nulled, the next call builds a new player, which needs
            // setDataSource and prepare again.
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            // The player is detached before its surface is released, and returning true lets the
            // TextureView release the SurfaceTexture itself.
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
