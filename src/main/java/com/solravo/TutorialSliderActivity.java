/*
 * Shows a paged tutorial built from the tutorial_slides string array, with tab dots that follow
 * the pager. The next button moves forward one page at a time, and on the last page it opens
 * RedemptionSelectionActivity; the skip text opens that screen from any page. The activity stores
 * itself in a static field on creation and, on destruction, clears that field only if it still
 * points to this instance.
 */
package com.solravo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solravo.publifon3.RedemptionSelectionActivity;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Arrays;

import solravo.Utils.SliderAdapter;

/**
 * First-run tutorial: a few slides on how to redeem a coupon. "Siguiente" turns the page; on the
 * last page, or with "Omitir", the user goes on to RedemptionSelectionActivity. This screen stays
 * underneath; ValidateActivity finishes it through the static reference once a coupon is redeemed.
 */
public class TutorialSliderActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance, or null once that instance is destroyed.
     */
    public static Activity tutorialSliderActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_slider);
        tutorialSliderActivity = this;

        ArrayList<String> slides = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.tutorial_slides)));
        final ViewPager viewPager = findViewById(R.id.tutorialViewPager);
        viewPager.setAdapter(new SliderAdapter(this, slides, "#FFFFFF"));
        TabLayout tabLayout = findViewById(R.id.tutorialTabDots);
        tabLayout.setupWithViewPager(viewPager, true);

        final Button nextButton = findViewById(R.id.tutorialNextButton);
        TextView skipTextView = findViewById(R.id.tutorialSkipTextView);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 slides, position 2 (size − 1) shows tutorial_start and positions 0 and 1
                // show tutorial_next, so paging back restores the next label.
                nextButton.setText(position == slides.size() - 1 ? R.string.tutorial_start : R.string.tutorial_next);
            }
        });

        nextButton.setOnClickListener(view -> {
            // With 3 slides, indexes 0 and 1 advance the pager, and index 2 starts the next
            // screen.
            if (viewPager.getCurrentItem() < slides.size() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                toRedemptionSelection();
            }
        });
        skipTextView.setOnClickListener(view -> toRedemptionSelection());
    }

    /**
     * Does not finish this activity, so it remains on the back stack.
     */
    private void toRedemptionSelection() {
        startActivity(new Intent(this, RedemptionSelectionActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance's onDestroy from clearing a newer instance
        // that has already replaced it, for example after a recreation.
        if (tutorialSliderActivity == this)
            tutorialSliderActivity = null;
    }
}
