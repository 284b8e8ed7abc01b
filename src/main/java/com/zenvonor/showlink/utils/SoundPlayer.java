/*
 * Plays one of three bundled scan sounds from the app's assets through a single reusable
 * MediaPlayer, and tells a listener when to show or hide a bad-scan layout. playSound opens the
 * asset, creates or resets the player, registers this object for the prepared, completion and
 * error callbacks, and prepares it. onPrepared waits 500 ms on the main thread, then shows the
 * layout only for BADSCAN and starts playback. Completion or error hides the layout again. The
 * owner calls release when done.
 */
package com.zenvonor.showlink.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


    /**
     * Each constant carries the file name it is played from, under the fixed folder used in
     * playSound.
     */
    public enum SoundTypes {
        BADSCAN("BadScan.wav"),
        GOODSCAN("newscan.wav"),
        REPSCAN("repscan.wav");

        public final String location;

        SoundTypes(String location) {
            this.location = location;
        }
    }

    private MediaPlayer mPlayer;
    private final Context mContext;
    private SoundTypes mScanType;
    private SoundPlayerListener mListener;

    public SoundPlayer(Context context, SoundPlayerListener listener) {
        mContext = context;
        mListener = listener;
    }

    public synchronized void playSound(final SoundTypes scanType) {
        mScanType = scanType;
        // For example, GOODSCAN resolves to "sounds/loud/newscan.wav" inside the APK assets.
        final String loc = "sounds/loud/" + mScanType.location;
        final AssetFileDescriptor descriptor;
        try {
            descriptor = mContext.getAssets().openFd(loc);
            // One player is kept for all calls; reset returns an existing one to the idle state so
            // a new data source can be set on it.
            if(mPlayer == null)
                mPlayer = new MediaPlayer();
            else
                mPlayer.reset();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mPlayer.prepare();
        } catch (IOException e) {
            // An IOException from opening the asset, setting the source or preparing is only
            // logged, and no listener callback follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mListener != null)
            mListener.showBadScanLayout(false);
        mPlayer.stop();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mListener != null)
            mListener.showBadScanLayout(false);
        // Returning false makes MediaPlayer go on to call onCompletion, so the layout is hidden
        // there as well and the player is stopped.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // mScanType is read when the delayed task runs, so a playSound call within the 500 ms
        // changes which layout state is shown.
        handler.postDelayed(() -> {
            if(mListener != null)
                mListener.showBadScanLayout(mScanType.equals(SoundTypes.BADSCAN));
            try {
                // An IllegalStateException, for instance after release or a reset in the meantime,
                // is swallowed, so that sound is simply not played.
                mPlayer.start();
            } catch (IllegalStateException e) {
            }
        }, 500);
    }

    public void release() {
        if (mPlayer != null)
            mPlayer.release();
    }

    public interface SoundPlayerListener {
        void showBadScanLayout(boolean show);
    }
}
