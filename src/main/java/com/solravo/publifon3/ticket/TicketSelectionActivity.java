/*
 * Menu screen that sends the user to one of three ticket flows. The scan and manual-entry buttons
 * open their activities directly. The third button first makes sure both camera and storage-read
 * permissions are granted and opens OcrActivity only if they are. If any are missing, that tap
 * only asks for the missing ones, so the OCR screen opens on a later tap made once both are
 * granted.
 */
package com.solravo.publifon3.ticket;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.ocr.OcrActivity;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import java.util.ArrayList;

public class TicketSelectionActivity extends AppCompatActivity {

    /**
     * Checked only for the OCR button; the scan button relies on ScanTicketActivity asking for
     * camera access itself.
     */
    public static final String[] PERMISSIONS_NEEDED = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private Button scanTicketCardButton;
    private Button enterManualButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_selection);
        init();
    }

    private void init() {
        scanTicketCardButton = findViewById(R.id.scanTicketButton);
        scanTicketCardButton.setOnClickListener(v -> Publfon3Utils.sendToActivity(this, ScanTicketActivity.class, ""));
        enterManualButton = findViewById(R.id.enterManualButton);
        enterManualButton.setOnClickListener(v -> Publfon3Utils.sendToActivity(this, ManualTicketActivity.class, ""));
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());

        // When a permission is missing, this tap only raises the request and does not open the OCR
        // screen.
        findViewById(R.id.scanTicketSoriana).setOnClickListener(v -> {
            if (!hasPermissions(this)) {
                askForPermissions(Constants.FIRST_PERMISSION_REQUEST);
            } else {
                startActivity(new Intent(this, OcrActivity.class));
            }
            });
    }

    /**
     * Static, so it can check any Context. Below API 23, permissions are granted at install time,
     * so the loop is skipped and true is returned.
     */
    public static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS_NEEDED) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests only the permissions not yet granted. For example, if only the camera is allowed,
     * the array holds just READ_EXTERNAL_STORAGE. If all are granted, nothing is requested and no
     * result callback follows.
     */
    public void askForPermissions(int request_code) {
        ArrayList<String> permissions_denied = new ArrayList<>();
        for (String permission : PERMISSIONS_NEEDED) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions_denied.add(permission);
            }
        }
        if (!permissions_denied.isEmpty()) {
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);
            ActivityCompat.requestPermissions(this, permissions_denied_array, request_code);
        }
    }

}
