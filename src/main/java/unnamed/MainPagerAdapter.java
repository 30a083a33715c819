/*
 * Serves the fragments of the given list by index, so page order and count follow the list;
 * FragmentPagerAdapter keeps each created fragment in the FragmentManager and calls getItem again
 * only for a page it has not made.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen, one per fragment in the list.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept, not copied, so later changes to it show up in getCount.
     */
    private final List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
