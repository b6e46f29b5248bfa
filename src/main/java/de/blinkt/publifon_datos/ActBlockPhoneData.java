/*
 * Blocking screen that reads one flag from the app's private preferences and then lets the user
 * leave only by tapping one of two views. onCreate binds the views and reads "PhoneData"; only the
 * value "Data" changes the title and shows the image. Both click handlers just finish the
 * activity.
 */
package de.blinkt.publifon_datos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class  ActBlockPhoneData extends AppCompatActivity {

    private TextView txtGoEmergency,txtTitlePD;
    private ImageView imgSocialMedia,ImageClose;

    String PhoneData = "";
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_block_screen_pd);

        txtGoEmergency = findViewById(R.id.txtGoEmergency);
        txtTitlePD = findViewById(R.id.txtTitlePD);
        ImageClose = findViewById(R.id.ImageClose);
        imgSocialMedia = findViewById(R.id.imgSocialMedia);

        SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);

        PhoneData = sharedPreferences.getString("PhoneData", "");

        // Objects.equals tolerates null; any other stored value, including the "" default for a
        // missing key, keeps the layout's own title and image visibility.
        if (Objects.equals(PhoneData, "Data")) {
            txtTitlePD.setText("Datos");
            imgSocialMedia.setVisibility(View.VISIBLE);
        }

        txtGoEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * The empty body never calls super, so pressing back does not close this screen; only
     * txtGoEmergency and ImageClose do.
     */
    @Override
    public void onBackPressed() {
    }

}
