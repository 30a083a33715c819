/*
 * Turns a drag on one bomb image into a throw at the monkey. On press it records the start point
 * in dp, measures the ground and monkey to fix the angle window that counts as a hit, and starts
 * or ticks the fragment's game. On move, the bomb's container follows the finger. On release it
 * derives the throw angle and speed and animates the container either to the monkey or off the
 * screen along the throw direction. When that animation ends, a hit scores, bursts and sends a
 * colour command, while a miss only resets the container; either way the container is then sent to
 * the back of the ground layout.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telink.bluetooth.powersilicon.R;

public class BombTouchListener implements View.OnTouchListener {

    public final PinchBombFragment fragment;
    public final int position;

    /**
     * Press point in dp screen coordinates, the origin of the drag vector taken on release.
     */
    public Point touchDownPoint;

    /**
     * Screen location of the ground layout, converted to dp on each press and subtracted during
     * moves.
     */
    public int[] viewLocation;

    public Point touchUpPoint;
    public Point dragVector;
    public long touchDownTime = 0;

    /**
     * Ground height minus monkey height in px, the vertical leg used for the hit angles.
     */
    public double groundOffset;
    public double monkeyWidth;

    public double minAngle;
    public double maxAngle;

    public BombTouchListener(PinchBombFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
        this.viewLocation = new int[]{0, 0};
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Runs for every event, moves included, because this listener consumes every event it
        // receives.
        view.performClick();

        // A new flag and listener are built per event, but only the ones made on release are
        // attached, so the flag set in that same call decides the outcome.
        final BooleanState hitFlag = new BooleanState(false);
        Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the hint image that was shown while dragging.
                fragment.dengWeibas[position].setVisibility(View.INVISIBLE);

                if (hitFlag.enabled) {
                    fragment.hits++;

                    // The game is already running after a press, so this normally refreshes the
                    // score display at once.
                    fragment.startOrTick();
                    // The first sound plays about nine times in ten.
                    AlarmUtils.playSound(Math.random() > 0.1 ? R.raw.monkey_0 : R.raw.monkey_1);

                    // The previous image is kept so the delayed task can put it back after the
                    // burst.
                    final Drawable old = ((ImageView) view).getDrawable();
                    ((ImageView) view).setImageResource(R.drawable.pinch_bomb_burst);
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) view.getBackground();
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }

                    fragment.monkey.setImageResource(R.drawable.monkey_hitted);
                    // After 160 ms the monkey, bomb image and container position are restored on
                    // the UI thread.
                    fragment.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.monkey.setImageResource(R.drawable.monkey_normal);
                                    ((ImageView) view).setImageDrawable(old);
                                    fragment.dengGroundViews[position].setX(fragment.startPosition.x);
                                    fragment.dengGroundViews[position].setY(fragment.startPosition.y);
                                }
                            });
                            Log.i(PinchBombFragment.TAG, "Reset bomb!");
                        }
                    }, 160);

                    // Hue fraction is position/6 at full saturation and value; position 3 gives
                    // 0.5.
                    Scheduler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            CommandSender.sendColor(
                                    fragment.meshAddress,
                                    CommandSender.OPCODE_LIGHT,
                                    new ColorConversion.HsvColorBuilder(
                                            position * (1.0 / 6.0),
                                            1.0,
                                            1.0
                                    )
                            );
                        }
                    });
                } else {
                    // A miss returns to the start point at once, without the 160 ms delay.
                    fragment.dengGroundViews[position].setX(fragment.startPosition.x);
                    fragment.dengGroundViews[position].setY(fragment.startPosition.y);
                }

                // Removing and re-adding at index 0 makes the container the first child, drawn
                // beneath its siblings.
                fragment.dengGround.removeView(fragment.dengGroundViews[position]);
                fragment.dengGround.addView(fragment.dengGroundViews[position], 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled throw only returns to the start point; the hint and child order are
                // left as they are.
                fragment.dengGroundViews[position].setX(fragment.startPosition.x);
                fragment.dengGroundViews[position].setY(fragment.startPosition.y);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                touchDownPoint = new Point((int) AlarmUtils.pxToDp(event.getRawX()), (int) AlarmUtils.pxToDp(event.getRawY()));
                fragment.dengGround.getLocationOnScreen(viewLocation);
                viewLocation[0] = (int) AlarmUtils.pxToDp(viewLocation[0]);
                viewLocation[1] = (int) AlarmUtils.pxToDp(viewLocation[1]);
                // Start point centres the touched view horizontally, with its bottom at 95% of the
                // ground height.
                fragment.startPosition = new Point(fragment.dengGround.getWidth() / 2 - view.getWidth() / 2, (int) (fragment.dengGround.getHeight() * 0.95 - view.getHeight()));

                groundOffset = fragment.dengGround.getHeight() - fragment.monkey.getHeight();
                monkeyWidth = fragment.monkey.getWidth();

                // Throws aimed between these angles count as hits on the monkey
                minAngle = Math.atan2(groundOffset, monkeyWidth / 2);
                // For groundOffset 300 and monkeyWidth 200, minAngle ≈ 1.249 rad (71.6°) and
                // maxAngle ≈ 1.893 rad (108.4°), a window centred on straight up.
                maxAngle = Math.atan2(groundOffset, -monkeyWidth / 2);

                // The first press of a round starts the 30-second game.
                fragment.startOrTick();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Raw x goes to dp, the ground's dp left edge is subtracted, the result goes back
                // to px, and half the bomb width is removed to centre it under the finger.
                fragment.dengGroundViews[position].setX((int) AlarmUtils.dpToPx(AlarmUtils.pxToDp(event.getRawX()) - viewLocation[0]) - fragment.dengs[position].getWidth() / 2);
                fragment.dengGroundViews[position].setY((int) AlarmUtils.dpToPx(AlarmUtils.pxToDp(event.getRawY()) - viewLocation[1]) - fragment.dengs[position].getHeight() / 2);
                if (fragment.hintsEnabled) {
                    fragment.dengWeibas[position].setVisibility(View.VISIBLE);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                touchUpPoint = new Point((int) AlarmUtils.pxToDp(event.getRawX()), (int) AlarmUtils.pxToDp(event.getRawY()));
                dragVector = new Point(touchUpPoint.x - touchDownPoint.x, touchUpPoint.y - touchDownPoint.y);

                // A downward drag is mirrored upward, so (20, 50) becomes (20, -50) and every
                // throw goes up.
                if (dragVector.y > 0) {
                    dragVector.y = -dragVector.y;
                }

                double dragDistance = Math.pow(Math.pow(dragVector.x, 2) + Math.pow(dragVector.y, 2), 0.5);

                long touchDuration = System.currentTimeMillis() - touchDownTime;
                Point screenSize = AlarmUtils.getScreenSize();

                // Speed is in dp per ms, floored at 0.8; for example, 40 dp over 100 ms gives 0.4,
                // which is raised to 0.8.
                double speed = dragDistance / touchDuration;

                final double speedThreshold = 0.8;

                if (speed < speedThreshold) {
                    speed = speedThreshold;
                }

                double angle;
                double distance;

                hitFlag.enabled = false;
                // Negating y makes "up" positive, so with y ≤ 0 the angle lies in [0, π]; a
                // straight-up drag (0, -50) gives π/2, inside the hit window.
                angle = Math.atan2(-dragVector.y, dragVector.x);
                if (minAngle <= angle && angle <= maxAngle) {
                    hitFlag.enabled = true;
                }

                if (angle < 0) {
                    angle = -angle;
                }

                Point endPoint;

                // Hit target as a translation: x is groundOffset·cos(angle), and y is fixed at
                // minus (half the ground height minus the monkey height).
                endPoint = new Point((int) ((fragment.dengGround.getHeight() - fragment.monkey.getHeight()) * Math.cos(angle)), -((int) (fragment.dengGround.getHeight() * 0.5 - fragment.monkey.getHeight())));

                // The vertical gap divided by sin(angle) gives the path length along the throw; a
                // gap of 200 at π/2 gives 200.
                distance = Math.abs((touchUpPoint.y - endPoint.y) / Math.sin(angle));
                // Screen diagonal, used as the flight length of a miss.
                double imageSlideDistance = Math.pow(Math.pow(screenSize.x, 2) + Math.pow(screenSize.y, 2), 0.5);

                // A miss flies off along the throw direction for a screen diagonal
                if (!hitFlag.enabled) {
                    distance = imageSlideDistance;
                    endPoint = new Point((int) (touchDownPoint.x + imageSlideDistance * Math.cos(angle)), (int) (touchDownPoint.y - imageSlideDistance * Math.sin(angle)));
                }

                // Duration in ms is dp distance over speed; 1000 dp at 2 dp/ms gives 500 ms.
                double animationDur = AlarmUtils.pxToDp(distance) / speed;
                fragment.dengGroundViews[position].animate().setInterpolator(new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // Identity interpolation keeps the flight at constant speed.
                        return input;
                    }
                }).translationX(endPoint.x).translationY(endPoint.y).setDuration((long) animationDur).setListener(animationListener).start();

                break;
            }
        }

        // Returning true keeps later move and up events coming to this listener.
        return true;
    }
}
