/*
 * Runs a swipe-locked pager of registration steps (name, last name, postal code, age, email,
 * phone) that fills the shared QRActivity.infoModel. onCreate keeps the scanned unicode, reloads
 * stored user data when the DynamicLink uniqueid is empty, sets the user id and starts
 * GPS_Service. A receiver registered in onResume copies the latitude and longitude of each
 * location_update broadcast into the model. When the stored data has names, the pager jumps
 * straight to the phone step and IS_REGISTERED is set.
 */
package com.solravo.publifon3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.solravo.publifon3.adapters.SectionsStatePagerAdapter;
import com.solravo.publifon3.fragments.AgeFragment;
import com.solravo.publifon3.fragments.EmailFragment;
import com.solravo.publifon3.fragments.LastNameFragment;
import com.solravo.publifon3.fragments.NameFragment;
import com.solravo.publifon3.fragments.PhoneFragment;
import com.solravo.publifon3.fragments.PostalCodeFragment;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import java.util.Objects;

import solravo.service.GPS_Service;

public class QRFragmentsActivity extends AppCompatActivity {
    private static final String TAG = "QRFragmentsActivity";
    private ViewPager viewPager;
    private SectionsStatePagerAdapter sectionsStatePagerAdapter;
    private SharedPreferences sharedPreferences;
    public String qrValue = "";
    /**
     * Set only when the pager skips to the phone step because stored names exist; nothing here
     * resets it.
     */
    public static boolean IS_REGISTERED = false;
    /**
     * Set to the running instance in onCreate.
     */
    public static Activity qRFragmentsActivity;

    BroadcastReceiver broadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_fragments);

        qRFragmentsActivity = this;
        // Read before infoModel may be replaced below and set again afterwards, so the scanned
        // value survives the reload of user data.
        String unicode = QRActivity.infoModel.getUnicode();

        SharedPreferences prefs = getApplication().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = prefs.getString("uniqueid", "");

        // QRActivity clears uniqueid before a camera scan, so that path arrives here with the
        // stored user data reloaded.
        if (Objects.equals(uniqueid, "")){
            QRActivity.infoModel = Publfon3Utils.getUserData(this);
        }

        Log.d(TAG, "Names: " + QRActivity.infoModel.getUserNames());
        Log.d(TAG, "Last Names: " + QRActivity.infoModel.getUserLastNames());
        Log.d(TAG, "Age: " + QRActivity.infoModel.getAge());
        Log.d(TAG, "Postal code: " + QRActivity.infoModel.getPostalCode());
        Log.d(TAG, "PhoneNumber: " + QRActivity.infoModel.getPhoneNumber());

        QRActivity.infoModel.setUnicode(unicode);

        Log.d(TAG, "Unicode: " + QRActivity.infoModel.getUnicode());

        init();

        // Null when the starting intent has no value extra.
        qrValue = getIntent().getStringExtra("value");

        sharedPreferences = getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // Falls back to "0" when no user id is stored.
        String userId = sharedPreferences.getString("userID", "0");
        Log.d(TAG, "UserId: " + userId);

        QRActivity.infoModel.setUserID(userId);
        serviceStarter();

        // Same empty-uniqueid condition as above; the names come from the stored data loaded
        // there.
        if (Objects.equals(uniqueid, "") && !QRActivity.infoModel.getUserNames().isEmpty()){
            setViewPager(Constants.PHONE_FRAGMENT);
            IS_REGISTERED = true;
        }

    }

    private void init() {
        sectionsStatePagerAdapter = new SectionsStatePagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.containerViewPager);
        setupViewPagerAdapter(viewPager);
    }

    /**
     * Pages are added in this order, so the indexes passed to setViewPager follow it, from the
     * name page to the phone page.
     */
    private void setupViewPagerAdapter(ViewPager viewPager) {
        sectionsStatePagerAdapter.addFragment(new NameFragment(), "NameFragment");
        sectionsStatePagerAdapter.addFragment(new LastNameFragment(), "LastNameFragment");
        sectionsStatePagerAdapter.addFragment(new PostalCodeFragment(), "PostalCodeFragment");
        sectionsStatePagerAdapter.addFragment(new AgeFragment(), "AgeFragment");
        sectionsStatePagerAdapter.addFragment(new EmailFragment(), "EmailFragment");
        sectionsStatePagerAdapter.addFragment(new PhoneFragment(), "PhoneFragment");

        viewPager.setAdapter(sectionsStatePagerAdapter);

        // Consuming every touch blocks swiping, so pages change only through setViewPager.
        viewPager.setOnTouchListener((v, event) -> {
            // return false to enable interaction
            // return true to disable swipe
            return true;
        });
    }

    public void setViewPager(int fragmentNumber) {
        viewPager.setCurrentItem(fragmentNumber);
    }

    public void serviceStarter() {
        Intent intent = new Intent(getApplicationContext(), GPS_Service.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is built once and reused on later resumes.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both extras must be present; each value is parsed from its string form, so
                    // either a number or a numeric string works.
                    double latitude = Double.parseDouble(intent.getExtras().get("latitude").toString());
                    double longitude = Double.parseDouble(intent.getExtras().get("longitude").toString());

                    Log.d(TAG, "latitude: " + latitude);
                    Log.d(TAG, "longitude: " + longitude);

                    QRActivity.infoModel.setLatitude(latitude);
                    QRActivity.infoModel.setLongitude(longitude);
                }
            };
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("location_update"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guard covers a destroy that comes before any onResume, when no receiver exists.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

}
