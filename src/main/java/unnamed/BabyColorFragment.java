package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telink.bluetooth.powersilicon.R;

/**
 * Color quiz: shows an image, speaks a color name, tints the mesh light with that color and checks
 * which of eight color buttons is tapped.
 */
public class BabyColorFragment extends BaseFragment {

    // Color button IDs
    public static int[] buttonIds = {R.id.red, R.id.orange, R.id.yellow, R.id.green, R.id.cyan, R.id.blue, R.id.purple, R.id.pink};

    // Language options
    public static String[] languages = {"EN", "CHS"};

    // Voice clip resources
    public static int[][] voiceClips = {
            {R.raw.red_en, R.raw.orange_en, R.raw.yellow_en, R.raw.green_en,
                    R.raw.cyan_en, R.raw.blue_en, R.raw.purple_en, R.raw.pink_en},
            {R.raw.red_chs, R.raw.orange_chs, R.raw.yellow_chs, R.raw.green_chs,
                    R.raw.cyan_chs, R.raw.blue_chs, R.raw.purple_chs, R.raw.pink_chs}
    };

    // Feedback sounds
    public static int[][] feedbackClips = {
            {R.raw.year_right_en, R.raw.aha_wong_en},
            {R.raw.right_chs, R.raw.wrong_chs}
    };

    // Question image resources
    public static int[] imageIds = {
            R.drawable.blue_sky_sea, R.drawable.cyan_stone, R.drawable.green_lotus, R.drawable.pink_doll,
            R.drawable.pink_ted_bear, R.drawable.red_apple, R.drawable.yellow_banana, R.drawable.blue_stone,
            R.drawable.green_bean, R.drawable.orange, R.drawable.pink_flower, R.drawable.purple_flower,
            R.drawable.red_rose, R.drawable.yellow_duck, R.drawable.cyan_clothes, R.drawable.green_grass,
            R.drawable.orange_cloud, R.drawable.pink_lotus, R.drawable.purple_windmill, R.drawable.red_sugar
    };

    // Correct answer indices for each question
    public static int[] answerIndices = {5, 4, 3, 7, 7, 0, 2, 5, 3, 1, 7, 6, 0, 2, 4, 3, 1, 7, 6, 0};

    static {
        // Eight buttons are assumed by colorViews, the setup loop and colorHues, and every
        // image needs exactly one answer; a mismatch fails class loading.
        if ((buttonIds.length != 8) || (imageIds.length != answerIndices.length)) {
            throw new IllegalArgumentException(BabyColorFragment.class.getSimpleName() + " need fix!");
        }
    }

    /**
     * Draws slots over image indices, so answerIndices[slot] and imageIds[slot] must stay aligned.
     */
    public RandomSlots shuffler = new RandomSlots(imageIds.length);  // Random question order
    public ImageView[] colorViews = new ImageView[8];
    public int meshAddress;

    // Hue values for each color
    public float[] colorHues = {0, 0.04f, 0.166667f, 0.33333f, 0.472222f, 0.66667f, 0.79f, 0.975f};

    /**
     * Index into buttonIds, voiceClips rows and colorHues, range 0..7.
     */
    public int currentAnswer = 0;   // Current correct answer index
    /**
     * Row of voiceClips and feedbackClips; stays 0 (EN) when LANG matches no entry.
     */
    public int languageIndex = 0;   // Current language index
    public ImageView galleryView;
    public ImageView closeView;
    public Button nextButton;

    private void onColorClick(int colorIndex, View view) {
        AlarmUtils.animateClick(view);
        checkAnswer(colorIndex);
    }

    private void onNextClick(View view) {
        AlarmUtils.animateClick(view);
        nextRound();
    }

    private void onCloseClick(View view) {
        getActivity().finish();
    }

    private void scheduleAdvance() {
        // Moves back to the UI thread because nextRound touches views. A page left in the meantime
        // skips it; onResume starts the next round.
        if (isResumed()) {
            getActivity().runOnUiThread(this::advanceRound);
        }
    }

    private void sendAnswerColor() {
        // Hue from colorHues at full saturation and value; for example, answer 2 gives hue
        // 0.166667.
        CommandSender.sendColor(meshAddress, CommandSender.OPCODE_LIGHT,
                new ColorConversion.HsvColorBuilder(colorHues[currentAnswer], 1.0D, 1.0D));
    }

    private void advanceRound() {
        nextRound();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_baby_color, container, false);

        // 0xFFFF is used when the intent carries no address.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);

        // Select language from the LANG string resource
        for (int i = 0; i < languages.length; i++) {
            // The first matching language wins.
            if (languages[i].equalsIgnoreCase(AlarmUtils.getString(R.string.LANG))) {
                languageIndex = i;
                break;
            }
        }

        // Wire up color buttons
        for (int i = 0; i < 8; i++) {
            colorViews[i] = view.findViewById(buttonIds[i]);
            final int index = i;
            colorViews[i].setOnClickListener(v -> onColorClick(index, v));
        }

        galleryView = view.findViewById(R.id.galary);
        closeView = view.findViewById(R.id.x);

        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(v -> onNextClick(v));
        closeView.setOnClickListener(v -> onCloseClick(v));

        return view;
    }

    public final void checkAnswer(int selectedColor) {
        boolean correct = (selectedColor == currentAnswer);
        // Column 0 holds the "right" sound and column 1 the "wrong" one.
        AlarmUtils.playSound(feedbackClips[languageIndex][correct ? 0 : 1]);
        if (correct) {
            // Only a correct answer advances, after 1.5 s so the feedback clip can play; a wrong
            // answer leaves the round open.
            Scheduler.getInstance().postDelayed(() -> scheduleAdvance(), 1500L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        nextRound();
    }

    public final void nextRound() {
        int slot = shuffler.nextRandomSlot();
        currentAnswer = answerIndices[slot];
        galleryView.setImageResource(imageIds[slot]);
        AlarmUtils.playSound(voiceClips[languageIndex][currentAnswer]);
        // Posted after currentAnswer is set, so the light uses this round's hue.
        Scheduler.getInstance().post(() -> sendAnswerColor());
    }
}
