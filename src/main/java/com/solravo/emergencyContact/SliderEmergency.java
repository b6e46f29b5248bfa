/*
 * Runs a four-page onboarding slider for emergency contacts, with a row of dots marking the
 * current page. onCreate fills the ViewPager from SliderAdapterOnbording, draws the dots for page
 * 0, and records in the shared preferences file that onboarding was shown. The page listener
 * redraws the dots and tracks currentPage for the next button. On the last page it swaps the next
 * and skip buttons for a finish button. Finishing opens ActSelectContacts and skipping opens
 * emergencyActivity, and both close this screen.
 */
package com.solravo.emergencyContact;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.emergencyContact.ListAdapters.SliderAdapterOnbording;

import io.cordova.payjoy.R;

public class SliderEmergency extends AppCompatActivity {
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private ViewPager mSliderViewPager;
    private LinearLayout mDotLayout;
    private SliderAdapterOnbording sliderAdapterOnbording;
    /**
     * Rebuilt on every page change, with one dot per page.
     */
    private TextView[] mDots;
    private TextView txtNext;
    private TextView txtOmit;
    private TextView txtFinish;
    /**
     * Set by the page listener; it is true only while the last page, index 3, is shown.
     */
    Boolean isLastPage = false;
    int currentPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_slider_emergency);
        mSliderViewPager = findViewById(R.id.slide_view_pager);
        mDotLayout = findViewById(R.id.indicadores);
        txtNext = findViewById(R.id.txtNext);
        txtOmit = findViewById(R.id.txtOmit);
        txtFinish = findViewById(R.id.txtFinish);

        sliderAdapterOnbording = new SliderAdapterOnbording(this);

        mSliderViewPager.setAdapter(sliderAdapterOnbording);
        addDotsIndicator(0);
        mSliderViewPager.setOnPageChangeListener(viewListener);
        // currentPage mirrors the page reported by onPageSelected and starts at 0, matching the
        // first page.
        txtNext.setOnClickListener(view-> mSliderViewPager.setCurrentItem(currentPage+1));
        txtFinish.setOnClickListener(view->selectContacts());
        txtOmit.setOnClickListener(view->startScreenEmergency());

        // Written as soon as the slider opens, so the flag is set even if the user leaves without
        // finishing or skipping.
        SharedPreferences.Editor editor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
        editor.putBoolean("onbording", true);
        editor.apply();
    }

    private void selectContacts(){
        Intent intent = new Intent(this, ActSelectContacts.class);
        intent.putExtra("showButtonDespues",true);
        // Started without asking for a result and followed by finish, so going back from the
        // picker does not return to the slider.
        startActivity(intent);
        finish();
    }
    private void startScreenEmergency(){
        Intent intent = new Intent(this, emergencyActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds all four dots in gray and then colors the one at position as selected. position
     * must be 0 to 3, or the array index throws.
     */
    public void addDotsIndicator(int position){
        mDots = new TextView[4];
        // Clearing the layout first keeps dots from piling up across page changes.
        mDotLayout.removeAllViews();
        for (int i = 0; i < mDots.length; i++){
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            mDots[i].setTextColor(getResources().getColor(R.color.gray));
            mDotLayout.addView(mDots[i]);
        }
        if(mDots.length > 0){
            mDots[position].setTextColor(getResources().getColor(R.color.item_selected));
        }
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            addDotsIndicator(position);
            currentPage = position;
            // Index 3 is the last of the four pages. There the finish button replaces next, and
            // skip becomes invisible but keeps its space, whereas next is removed from the layout
            // with GONE.
            if(position==3){
                txtOmit.setVisibility(View.INVISIBLE);
                txtNext.setVisibility(View.GONE);
                txtFinish.setVisibility(View.VISIBLE);
                isLastPage = true;
            }else {
                txtOmit.setVisibility(View.VISIBLE);
                txtNext.setVisibility(View.VISIBLE);
                txtFinish.setVisibility(View.GONE);
                isLastPage = false;
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
