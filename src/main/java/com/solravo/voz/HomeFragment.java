/*
 * Shows a banner image for the current campaign and the date until which the coupon is valid. The
 * image URL is built from the environment, the stored campaignId and the screen density bucket,
 * then loaded with Picasso. If that load fails, the callback falls back to Utils.GET_IMAGE_VOZ
 * plus the stored HomeUrl. When the stored day of month differs from today's, checkImage asks
 * VozWebServices for the current image name, and onGetImageResponse reloads without caches if the
 * name changed. The expiry shown is the earlier of the coupon's own expiry and the campaign end
 * date, both read from shared preferences.
 */
package com.solravo.voz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solravo.ExtendedValidationActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.cordova.payjoy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.voz.WebServices.VozWebServices;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment implements VozWebServices.GetImageResponse {

    private final static String TAG = "HomeFragment";

    /**
     * Public and static, so a change here affects every later buildURL call; PRODUCTION selects
     * the production host.
     */
    public static Utils.Enviroments ENVIROMENT = Utils.Enviroments.PRODUCTION;


    private OnHomeInteractionListener mListener;

    /**
     * Captured when the fragment object is created, so checkImage and onGetImageResponse read the
     * day of month from that instant rather than the current time.
     */
    private Calendar calendar = Calendar.getInstance();

    private ImageView homeImage;

    private SharedPreferences sharedPreferences;

    private ExtendedValidationActivity.CouponType couponType;

    private SharedStyles sharedStyles;

    /**
     * Filled by buildURL, which onCreateView runs before the Picasso loads that read it.
     */
    private String url;

    //Views
    private TextView expirationDate;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Obtain shared preferences
        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal())];

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        //Home image view
        homeImage = (ImageView) v.findViewById(R.id.homeImage);

        //Obtain url of the image
        buildURL();

        //Check image
        checkImage();

        //Get image
        Picasso.with(getActivity()).load(url).into(homeImage, picassoCallback);

        expirationDate = (TextView) v.findViewById(R.id.expiration_date);
        long couponExpTimestamp = getVozExpTimestamp();
        String couponExpireDate = Utils.timestampToFormat(couponExpTimestamp);
        expirationDate.setText("Cupón válido hasta el " + TimeUtils.dateFormatter(couponExpireDate));

        //Apply custom styles
        if (couponType != ExtendedValidationActivity.CouponType.VOZ) {
            sharedStyles = new SharedStyles(getActivity(), Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")));

            styleFragment();
        }

        return v;
    }

    /**
     * The coupon expiry is redemptionTimestamp plus Hours_Valid hours in milliseconds; for
     * example, 48 hours adds 48 × 3,600,000 = 172,800,000 ms. The campaign end is the stored
     * EndingDate parsed as yyyy-MM-dd at local midnight. The earlier of the two timestamps is
     * returned.
     */
    public long getVozExpTimestamp() {
        long couponExpTimetamp;
        long redemptionTimestamp = sharedPreferences.getLong("redemptionTimestamp", 0);
        // The 60L factors make the multiplication long, so large hour counts do not overflow int.
        long milisValid = sharedPreferences.getInt("Hours_Valid", 0) * 60L * 60L * 1000L;
        couponExpTimetamp = redemptionTimestamp + milisValid;

        //Calculando el timestamp de la campaña
        Calendar campVoz = Calendar.getInstance();
        Locale spanish = new Locale("es", "ES");
        SimpleDateFormat vozSdf = new SimpleDateFormat("yyyy-MM-dd", spanish);
        String campString = sharedPreferences.getString("EndingDate", "1970-01-01");
        // If parsing fails, the calendar keeps the time it was created with, so the campaign side
        // becomes the current moment.
        try {
            campVoz.setTime(vozSdf.parse(campString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        long campExpTimestamp = campVoz.getTimeInMillis();

        Log.d(TAG, "test");

        //Revisando que fecha sea menor
        if (campExpTimestamp < couponExpTimetamp) {
            return campExpTimestamp;
        } else {
            return couponExpTimetamp;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHomeInteractionListener) {
            mListener = (OnHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Rounds the screen density up to the nearest standard bucket and appends that bucket's file
     * name. For example, 420 dpi is above XHIGH (320) and at most XXHIGH (480), so the URL ends in
     * xxhdpi.jpg. Anything above XXXHIGH also uses xxxhdpi.jpg.
     */
    public void buildURL() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        Log.d(TAG, "Density: " + density);

        if (ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            url = "https://voz-images.example/v3_beta/secciones/home/";
        } else {
            url = "https://sandbox.voz-images.example/v3_beta/secciones/home/";
        }

        url += sharedPreferences.getString("campaignId", "") + "/";
        url += "android/";

        //Modifying for new qualities
        if (density <= DisplayMetrics.DENSITY_LOW) {
            density = DisplayMetrics.DENSITY_LOW;
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            density = DisplayMetrics.DENSITY_MEDIUM;
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            density = DisplayMetrics.DENSITY_HIGH;
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            density = DisplayMetrics.DENSITY_XHIGH;
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            density = DisplayMetrics.DENSITY_XXHIGH;
        } else if (density <= DisplayMetrics.DENSITY_XXXHIGH) {
            density = DisplayMetrics.DENSITY_XXXHIGH;
        } else {
            density = DisplayMetrics.DENSITY_XXXHIGH;
        }

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                url += "ldpi.jpg";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                url += "mdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                url += "hdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                url += "xhdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                url += "xxhdpi.jpg";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                url += "xxxhdpi.jpg";
                break;
            default:
                url = Utils.GET_IMAGE_VOZ + sharedPreferences.getString("HomeUrl", "");
        }

        Log.d(TAG, url);

    }

    private String buildErrorUrl() {
        return Utils.GET_IMAGE_VOZ + sharedPreferences.getString("HomeUrl", "");
    }

    /**
     * Calls the web service only when the stored LastImageUpdate day differs from today's day of
     * month; the default of -1 forces a request on first run. The reply arrives in
     * onGetImageResponse.
     */
    public void checkImage() {
        int actualDay = calendar.get(Calendar.DAY_OF_MONTH);
        int oldDay = sharedPreferences.getInt("LastImageUpdate", -1);
        String couponCode = sharedPreferences.getString("couponCode", "");

        if (actualDay != oldDay) {
            VozWebServices wsClient = new VozWebServices(getActivity());
            wsClient.getImageDelegate = this;
            wsClient.getImageFromCoupon(couponCode);
        }


    }

    /**
     * Called only when sharedStyles was created, which happens for non-VOZ coupons.
     */
    public void styleFragment() {
        //Apply accents
        sharedStyles.accentuationText(expirationDate);
    }

    @Override
    public void onGetImageResponse(String response) {
        Log.d(TAG, response);
        String localImage = sharedPreferences.getString("HomeUrl", "");
        // A changed image name triggers a reload of the density URL that bypasses memory and
        // network caches, so a replaced file at the same address is fetched again. The new name is
        // stored afterwards.
        if (!response.equals(localImage)) {
            Picasso.with(getActivity()).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(homeImage, picassoCallback);
            sharedPreferences.edit().putString("HomeUrl", response).apply();
        }
        // The day is recorded even when nothing changed, so checkImage skips the request for the
        // rest of that day.
        sharedPreferences.edit().putInt("LastImageUpdate", calendar.get(Calendar.DAY_OF_MONTH)).apply();
    }

    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "Loaded image");
        }

        @Override
        public void onError() {
            // Loads the image from GET_IMAGE_VOZ plus the stored HomeUrl with no callback, so a
            // second failure is not retried.
            Picasso.with(getActivity()).load(buildErrorUrl()).into(homeImage);
        }
    };

    public enum Enviroments {
        DEBUG,
        PRE_PRODUCTION,
        PRODUCTION
    }

    public interface OnHomeInteractionListener {
        void onHomeInteraction();
    }
}
