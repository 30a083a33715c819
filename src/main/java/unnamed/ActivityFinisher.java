package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes an {@link Activity} when a dialog is clicked or cancelled, or when run.
 */
public final class ActivityFinisher implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener,
        Runnable {

    public final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog finishes the activity just like clicking any button.
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        run();
    }

    @Override
    public void run() {
        activity.finish();
    }
}
