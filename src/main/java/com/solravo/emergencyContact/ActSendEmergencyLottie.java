/*
 * Plays the send_panic_button animation and records the current time under "time" in the
 * MyPrefsFile preferences that ActSelectContacts also uses. Leaving by the return button or by
 * Back both set "SendEmergency" to true in the same file. The button then opens emergencyActivity
 * and closes this screen, while Back just finishes normally.
 */
package com.solravo.emergencyContact;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import io.cordova.payjoy.R;

public class ActSendEmergencyLottie extends AppCompatActivity{


    LottieAnimationView lottieAnimationView;
    private Button btnReturnEmergency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_send_emergency_lottie);

        btnReturnEmergency = findViewById(R.id.btnReturnEmergency);
        lottieAnimationView = findViewById(R.id.animation);
        lottieAnimationView.setAnimation(R.raw.send_panic_button);
        lottieAnimationView.playAnimation();

        backButton();

        //Guardar el tiempo de envío
        SharedPreferences.Editor prefrencesEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        // Wall-clock milliseconds since the epoch, written again each time onCreate runs.
        long time = System.currentTimeMillis();
        prefrencesEditor.putLong("time",time).apply();
    }

    private void backButton() {
        btnReturnEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                editor.putBoolean("SendEmergency",true).apply();

                Intent redirectHome = new Intent(ActSendEmergencyLottie.this,emergencyActivity.class);
                startActivity(redirectHome);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        SharedPreferences.Editor prefrencesEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        // Saved with apply before super.onBackPressed finishes the screen, as on the button path.
        prefrencesEditor.putBoolean("SendEmergency",true);
        prefrencesEditor.apply();
        super.onBackPressed();
    }

}
