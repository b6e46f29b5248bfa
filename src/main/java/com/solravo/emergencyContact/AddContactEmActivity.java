/*
 * Asks the user to grant contact access before setting up emergency contacts, or lets them skip to
 * the dashboard instead. The add button is wired in onStart and calls requestContactPermission.
 * Without READ_CONTACTS, that method shows the system permission request under code 111. Once
 * access is already held, it marks this step as done in the shared preferences file, moves on to
 * EmergencyContactActivity and closes this screen.
 */
package com.solravo.emergencyContact;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.coppel.app.ui.ActCoppelDashboard;

import io.cordova.payjoy.R;

public class AddContactEmActivity extends AppCompatActivity {

    /**
     * Request code sent with the permission request so that its result can be told apart from
     * other requests.
     */
    private static final int CONTACT_REQUEST_CODE = 111;
    private Button btnAddContact;
    private ImageView ivReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_contact_em);
        btnAddContact = findViewById(R.id.btnAddContact);
        ivReturn = findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(view -> finish());
        // This option opens the dashboard and closes this screen, so going back does not return
        // here.
        findViewById(R.id.tvDespues).setOnClickListener(view -> {
            startActivity(new Intent(AddContactEmActivity.this,ActCoppelDashboard.class));
            finish();
        });
    }

    public void requestContactPermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request, so whether a rationale would be shown does not
            // change the behavior here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        CONTACT_REQUEST_CODE);
            }else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        CONTACT_REQUEST_CODE);
            }
        }else {
            // Only reached when the permission is already granted; the flag records that the
            // contacts step was passed with access in place.
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
            editor.putBoolean("PhoneDataAddContact", true);
            editor.apply();
            Intent i = new Intent(AddContactEmActivity.this, EmergencyContactActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        btnAddContact.setOnClickListener(view -> requestContactPermission());
    }
}
