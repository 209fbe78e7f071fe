/*
 * Hosts the onboarding pages in a ViewPager2. Five fragments are built in a fixed order, and that
 * list order is the swipe order of the pages. OnboardAdapter turns positions into those fragments.
 * The pager and adapter are set up once, in onCreate.
 */
package com.jaldatec.dictate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jaldatec.dictate.OnboardClasses.OnboardAdapter;
import com.jaldatec.dictate.OnboardClasses.OnboardGapLength;
import com.jaldatec.dictate.OnboardClasses.OnboardSpeed;
import com.jaldatec.dictate.OnboardClasses.OnboardTextLength;
import com.jaldatec.dictate.OnboardClasses.OnboardVoice;
import com.jaldatec.dictate.OnboardClasses.OnboardWelcome;

import java.util.ArrayList;
import java.util.List;

public class OnBoard extends AppCompatActivity {

    private ViewPager2 pager;
    private FragmentStateAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);
        // Pages are added in the order welcome, voice, speed, text length, gap length; changing
        // the add order changes the page order.
        List<Fragment> list = new ArrayList<>();
        list.add(new OnboardWelcome());
        list.add(new OnboardVoice());
        list.add(new OnboardSpeed());
        list.add(new OnboardTextLength());
        list.add(new OnboardGapLength());

        pager = findViewById(R.id.viewpager_onboard);
        pagerAdapter = new OnboardAdapter(this, list);
        pager.setAdapter(pagerAdapter);
    }
}
