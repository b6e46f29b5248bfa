/*
 * Shows a confirmation screen telling the user that an email was sent, naming the address passed
 * in the "email" intent extra, and closes itself when the back button is tapped.
 */
package com.solravo.publifon3;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.cordova.payjoy.R;

public class ConfirmationActivity extends AppCompatActivity {
    private static final String TAG = "ConfirmationActivity";

    private ImageButton backImageButton;
    private TextView emailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        init();

        String email = getIntent().getStringExtra("email");
        // Without the extra, the text view keeps its layout text.
        if (email != null) {
            Log.d(TAG, "Email: " + email);
            emailTextView.setText("Hemos enviado un correo\n\n" + email);
        }

    }

    private void init() {
        backImageButton = findViewById(R.id.boton_regresar_button);

        // finish returns to whichever screen started this one.
        backImageButton.setOnClickListener(v -> finish());

        emailTextView = findViewById(R.id.hemos_enviado_un_cor_text_view);
    }
}
