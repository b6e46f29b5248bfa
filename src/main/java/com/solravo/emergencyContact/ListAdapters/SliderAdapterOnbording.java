/*
 * Supplies the onboarding ViewPager with four pages built from string and drawable resources. The
 * constructor fills the item list once, from the context. instantiateItem inflates a page view,
 * fills its title and image, adds the view to the container and returns the view itself as the
 * page key. isViewFromObject compares against that key by identity, and destroyItem removes the
 * view again.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import io.cordova.payjoy.R;

import java.util.ArrayList;

/**
 * The four pages of the emergency-button onboarding, each a title with an image. SliderEmergency
 * draws one dot per page, so there must stay exactly four.
 */
public class SliderAdapterOnbording extends PagerAdapter {

    Context context;
    /**
     * The index in this list is the pager position; getCount returns its size, so positions run
     * from 0 to 3.
     */
    ArrayList<sliderItems> items = new ArrayList<>();

    public SliderAdapterOnbording(Context context) {
        this.context = context;
        items.add(new sliderItems(context.getString(R.string.slider_emergency_page1), R.drawable.slider_emergency_1));
        items.add(new sliderItems(context.getString(R.string.slider_emergency_page2), R.drawable.slider_emergency_2));
        items.add(new sliderItems(context.getString(R.string.slider_emergency_page3), R.drawable.slider_emergency_3));
        items.add(new sliderItems(context.getString(R.string.slider_emergency_page4), R.drawable.slider_emergency_4));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below; attaching it twice would throw.
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider_emergency, container, false);
        ((TextView) view.findViewById(R.id.txtSliderTitle)).setText(items.get(position).getTitle());
        ((ImageView) view.findViewById(R.id.imgSlider)).setImageResource(items.get(position).getImage());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The identity check works because instantiateItem returns the page view as its key.
        return view == object;
    }
}
