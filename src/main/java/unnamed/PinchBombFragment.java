/*
 * Hosts a 30-second throwing game. It inflates the layout, binds the monkey, barrel, scoreboards
 * and the parallel per-index bomb, hint and container views, and gives each found bomb a
 * BombTouchListener. A layout-change listener re-places the containers, barrel and boards whenever
 * the layout changes. A touch calls startOrTick; startGame schedules timerTask, which refreshes
 * the countdown and score until more than 30 s have passed, then stopGame cancels the timer and
 * shows the game-over dialog with the hit count. A startTime of 0 marks no running game, and
 * canStart gates any new start.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telink.bluetooth.powersilicon.R;

import java.util.Locale;

public class PinchBombFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = PinchBombFragment.class.getSimpleName();

    public ImageView closeButton;
    public ImageView barrel;
    public ImageView monkey;

    public RelativeLayout dengGround;
    public LinearLayout hitsBoard;
    public LinearLayout timeBoard;
    public TextView hitsScore;
    public TextView restTime;

    /**
     * The three id arrays are parallel: the same index names one bomb, its hint image and its
     * movable container.
     */
    public static final int[] dengIds = {
            R.id.deng0,
            R.id.deng1,
            R.id.deng2,
            R.id.deng3,
            R.id.deng4,
            R.id.deng5,
    };

    public static final int[] dengWeibaIds = {
            R.id.deng_weiba0,
            R.id.deng_weiba1,
            R.id.deng_weiba2,
            R.id.deng_weiba3,
            R.id.deng_weiba4,
            R.id.deng_weiba5,
    };

    public static final int[] dengGroundIds = {
            R.id.deng_ground_0,
            R.id.deng_ground_1,
            R.id.deng_ground_2,
            R.id.deng_ground_3,
            R.id.deng_ground_4,
            R.id.deng_ground_5,
    };

    /**
     * Sized from dengIds, so adding a bomb needs an entry in all three id arrays.
     */
    public ImageView[] dengs = new ImageView[dengIds.length];
    public ImageView[] dengWeibas = new ImageView[dengIds.length];
    public RelativeLayout[] dengGroundViews = new RelativeLayout[dengIds.length];

    public boolean hintsEnabled = true;

    /**
     * Read from the activity intent, defaulting to 0xffff; used as the target of colour commands
     * on hits.
     */
    public int meshAddress;

    public PinchBombFragment() {
    }

    /**
     * Rest position of every container, set by layoutUpdater and again on each bomb press.
     */
    public Point startPosition;
    /**
     * Posts the 160 ms post-hit reset.
     */
    public Handler handler = new Handler();
    /**
     * 0 while no game is running; startGame and stopGame test it.
     */
    public long startTime = 0;
    public int hits = 0;
    // Updates the countdown and score; ends the game after 30 seconds
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The scheduler runs this off the UI thread, so view updates are posted back to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long elapsed = System.currentTimeMillis() - startTime;
                    // A negative elapsed time (clock moved back) updates nothing; e.g. elapsed 12500
                    // shows "18S", since 30 - 12 = 18.
                    if (0 <= elapsed && elapsed <= 30 * 1000) {
                        restTime.setText((30 - (int) (elapsed / 1000)) + "S");
                        hitsScore.setText(Integer.toString(hits));
                    } else if (elapsed > 30 * 1000) {
                        // Past 30 s the round ends, and canStart stays false until "try again".
                        stopGame(false);
                    }
                }
            });
        }
    };
    /**
     * Cleared when a game starts and set again by "try again" or by leaving the page after a full
     * round.
     */
    public boolean canStart = true;
    /**
     * Every container starts at a point sized from the first bomb, centred with its bottom at 95%
     * of the ground height.
     */
    public Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            if (dengGround.getVisibility() == View.INVISIBLE) {
                dengGround.setVisibility(View.VISIBLE);
            }

            startPosition = new Point(dengGround.getWidth() / 2 - dengs[0].getWidth() / 2, (int) (dengGround.getHeight() * 0.95 - dengs[0].getHeight()));
            Point screenSize = AlarmUtils.getScreenSize();

            for (RelativeLayout dengGroundView : dengGroundViews) {
                dengGroundView.setX(startPosition.x);
                dengGroundView.setY(startPosition.y);
            }
            barrel.setX(dengGround.getWidth() / 2 - barrel.getWidth() / 2);
            barrel.setY((int) (dengGround.getHeight() * 0.95 - barrel.getHeight() + AlarmUtils.dpToPx(5.0)));

            // Boards are centred at 74/508 and 438/508 of the screen width; a 1016 px screen puts
            // hitsBoard's centre at 148 px.
            hitsBoard.setX(screenSize.x * 74 / 508 - hitsBoard.getWidth() / 2);
            timeBoard.setX(screenSize.x * 438 / 508 - timeBoard.getWidth() / 2);
        }
    };

    /**
     * Zeroing startTime and setting canStart lets startGame's guard pass.
     */
    private void onTryAgainClicked(AlertDialog dialog, View v) {
        startTime = 0;
        canStart = true;
        startGame();
        dialog.dismiss();
    }

    private void onExitClicked(AlertDialog dialog, View v) {
        getActivity().finish();
        dialog.dismiss();
    }

    /**
     * The layout is placed on the dialog window after show(); outside touches do not dismiss it.
     */
    public final void showGameOverDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog)
                .create();

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();

        window.setContentView(R.layout.pinch_game_over_view);
        Button try_again = window.findViewById(R.id.try_again);
        Button game_confirm = window.findViewById(R.id.game_confirm);
        TextView dialog_content = window.findViewById(R.id.dialog_content);

        try_again.setOnClickListener(view -> onTryAgainClicked(dialog, view));
        game_confirm.setOnClickListener(view -> onExitClicked(dialog, view));

        // Fills the share message with the final hit count.
        dialog_content.setText(String.format(Locale.getDefault(), AlarmUtils.getString(R.string.pinch_bomb_share_msg), hits));
    }

    public final synchronized void startGame() {
        // Both conditions are needed, so a running game or a round awaiting "try again" is not
        // restarted.
        if (startTime == 0 && canStart) {
            canStart = false;

            startTime = System.currentTimeMillis();
            hits = 0;

            // Runs the timer task every 1000 ms on the Scheduler, the first time right away.
            Scheduler.getInstance().schedule(timerTask, 1000L, 0L);
            // Resets the displayed score and countdown at once, before the first timer tick.
            hitsScore.setText("0");
            restTime.setText("30S");
        }
    }

    public final synchronized void stopGame(boolean leavePage) {
        // Does nothing when no game is running, so repeated calls do not show a second dialog.
        if (startTime != 0) {
            long elapsed = System.currentTimeMillis() - startTime;
            // Cleared before the dialog appears, so later touches start a new game only if
            // canStart allows it.
            startTime = 0;

            Scheduler.getInstance().cancel(timerTask);
            restTime.setText("0S");

            Log.i(TAG, "canStart: " + canStart);

            Runnable changeFlag = new Runnable() {
                @Override
                public void run() {
                    canStart = true;
                }
            };

            showGameOverDialog();

            // canStart is restored only when leaving the page after a full 30 s round; otherwise
            // it waits for "try again".
            if (!canStart && elapsed > 30 * 1000 && leavePage) {
                changeFlag.run();
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pinch_bomb, null);

        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        closeButton = rootView.findViewById(R.id.x);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        barrel = rootView.findViewById(R.id.barrel);
        // Before layout, the sizes read here are 0; layoutUpdater sets the final barrel position.
        barrel.setX(rootView.getWidth() / 2 - barrel.getWidth());
        barrel.setY((float) (rootView.getHeight() * 19.0 / 20.0 - barrel.getHeight()));

        dengGround = rootView.findViewById(R.id.deng_ground);
        hitsBoard = rootView.findViewById(R.id.hits_board);
        timeBoard = rootView.findViewById(R.id.time_board);
        hitsScore = rootView.findViewById(R.id.hits_score);
        restTime = rootView.findViewById(R.id.rest_time);

        monkey = rootView.findViewById(R.id.monkey);

        for (int i = 0; i < dengIds.length; i++) {
            dengs[i] = rootView.findViewById(dengIds[i]);
            dengWeibas[i] = rootView.findViewById(dengWeibaIds[i]);
            dengWeibas[i].setVisibility(View.INVISIBLE);
            dengGroundViews[i] = rootView.findViewById(dengGroundIds[i]);

            // A listener is attached only where the bomb view was found.
            if (dengs[i] != null) {
                dengs[i].setOnTouchListener(new BombTouchListener(this, i));
            }
        }

        // Each layout change re-runs layoutUpdater, so positions follow size changes.
        rootView.findViewById(R.id.detect_view_change).addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        layoutUpdater.run();
                    }
                }
        );

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Starts a game when none is running; otherwise it refreshes the countdown and score
     * immediately.
     */
    public final void startOrTick() {
        if (startTime == 0) {
            startGame();
        } else {
            timerTask.run();
        }
    }

    @Override
    public void onPause() {
        // Leaving the page ends a running round and shows its game-over dialog.
        stopGame(true);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
    }
}
