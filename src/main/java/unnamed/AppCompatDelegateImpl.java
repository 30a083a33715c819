/*
 * Adapts this package's AppCompatDelegate onto androidx's delegate. Each constructor builds one
 * androidx delegate for an activity or a dialog, and every override forwards to it. Most calls
 * keep their names, but four map to differently named androidx methods: initialize, invalidate,
 * onSaveState and setContentViewWithParams. The androidx delegate expects its lifecycle calls from
 * the matching lifecycle methods of its host, so callers must keep that order.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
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

/** The delegate that AppCompatDelegate.create returns: it hands every call to androidx's own delegate. */
public class AppCompatDelegateImpl extends AppCompatDelegate {
    /**
     * One androidx delegate, fixed at construction; all state lives there.
     */
    private final androidx.appcompat.app.AppCompatDelegate delegate;

    public AppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        delegate = androidx.appcompat.app.AppCompatDelegate.create(activity, callback);
    }

    public AppCompatDelegateImpl(Dialog dialog, AppCompatCallback callback) {
        delegate = androidx.appcompat.app.AppCompatDelegate.create(dialog, callback);
    }

    @Override public void addContentView(View view, ViewGroup.LayoutParams params) { delegate.addContentView(view, params); }
    @Override public <T extends View> T findViewById(int id) { return delegate.findViewById(id); }
    @Override public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() { return delegate.getDrawerToggleDelegate(); }
    @Override public MenuInflater getMenuInflater() { return delegate.getMenuInflater(); }
    @Override public ActionBar getSupportActionBar() { return delegate.getSupportActionBar(); }
    /**
     * Maps to installViewFactory, which androidx expects before onCreate so that inflated widgets
     * get their AppCompat versions.
     */
    @Override public void initialize() { delegate.installViewFactory(); }
    /**
     * Invalidates only the options menu.
     */
    @Override public void invalidate() { delegate.invalidateOptionsMenu(); }
    @Override public void onConfigurationChanged(Configuration configuration) { delegate.onConfigurationChanged(configuration); }
    @Override public void onCreate(Bundle bundle) { delegate.onCreate(bundle); }
    @Override public void onDestroy() { delegate.onDestroy(); }
    @Override public void onPostCreate(Bundle bundle) { delegate.onPostCreate(bundle); }
    @Override public void onPostResume() { delegate.onPostResume(); }
    /**
     * Forwards to onSaveInstanceState.
     */
    @Override public void onSaveState(Bundle bundle) { delegate.onSaveInstanceState(bundle); }
    @Override public void onStart() { delegate.onStart(); }
    @Override public void onStop() { delegate.onStop(); }
    @Override public boolean requestWindowFeature(int i) { return delegate.requestWindowFeature(i); }
    @Override public void setContentView(View view) { delegate.setContentView(view); }
    /**
     * Forwards to the two-argument setContentView, which keeps the given layout params.
     */
    @Override public void setContentViewWithParams(View view, ViewGroup.LayoutParams layoutParams) { delegate.setContentView(view, layoutParams); }
    @Override public void setLocalNightMode(int i) { delegate.setLocalNightMode(i); }
    @Override public void setSupportActionBar(Toolbar toolbar) { delegate.setSupportActionBar(toolbar); }
    @Override public void setTitle(CharSequence charSequence) { delegate.setTitle(charSequence); }
    @Override public ActionMode startSupportActionMode(ActionMode.Callback callback) { return delegate.startSupportActionMode(callback); }
}
