/*
 * Builds one ViewPager page per package. instantiateItem inflates the page layout, sets the
 * package name, and fills packageApplicationsLayout with one row per application, showing its name
 * and its hours formatted by Utils.getFormatedTotalTime. It then adds the page to the container
 * and returns the page view itself as the page's key. destroyItem and isViewFromObject rely on
 * that key. The list passed to the constructor is held by reference, so getCount follows its
 * current size.
 */
package solravo.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.model.RedeemedCouponModel.Applications;
import solravo.model.RedeemedCouponModel.Package;

/**
 * One page per coupon package: the package name and a row per application with its free time.
 */
public class SelectPackageAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Package> packages;

    public SelectPackageAdapter(Context context, ArrayList<Package> packages) {
        this.context = context;
        this.packages = packages;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false so that inflate returns the page rather than the container; the
        // page is added once, after it is filled.
        View view = layoutInflater.inflate(R.layout.select_package_page, container, false);
        Package aPackage = packages.get(position);

        TextView packageNameTextView = view.findViewById(R.id.packageNameTextView);
        packageNameTextView.setText(aPackage.getName());

        LinearLayout applicationsLayout = view.findViewById(R.id.packageApplicationsLayout);
        for (Applications application : aPackage.getApplications()) {
            // Each row takes its layout parameters from applicationsLayout but is attached with
            // addView. A package with no applications leaves the layout empty.
            View row = layoutInflater.inflate(R.layout.select_application_list_item, applicationsLayout, false);
            ((TextView) row.findViewById(R.id.applicationName)).setText(application.getName());
            ((TextView) row.findViewById(R.id.sponsoredTime)).setText(Utils.getFormatedTotalTime(application.getHours()));
            applicationsLayout.addView(row);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the view as its own key.
        return view == object;
    }
}
