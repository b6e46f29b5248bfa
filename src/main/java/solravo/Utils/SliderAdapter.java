/*
 * Backs a ViewPager that shows one notification string per page in a colour chosen by the caller.
 * instantiateItem inflates the slider layout, adds it to the container and returns the view itself
 * as the page key. destroyItem and isViewFromObject cast that key back to LinearLayout, so the
 * layout's root must be one. Returning POSITION_NONE makes every notifyDataSetChanged rebuild all
 * pages.
 */
package solravo.Utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import io.cordova.payjoy.R;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;
    ArrayList<String> notificationArrayList;
    String textColor;

    public SliderAdapter(Context context, ArrayList<String> notificationArrayList, String textColor) {
        this.context = context;
        this.notificationArrayList = notificationArrayList;
        this.textColor = textColor;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater field is refreshed for every page and is used only here.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.slider, container, false);

        LinearLayout sliderLinearLayout = view.findViewById(R.id.sliderLinearLayout);
        LinearLayout containerLinearLayout = view.findViewById(R.id.containerLinearLayout);
        TextView notificationTextView = view.findViewById(R.id.notificationTextView);

        // The size check keeps get from running on an empty list; getCount is 0 then as well.
        if (notificationArrayList.size() != 0) notificationTextView.setText(notificationArrayList.get(position));
        // textColor is parsed for every page, so it must be a string Color.parseColor accepts, or
        // instantiateItem throws.
        notificationTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(textColor)));
        view.setTag(1);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return notificationArrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == (LinearLayout) object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
