/*
 * Shows one contact's name, avatar and phone numbers, and places a call through the web service to
 * the number the user picks. The number adapter reports each pick through onPhoneSelected, which
 * only records it. The accept button then runs callNumber, which packs that number with the saved
 * coupon code and VozActivity's coordinates into a request and registers this activity as the
 * response delegate. Once the response arrives, the activity closes itself after a fixed delay.
 * The saved coupon type decides whether a SharedStyles instance exists and is applied; in VOZ mode
 * it stays null wherever it is passed on.
 */
package com.solravo.voz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;

import io.cordova.payjoy.R;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.voz.DialActivity.MobileNumberRecyclerViewAdapter;
import solravo.voz.Model.ContactModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class CallDialogActivity extends AppCompatActivity implements MobileNumberRecyclerViewAdapter.OnPhoneSelected, VozWebServices.MakeCallResponse {

    private ContactModel contactModel;
    private TextView contactName;
    private ImageView contactAvatar;
    private RecyclerView recyclerView;
    private MobileNumberRecyclerViewAdapter mobileNumberRecyclerViewAdapter;
    private Button acceptButton;
    private Button cancelButton;

    private SharedStyles sharedStyles;
    private ExtendedValidationActivity.CouponType couponType;
    private RedeemedCouponModel couponObject;
    private SharedPreferences sharedPreferences;

    /**
     * Null until the adapter reports a pick, and callNumber does nothing while it is null.
     */
    private String selectedNumber;

    private String selectedNumberType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_dialog);

        // The same preferences file supplies the saved JSON and coupon type here and the
        // couponCode read in callNumber.
        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
        couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        // The stored int is used as an index into CouponType.values(), VOZ when none is saved, and
        // reordering the enum changes which type is read back.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal())];

        if (!isVoz())
            sharedStyles = new SharedStyles(this, couponObject);

        Intent intent = getIntent();
        if (intent != null) {
            // The fields of contactModel are read below without a null check, so this activity
            // needs a ContactModel under the "contact" extra, as ContactFragment.call supplies.
            contactModel = intent.getParcelableExtra("contact");
        }

        recyclerView = findViewById(R.id.phone_numbers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing this registers the activity as the adapter's selection listener; sharedStyles is
        // null here in VOZ mode.
        mobileNumberRecyclerViewAdapter = new MobileNumberRecyclerViewAdapter(contactModel.mobileNumber, this, sharedStyles);
        recyclerView.setAdapter(mobileNumberRecyclerViewAdapter);

        acceptButton = findViewById(R.id.call_button);
        cancelButton = findViewById(R.id.cancel_button);

        acceptButton.setOnClickListener(view -> callNumber());
        cancelButton.setOnClickListener(view -> finish());

        contactName = findViewById(R.id.contact_name);
        contactName.setText(contactModel.name);

        contactAvatar = findViewById(R.id.contact_avatar);
        if (contactModel.photo != null) {

            contactAvatar.setImageBitmap(contactModel.photo);
            contactAvatar.setColorFilter(getResources().getColor(R.color.actually_transparent));
        }

        // Runs only after every view is looked up, because styleView styles those same fields.
        if (!isVoz())
            styleView();
    }

    private void callNumber() {
        if (selectedNumber == null)
            return;
        VozWebServices.MakeCallParams makeCallParams = new VozWebServices.MakeCallParams();

        // An absent coupon code is sent as an empty string.
        makeCallParams.coupon = sharedPreferences.getString("couponCode", "");
        makeCallParams.destinationNumber = Utils.cleanPhoneNumber(selectedNumber);
        makeCallParams.name = contactModel.name;
        makeCallParams.lat = VozActivity.latitude;
        makeCallParams.lng = VozActivity.longitude;
        makeCallParams.numberType = selectedNumberType;

        // A fresh service object serves each tap, and the delegate is set before makeCall so the
        // reply reaches onMakeCallResponse.
        VozWebServices vozWebServices = new VozWebServices(this);
        vozWebServices.makeCallDelegate = this;
        vozWebServices.makeCall(makeCallParams, sharedStyles);
    }

    private void styleView() {
        Log.d("aaaa", "Styling");

        sharedStyles.commonText(contactName);
        sharedStyles.commonButton(acceptButton);

        sharedStyles.commonButton(cancelButton);

        // The vector tint goes only on the placeholder image, leaving a real contact photo
        // untinted.
        if (contactModel.photo == null) {
            sharedStyles.vectorImageTint(contactAvatar);
        }
    }

    private boolean isVoz() {
        return couponType == ExtendedValidationActivity.CouponType.VOZ;
    }


    @Override
    public void onPhoneSelected(String phoneNumber, String type) {
        // Each pick overwrites the previous one, so the most recent pick is the one callNumber
        // sends.
        selectedNumber = phoneNumber;
        selectedNumberType = type;
    }

    @Override
    public void onMakeCallResponse(JSONObject response) {
        // The response body is not read; any reply schedules finish() 15000 ms, that is 15
        // seconds, later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 15000L);
    }
}
