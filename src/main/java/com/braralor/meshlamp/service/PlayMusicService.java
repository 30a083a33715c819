/*
 * Keeps at most one MediaPlayer, for the track at currentIndex in musicData. selectMusic releases
 * the old player, builds a new one, prepares it synchronously, starts it, restarts the progress
 * loop and tells the listener. When a track finishes, playback chains on by itself: SINGLE_LOOP
 * calls selectMusic with the same index, and the other modes call nextMusic. initMediaData must
 * fill musicData before selectMusic or nextMusic have anything to play. progressTask posts itself
 * again on the main-looper handler until stop or onDestroy removes it.
 */
package com.braralor.meshlamp.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.MusicInfo;

/**
 * Plays the tracks of the device's audio library (MediaStore) for the music page. Started and
 * bound by MusicFragment; every listener call is made on the main thread.
 */
public class PlayMusicService extends Service {
    private static final String TAG = PlayMusicService.class.getSimpleName();

    /**
     * On completion, SINGLE_LOOP replays the same track. RANDOM_LOOP may pick the track that just
     * played. LIST_LOOP wraps from the last track to the first.
     */
    public enum MODE {
        LIST_LOOP, SINGLE_LOOP, RANDOM_LOOP
    }

    /**
     * A class with empty methods, not an interface, so a caller overrides only the callbacks it
     * needs.
     */
    public static class MusicPlayListener {
        public void onMusicChanged(String musicName, String singer, int index) {
        }

        public void onProgressChanged(int progress, int count) {
        }
    }

    public interface IAudioRecordDataListener {
        void onRecordData(ArrayList<int[]> data);
    }

    public class MusicBinder extends Binder {
        public PlayMusicService getService() {
            return PlayMusicService.this;
        }
    }

    /**
     * onBind returns this binder, so a local caller reaches this very instance through getService.
     */
    public MusicBinder binder = new MusicBinder();
    public List<MusicInfo> musicData = new ArrayList<>();
    public MediaPlayer player;
    public int currentIndex = 0;
    public MODE playMode = MODE.LIST_LOOP;
    public MusicPlayListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Random random = new Random();

    /**
     * Reports the play position every 500 ms while a track plays.
     */
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying() && listener != null) {
                listener.onProgressChanged(player.getCurrentPosition(), player.getDuration());
            }
            // The task posts itself again even while paused or with no player, so only
            // removeCallbacks ends the loop.
            handler.postDelayed(this, 500L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed before the release, so the loop cannot post again after the
        // service is gone.
        handler.removeCallbacks(progressTask);
        releasePlayer();
        super.onDestroy();
    }

    public void setMusicPlayListener(MusicPlayListener listener) {
        this.listener = listener;
    }

    public List<MusicInfo> getMusicData() {
        return musicData;
    }

    /**
     * Fills the list returned by getMusicData with the music of the audio library and plays the
     * first track.
     */
    public void initMediaData() {
        musicData.clear();
        // Projection order matters: column 0 is the id, 1 the title and 2 the artist, as the reads
        // below expect. Only rows flagged IS_MUSIC are kept, sorted by title; a null cursor leaves
        // the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The playable content URI is the library URI with the row id appended.
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                musicData.add(new MusicInfo(cursor.getString(1), cursor.getString(2), uri));
            }
            cursor.close();
        }
        if (musicData.size() > 0) {
            selectMusic(0);
        }
    }

    public void selectMusic(int index) {
        // An out-of-range index, including any index into an empty list, is ignored, and the
        // listener is not called.
        if (index < 0 || index >= musicData.size()) {
            return;
        }
        currentIndex = index;
        MusicInfo info = musicData.get(index);
        // The old player is released first so that two tracks never play at once.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playMode == MODE.SINGLE_LOOP) {
                    selectMusic(currentIndex);
                } else {
                    nextMusic();
                }
            }
        });
        // prepare blocks the calling thread. On failure the player is released and set to null, so
        // a later start() tries selectMusic again.
        try {
            player.setDataSource(this, info.uri);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + info.uri, e);
            releasePlayer();
        }
        // Removing before posting keeps a single copy of the loop; otherwise each track change
        // would add another 500 ms loop.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) {
            listener.onMusicChanged(info.name, info.singer, index);
        }
    }

    /**
     * Plays the next track (a random one in RANDOM_LOOP) and returns its index.
     */
    public int nextMusic() {
        if (musicData.size() > 0) {
            // With 5 tracks and currentIndex 4, LIST_LOOP plays (4 + 1) % 5 = 0.
            selectMusic(playMode == MODE.RANDOM_LOOP ? random.nextInt(musicData.size())
                    : (currentIndex + 1) % musicData.size());
        }
        return currentIndex;
    }

    public void setPlayMode(MODE mode) {
        this.playMode = mode;
    }

    public void start() {
        // With no player (before the first track, or after a failed one), the track is rebuilt
        // from currentIndex; resuming from a pause takes the else branch.
        if (player == null) {
            selectMusic(currentIndex);
        } else {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Ends playback and the service; the page that bound it is gone.
     */
    public void stop() {
        // The listener is cleared first, so the page that is gone gets no more callbacks.
        listener = null;
        handler.removeCallbacks(progressTask);
        releasePlayer();
        stopSelf();
    }

    public void setProgress(int progress) {
        if (player != null) {
            // The position is in milliseconds, the same unit reported by onProgressChanged.
            player.seekTo(progress);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field is what the null checks in start, pause and setProgress rely on.
            player = null;
        }
    }
}
