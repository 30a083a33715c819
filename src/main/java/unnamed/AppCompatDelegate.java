/*
 * Abstract delegate that receives an activity's or dialog's lifecycle callbacks, content-view
 * calls, and action bar, menu and title requests; the static create methods return an
 * AppCompatDelegateImpl for either host. A process-wide registry of weak references to live
 * delegates is kept in activeDelegates, and every read or change of it happens under lock.
 * Subclasses implement the abstract members, while attachBaseContext, getLocalNightMode and
 * onThemeResourceChanged supply defaults.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class AppCompatDelegate {
    /**
     * Weak references keep registration from holding delegates in memory. Cleared entries stay
     * until the next add or remove sweeps them out.
     */
    public static final ArraySet<WeakReference<AppCompatDelegate>> activeDelegates = new ArraySet<>();
    public static final Object lock = new Object();
    /**
     * Starts at -100 and is what getDefaultNightMode returns. It is public and writable, and this
     * class only reads it.
     */
    public static int localNightMode = -100;

    public static int getDefaultNightMode() {
        return localNightMode;
    }

    public static void addActiveDelegate(AppCompatDelegate delegate) {
        synchronized (lock) {
            // Removing first keeps one entry per delegate. A fresh WeakReference never equals an
            // existing one, so the set alone would not collapse repeated adds.
            removeDelegateReferences(delegate);
            activeDelegates.add(new WeakReference<>(delegate));
        }
    }

    public static void removeActiveDelegate(AppCompatDelegate delegate) {
        synchronized (lock) {
            removeDelegateReferences(delegate);
        }
    }

    public static void removeDelegateReferences(AppCompatDelegate oldDelegate) {
        synchronized (lock) {
            // An explicit iterator lets entries be removed while walking. An entry goes if it
            // points at oldDelegate or its referent has been collected, so passing null removes
            // only collected entries.
            Iterator<WeakReference<AppCompatDelegate>> i = activeDelegates.iterator();
            while (i.hasNext()) {
                AppCompatDelegate delegate = i.next().get();
                if (delegate == oldDelegate || delegate == null) {
                    i.remove();
                }
            }
        }
    }

    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        return new AppCompatDelegateImpl(activity, callback);
    }

    public static AppCompatDelegate create(Dialog dialog, AppCompatCallback callback) {
        return new AppCompatDelegateImpl(dialog, callback);
    }

    public abstract void addContentView(View view, ViewGroup.LayoutParams params);

    public void attachBaseContext(Context context) {
    }

    public abstract <T extends View> T findViewById(int id);

    public abstract ActionBarDrawerToggle.Delegate getDrawerToggleDelegate();

    public int getLocalNightMode() {
        return -100;
    }

    public abstract MenuInflater getMenuInflater();

    public abstract ActionBar getSupportActionBar();

    public abstract void initialize();

    public abstract void invalidate();

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void onCreate(Bundle bundle);

    public abstract void onDestroy();

    public abstract void onPostCreate(Bundle bundle);

    public abstract void onPostResume();

    public abstract void onSaveState(Bundle bundle);

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean requestWindowFeature(int i);

    public void onThemeResourceChanged(int resourceId) {
    }

    public abstract void setContentView(View view);

    public abstract void setContentViewWithParams(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setLocalNightMode(int i);

    public abstract void setSupportActionBar(Toolbar toolbar);

    public abstract void setTitle(CharSequence charSequence);

    public abstract ActionMode startSupportActionMode(ActionMode.Callback callback);
}
