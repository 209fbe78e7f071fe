/*
 * Serves a list of fragments given by the caller to a ViewPager2: the page count is the list size,
 * and page n is the n-th element of that list.
 */
package com.jaldatec.dictate.OnboardClasses;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * One page for each fragment of the list, in its order.
 */
public class OnboardAdapter extends FragmentStateAdapter {

    private List<Fragment> list;

    public OnboardAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> list) {
        super(fragmentActivity);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The stored instance itself is returned and no new fragment is created, so the list must
        // hold one fragment per page position.
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
