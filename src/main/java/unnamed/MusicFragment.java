/*
 * Drives a music screen with two modes: playback through a bound PlayMusicService, and a record
 * mode that turns microphone sound into colors for a mesh light. onCreateView binds the views and
 * asks for permissions; once they are granted the service is started and bound, and
 * MusicServiceConnection stores it, fills the playlist and registers musicPlayListener to keep the
 * title, singer and seek bar current. Clicks do nothing until musicService is set. In record mode
 * the music pauses and AudioSpectrumRecorder's scheduled task reads PCM samples, runs an FFT and
 * passes spectra to audioRecordDataListener, which derives a log level and sends a color above a
 * threshold. The recorder is created in onResume and released in onPause.
 */
package unnamed;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.service.PlayMusicService;
import com.braralor.meshlamp.ui.adapter.MusicAdapter;
import com.braralor.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; onClick and the
     * seek listener check it before use.
     */
    public PlayMusicService musicService;

    public MusicServiceConnection serviceConnection;

    /**
     * Static, so every instance of this fragment shares one target address; set in onCreateView
     * and read when colors are sent.
     */
    public static int meshAddress;

    public ImageView musicButton;

    public SeekBar progressBar;

    /**
     * Tracks what the pause button shows: set true on track changes and by playNext, flipped by
     * togglePlayPause, cleared on entering record mode.
     */
    public boolean isPlaying = false;

    public List<MusicInfo> musicData;

    public TextView musicNameView;

    public TextView singerView;

    public ImageView modeButton;

    public ImageView pauseButton;

    public ImageView listButton;

    public ImageView nextButton;

    /**
     * Order matches switchPlayMode: index 0 list loop, 1 single loop, 2 random.
     */
    public int[] modeIcons = new int[]{R.drawable.icon_music_cycle,R.drawable.icon_music_single_cycle,R.drawable.icon_music_random};

    public int modeIndex = 0;

    public RecyclerView musicList;

    public MusicAdapter musicAdapter;

    public LinearLayout playlistLayout;

    /**
     * Chooses which branch of onClick handles a click; true shows the playback controls, false
     * means the microphone drives the light.
     */
    public boolean isMusicMode = true;

    /**
     * A new instance is made in each onResume and released in onPause, so it is null before the
     * first onResume.
     */
    public AudioSpectrumRecorder recorder;

    public PermissionRequest permissionsHelper;
    public ImageView recordButton;

    /**
     * Entry order matters: onRequestPermissionsResult and onActivityResult read index 0 as the
     * audio permission and index 1 as storage.
     */
    public String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public ImageView centerIcon;

    /**
     * Starts the service before binding, so it runs as a started service as well as a bound one;
     * skipped when a service is already connected.
     */
    public final void bindMusicService() {
        if (musicService == null) {
            Intent bindIntent = new Intent(getActivity(), PlayMusicService.class);
            getActivity().startService(bindIntent);
            serviceConnection = new MusicServiceConnection();
            getActivity().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns the animator already started, so callers can attach an end listener to chain a
     * second fade.
     */
    public final ObjectAnimator fadeAlpha(View view,float start,float end,int duration){
        ObjectAnimator fade =  ObjectAnimator.ofFloat(view, "alpha", start,end).setDuration(duration);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.start();
        return fade;
    }

    /**
     * Animates the playlist's X position; callers pass the screen width to move it off the right
     * edge and 0 to bring it fully in.
     */
    public final ObjectAnimator slidePlaylist(float start,float end,int duration){
        ObjectAnimator slide =  ObjectAnimator.ofFloat(playlistLayout, "X", start,end).setDuration(duration);
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.start();
        return slide;
    }

    /**
     * Service callbacks that keep the UI in step with playback; onMusicChanged uses musicAdapter,
     * which the connection creates before initMediaData is called.
     */
    public PlayMusicService.MusicPlayListener musicPlayListener = new PlayMusicService.MusicPlayListener() {

        @Override
        public void onMusicChanged(String musicName, String singer, int index) {
            super.onMusicChanged(musicName, singer, index);
            isPlaying = true;
            musicNameView.setText(musicName);
            singerView.setText(singer);
            musicAdapter.setSelectedIndex(index);
            pauseButton.setImageResource(R.drawable.icon_music_paused);
        }

        @Override
        public void onProgressChanged(int progress, int count) {
            super.onProgressChanged(progress, count);
            // Max is set before progress because SeekBar clamps progress to the current max; a
            // track longer than the previous one would otherwise show a clipped position.
            progressBar.setMax(count);
            progressBar.setProgress(progress);
            Log.i("MUSIC", progress + " : " + count);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_play, null);
        // Falls back to 0xFFFF when the activity was started without the "mCurrMeshAddress" extra.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        bindViews(view);
        initListeners();

        // The service is bound only from onGranted here or from handlePermissionResult, so
        // playback cannot start without both permissions.
        permissionsHelper = new PermissionRequest(getActivity(),permissions);
        permissionsHelper.requestWithListener(new PermissionsListener() {
            @Override
            public void onGranted() {
                bindMusicService();
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDenied(String... permissions) {
                // A denial re-requests only the permissions that were reported as denied.
                permissionsHelper.startPermissionRequest(permissions);
            }
        });
        return view;
    }

    /**
     * Unbinds only when a connection was made, then stops playback through the service if it is
     * still connected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isAdded()) {
            if (getActivity() != null && serviceConnection != null) {
                getActivity().unbindService(serviceConnection);
                if (musicService != null) {
                    musicService.stop();
                }
            }
        }
    }

    public final void bindViews(View view) {

        progressBar = view.findViewById(R.id.sb_music);
        musicList = view.findViewById(R.id.music_list);
        pauseButton = view.findViewById(R.id.img_pause);
        nextButton = view.findViewById(R.id.img_next);
        listButton = view.findViewById(R.id.img_list);
        modeButton = view.findViewById(R.id.img_music_mode);
        musicNameView = view.findViewById(R.id.tv_music_name);
        singerView = view.findViewById(R.id.tv_music_singer);
        playlistLayout = view.findViewById(R.id.llayout_list);
        recordButton = view.findViewById(R.id.iv_record);
        musicButton = view.findViewById(R.id.img_music);
        centerIcon = view.findViewById(R.id.iv_center_icon);
    }

    public final void initListeners(){
        modeButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // A seek is sent to the service only when the finger lifts, not on every progress change.
        // musicService is set only after the service connects; until then a seek is not sent.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (musicService != null) {
                    musicService.setProgress(seekBar.getProgress());
                }
            }
        });
    }



    /**
     * nextMusic returns the index of the new track, which becomes the highlighted row; the button
     * is set to the playing state regardless of its previous state.
     */
    public void playNext(){
        musicAdapter.setSelectedIndex(musicService.nextMusic());
        musicAdapter.refresh();
        pauseButton.setImageResource(R.drawable.icon_music_paused);
        isPlaying = true;
    }

    public void togglePlaylist(){
        // Opening: the layout sits off-screen to the right (placed in onResume), is made visible,
        // then slides to X 0 while the list button fades out, changes background and fades back
        // in.
        if(playlistLayout.getVisibility() == View.GONE){
            playlistLayout.setVisibility(View.VISIBLE);
            slidePlaylist(playlistLayout.getX(),0,500);
            //button transparent animation
            fadeAlpha(listButton,1f,0f,250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listButton.setBackgroundResource(R.drawable.select_mb_blue);
                    fadeAlpha(listButton,0f,1f,250);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            AlarmUtils.animateView(listButton,500);
        }else {
            // Closing: slides to the screen width and hides the layout only when the slide ends,
            // so it stays visible while moving.
            slidePlaylist(0,getActivity().getWindowManager().getDefaultDisplay().getWidth(),300).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    playlistLayout.setVisibility(View.GONE);
                    listButton.setBackgroundResource(R.drawable.select_m_blue);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            //button transparent animation
            fadeAlpha(listButton,1f,0f,250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listButton.setBackgroundResource(R.drawable.select_m_blue);
                    fadeAlpha(listButton,0f,1f,250);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            AlarmUtils.animateView(listButton,300);
        }
    }

    public void switchPlayMode(){
        // Advances the index before picking the icon: 0 becomes 1 (single loop), 1 becomes 2
        // (random), and 2 wraps to 0 (list loop); the switch then maps the new index to the
        // service mode.
        modeButton.setImageResource(modeIcons[modeIndex < 2 ? ++modeIndex : (modeIndex = 0)]);
        switch (modeIndex){
            case 1:
                musicService.setPlayMode(PlayMusicService.MODE.SINGLE_LOOP);
                break;
            case 2:
                musicService.setPlayMode(PlayMusicService.MODE.RANDOM_LOOP);
                break;
            default:
                musicService.setPlayMode(PlayMusicService.MODE.LIST_LOOP);
        }
    }

    /**
     * In music mode every control but the music button is handled. In record mode only the music
     * button reacts, and it switches back. No control reacts while the service is not connected.
     */
    @Override
    public void onClick(View view) {
        if (musicService == null)
            return;
        if(isMusicMode){
            switch (view.getId()){
                case R.id.img_list:
                    togglePlaylist();
                    break;
                case R.id.img_pause:
                    togglePlayPause();
                    break;
                case R.id.img_next:
                    playNext();
                    break;
                case R.id.img_music_mode:
                    switchPlayMode();
                    break;
                case R.id.iv_record:
                    // Entering record mode swaps the highlighted tab, hides the track text, starts
                    // the microphone task, pauses playback and hides the list and mode buttons.
                    musicButton.setBackgroundResource(R.drawable.icon_music_normal);
                    recordButton.setBackgroundResource(R.drawable.icon_music_record_highlight);
                    centerIcon.setImageResource(R.drawable.icon_record_note);
                    singerView.setVisibility(View.GONE);
                    musicNameView.setVisibility(View.GONE);
                    isMusicMode = false;
                    recorder.initRecorder();
                    startRecording();
                    isPlaying = false;
                    musicService.pause();
                    // An open playlist is slid away so it does not remain over the record view.
                    if(playlistLayout.getVisibility() == View.VISIBLE){
                        togglePlaylist();
                    }
                    listButton.setVisibility(View.INVISIBLE);
                    modeButton.setVisibility(View.INVISIBLE);
                    break;
                case R.id.llayout_record:
                    isMusicMode = false;
                    recorder.initRecorder();
                    startRecording();
                    isPlaying = false;
                    musicService.pause();
                    break;

            }
        }else {
            // Returning to music mode reverses the record-mode steps, pauses the microphone task
            // and resumes playback.
            if(view.getId() == R.id.img_music){
                musicButton.setBackgroundResource(R.drawable.icon_music_highlight);
                recordButton.setBackgroundResource(R.drawable.icon_music_record_normal);
                centerIcon.setImageResource(R.drawable.icon_music_note);
                singerView.setVisibility(View.VISIBLE);
                musicNameView.setVisibility(View.VISIBLE);
                isMusicMode = true;
                stopRecording();
                isPlaying = true;
                musicService.start();
                if(listButton.getVisibility() == View.INVISIBLE){
                    listButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void startRecording() {
        recorder.resumeRecord();
    }

    public final void stopRecording(){
        recorder.pauseRecord();
    }

    public void togglePlayPause(){
        // The assignment flips isPlaying and the if tests the new value: false becomes true, shows
        // the playing icon and starts the service.
        if(isPlaying = !isPlaying) {
            pauseButton.setImageResource(R.drawable.icon_music_paused);
            musicService.start();
        }else{
            pauseButton.setImageResource(R.drawable.icon_music_playing);
            musicService.pause();
        }
    }

    /**
     * Second gate on top of the recorder's own; when tryAcquire returns false the spectrum batch
     * is dropped without sending a color.
     */
    public ColorConversion.Throttle colorThrottle = new ColorConversion.Throttle(80L);

    /**
     * Called from the recorder's task with a batch of spectra; only the first spectrum of the
     * batch is used.
     */
    public PlayMusicService.IAudioRecordDataListener audioRecordDataListener = new PlayMusicService.IAudioRecordDataListener() {
        public DecibelColorConverter converter = new DecibelColorConverter();

        @Override
        public void onRecordData(ArrayList<int[]> data) {
            Log.i("MusicFragment", "DB -> RGB: --- + c");
            // An empty batch is ignored before the throttle is consumed.
            if(data.size() <= 0)
                return;
            if(!colorThrottle.tryAcquire())
                return;

            // 求和
            double sum = 0;
            // Sums the spectrum values of the first frame; the mean of these values is the level
            // fed to log10.
            for(int tmp: data.get(0)) {
                sum += tmp;
            }
            // 求解db
            double db = Math.log10(sum / data.get(0).length);
            // 转rgb
            ColorConversion.HsvColorBuilder color = converter.convert(db);

            Scheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // 更新颜色
                    Log.i("MusicFragment", "DB -> RGB: " + db + " -> " + color);
                    // Colors are sent only above 2.5: with the numbers above, a mean of 1000 sends
                    // a color and a mean of 100 does not.
                    if (db > 2.5)
                        CommandSender.sendColor(meshAddress, CommandSender.OPCODE_LIGHT, color);
                }
            });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. Entry 0 of this.permissions is RECORD_AUDIO and entry
        // 1 is READ_EXTERNAL_STORAGE. A permission missing from the result arrays, one not asked
        // because it is allowed or one of an interrupted request, keeps its current state.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int recordPermission = ContextCompat.checkSelfPermission(getActivity(), this.permissions[0]);
            int storagePermission = ContextCompat.checkSelfPermission(getActivity(), this.permissions[1]);
            for(int i = 0; i< permissions.length;i++){
                if (permissions[i].equals(this.permissions[0])){
                    recordPermission = grantResults[i];
                }
                if (permissions[i].equals(this.permissions[1])){//内存卡
                    storagePermission = grantResults[i];
                }
            }
            handlePermissionResult(recordPermission,storagePermission);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handlePermissionResult(ContextCompat.checkSelfPermission(getActivity(), permissions[0]),
                    ContextCompat.checkSelfPermission(getActivity(), permissions[1]));
        }
    }

    /**
     * Takes grant states from either permission callback; if either is missing it shows a message
     * naming what is missing, otherwise it binds the service.
     */
    public final void handlePermissionResult(int recordPermission, int storagePermission) {
        String showMsg = "";
        if (recordPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
            //两者都没有授权
            if (recordPermission != PackageManager.PERMISSION_GRANTED && storagePermission != PackageManager.PERMISSION_GRANTED) {
                showMsg = getString(R.string.no_recode_sdcard_permission);
            } else if (recordPermission != PackageManager.PERMISSION_GRANTED) {  //录音没有授权
                showMsg = getString(R.string.no_recode_permission);
            } else if (storagePermission != PackageManager.PERMISSION_GRANTED) { //读取内存卡输入没有授权
                showMsg = getString(R.string.no_sdcard_permission);
            }

            String btnTxt = getString(R.string.tip_no_locate_permission);

            permissionsHelper.showRationaleDialog(showMsg, btnTxt);
        } else {
            bindMusicService();
        }
    }

    /**
     * Receives the bound service; everything that needs the service, including the adapter, is set
     * up here rather than in onCreateView.
     */
    public class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes the binder came from PlayMusicService, since bindMusicService binds
            // only to that class.
            PlayMusicService.MusicBinder binder = (PlayMusicService.MusicBinder) iBinder;
            //获取service对象
            musicService = binder.getService();
            musicService.setMusicPlayListener(musicPlayListener);
            musicData = musicService.getMusicData();
            musicAdapter = new MusicAdapter(getActivity(), musicData);
            musicList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            musicList.addItemDecoration(new DividerDecoration(getContext(), 1, Color.parseColor("#7A848A")));
            musicList.setAdapter(musicAdapter);
            musicAdapter.setOnItemClickListener((position) -> onMusicSelected(position));
            // Called last, after the listener and adapter exist, so the first track update has a
            // UI to write to.
            musicService.initMediaData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregisters the listener before dropping the reference; later clicks then return
            // early in onClick.
            musicService.setMusicPlayListener(null);
            musicService = null;
        }

        /**
         * Tells the service which track to play, then moves the highlight to the tapped row.
         */
        private void onMusicSelected(int position) {
            Log.i("MUSIC", "" + position);
            musicService.selectMusic(position);
            musicAdapter.setSelectedIndex(position);
            musicAdapter.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager wm = getActivity().getWindowManager();
        // Parks the playlist at the screen width so the next opening slides in from the right
        // edge.
        playlistLayout.setX(wm.getDefaultDisplay().getWidth());
        // A fresh recorder each time, since onPause releases the AudioRecord of the previous one.
        recorder = new AudioSpectrumRecorder();
        recorder.setDataListener(audioRecordDataListener);
        recorder.initRecorder();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared before release so any frame still being processed is not
        // forwarded.
        recorder.setDataListener(null);
        recorder.releaseRecord();
    }

    /**
     * Records 16-bit mono audio at 8000 Hz, takes every stride-th sample, runs a power-of-two FFT
     * and passes the spectrum to dataListener. resumeRecord schedules recordTask and pauseRecord
     * cancels it; releaseRecord frees the AudioRecord.
     */
    public static class AudioSpectrumRecorder {

        /**
         * Sample spacing for the FFT input; the constructor sets it from bufferSize.
         */
        public int stride = 4;

        public PlayMusicService.IAudioRecordDataListener dataListener;
        public ArrayList<short[]> pcmBuffers = new ArrayList<>();
        public ArrayList<int[]> spectrumFrames = new ArrayList<>();
        /**
         * Holds the number of samples copied in the last run; the initial value is overwritten on
         * every run that reaches the copy.
         */
        public int pendingSamples = 256;
        public AudioRecord audioRecord;
        /**
         * Size in bytes from getMinBufferSize; this initializer runs before recordTask's, so
         * readBuffer is sized from it.
         */
        public int bufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        public Runnable recordTask = new Runnable() {
            public short[] readBuffer= new short[bufferSize];
            // Fixed capacity; the copy into it needs pendingSamples of 8192 or less.
            public short[] fftInput = new short[8192];
            public ColorConversion.Throttle throttle = new ColorConversion.Throttle(80L);

            @Override
            public void run() {
                // A run returns early when recording is paused, when the throttle refuses, or when
                // AudioRecord is not in the recording state.
                if(!isRecording)
                    return;
                if(!throttle.tryAcquire()){
                    return;
                }

                int read;

                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

                    return;
                }
                // Asks for bufferSize/8 shorts; read holds the count actually read, or a negative
                // error code.
                read = audioRecord.read(readBuffer, 0, bufferSize / 8);
                synchronized (pcmBuffers) {
                    pcmBuffers.add(readBuffer);
                }

                // Truncates to a power of two so fft never meets an odd length. Example: read 160
                // gives 128; a negative or zero read gives 0.
                pendingSamples = highestPowerOfTwoAtMost(read);
                System.arraycopy(readBuffer, 0, fftInput, 0, pendingSamples);

                // Rounded-up count of samples taken every stride, then cut to a power of two.
                // Example: pendingSamples 128 and stride 10 give 13, then 8.
                int sampleSize = (pendingSamples + stride - 1) / stride;
                sampleSize = highestPowerOfTwoAtMost(sampleSize);
                int[] spectrum = new int[sampleSize];

                Complex[] complex = new Complex[sampleSize];
                for (int i = 0;i < sampleSize;++i) {
                    // Indices stay within the copied samples: sampleSize is at most
                    // ceil(pendingSamples/stride), so (sampleSize-1)*stride is below
                    // pendingSamples; with the example, 0, 10 up to 70.
                    complex[i] = new Complex(fftInput[i * stride]);
                }

                complex = fft(complex);
                Log.i("MusicFragment", "do FFT stamp");

                for(int i = 0; i < sampleSize;++i){
                    spectrum[i] = complex[i].roundedSqrtDifference();
                }

                ArrayList<int[]> data = new ArrayList<>();
                // The frame is added and the list copied and cleared under its lock, so the
                // listener receives a snapshot and the next run starts with an empty list.
                synchronized (spectrumFrames) {
                    spectrumFrames.add(spectrum);
                    if (spectrumFrames.size() == 0)
                        return;
                    data = (ArrayList<int[]>) spectrumFrames.clone();
                    spectrumFrames.clear();
                }
                // Skipped after setDataListener(null), which onPause does before release.
                if (dataListener != null) {
                    Log.d("MusicFragment", "new record value:     " + data.toString());
                    dataListener.onRecordData(data);
                }

                Log.i("MusicFragment", "end stamp");
            }
        };

        public boolean isRecording = false;

        public AudioSpectrumRecorder() {
            this(AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        }

        public AudioSpectrumRecorder(int bufferSize) {
            this.bufferSize = bufferSize;
            this.bufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Integer division keeps stride at least 1. Example: 1280 bytes gives 10; any size of
            // 128 or less gives 1.
            if (this.bufferSize > 128) {
                stride = this.bufferSize / 128;
            } else {
                stride = 1;
            }
            // Created here; initRecorder only logs, so this is the only place an AudioRecord is
            // made.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);

        }

        public synchronized void initRecorder() {
            Log.i("MusicFragment", "Start to init record!");
        }

        /**
         * Acts only while recording: clears the flag so a run already queued returns early,
         * cancels the task, and stops capture if it is active.
         */
        public synchronized void pauseRecord() {
            Log.i("MusicFragment", "Start to pause record!");
            if (isRecording) {
                isRecording = false;
                Scheduler.getInstance().cancel(recordTask);
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            }
        }

        /**
         * Pauses first so the task is cancelled before the AudioRecord is released; afterwards
         * this instance is not resumed again, as onResume creates a new one.
         */
        public synchronized void releaseRecord() {
            Log.i("MusicFragment", "Start to release record!");
            pauseRecord();
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
        }

        /**
         * Starts capture only from the stopped state, then sets the flag before scheduling so the
         * first run does not return early.
         */
        public synchronized void resumeRecord() {
            Log.i("MusicFragment", "Start to resume record!");
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.startRecording();
            }
            isRecording = true;
            Scheduler.getInstance().schedule(recordTask,80L,0L);
        }

        public void setDataListener(PlayMusicService.IAudioRecordDataListener dataListener) {
            this.dataListener = dataListener;
        }

        /**
         * Recursive radix-2 FFT; the length must be a power of two. Lengths 0 and 1 return new
         * arrays, so every result is a fresh array.
         */
        public static Complex[] fft(Complex[] x) {
            // base case
            if (x.length == 0)
                return new Complex[0];
            if (x.length == 1)
                return new Complex[]{x[0]};
            // Only the current level's parity is checked: a length of 6 passes here and throws one
            // level down at length 3.
            if (x.length % 2 != 0) {
                throw new RuntimeException("n is not a power of 2");
            }

            // radix 2 Cooley-Tukey FFT

            // compute FFT of even terms
            Complex[] half = new Complex[x.length / 2];
            for (int k = 0; k < x.length / 2; k++) {
                half[k] = x[2*k];
            }
            // Reusing half for the odd terms is fine because fft returned a new array for q
            // instead of half itself.
            Complex[] q = fft(half);

            // compute FFT of odd terms
            for (int k = 0; k < x.length / 2; k++) {
                half[k] = x[2*k + 1];
            }
            Complex[] r = fft(half);

            // combine
            Complex[] y = new Complex[x.length];
            for (int k = 0; k < x.length / 2; k++) {
                // Twiddle factor e^(-2πik/n); for n 8 and k 2 the angle is -π/2, so wk is (0, -1).
                double kth = -2 * k * Math.PI / x.length;
                Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
                // Butterfly: the first half gets even plus twiddled odd and the second half gets
                // even minus twiddled odd.
                y[k]          = q[k].add(wk.multiply(r[k]));
                y[k + x.length / 2] = q[k].subtract(wk.multiply(r[k]));
            }
            return y;
        }

        /**
         * Doubles x until it passes value and returns the previous power. Example: 5 gives 4, 8
         * gives 8, and 0 or any negative gives 0.
         */
        public static int highestPowerOfTwoAtMost(int value) {
            int x;
            for (x = 1; x <= value; x <<= 1) {

            }
            return x >> 1;

        }
    }
}
