/*
 * Shows a tutorial screen with four arrow images that pulse one after another until the screen is
 * closed. onCreate loads each image with Glide and records in the shared preferences file that
 * this tutorial has been shown. It then hands the images, in a fixed order, to startTimer, whose
 * background timer posts a fade animation to the UI thread every 1.5 seconds. The static count
 * field picks the next image to pulse, and onDestroy stops the timer.
 */
package com.solravo.emergencyContact;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActTutorialEmergency extends AppCompatActivity {
    private ImageView btnClose;
    /**
     * Static, so it holds the timer of the most recently created instance, and onDestroy cancels
     * that one.
     */
    private static Timer timer;
    /**
     * Index into the image list of the next arrow to pulse, cycling from 0 to 3.
     */
    private static int count;
    private ImageView arrow_nav_comunication,arrow_emergency,arrow_btnemergency,arrow_em;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tutorial_emergency);
        arrow_emergency = findViewById(R.id.arrow_emergency);
        arrow_nav_comunication = findViewById(R.id.arrow_nav_comunication);
        arrow_btnemergency = findViewById(R.id.arrow_btnemergency);
        arrow_em = findViewById(R.id.arrow_em);
        btnClose = findViewById(R.id.btnClose);

        ArrayList<ImageView> images = new ArrayList<ImageView>();
        Glide.with(this).load(R.drawable.arrow_emergency).into(arrow_emergency);
        Glide.with(this).load(R.drawable.arrow_nav_comunication).into(arrow_nav_comunication);
        Glide.with(this).load(R.drawable.arrow_btnemergency).into(arrow_btnemergency);
        Glide.with(this).load(R.drawable.arrow_nav_comunication).into(arrow_em);
        SharedPreferences.Editor editor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
        // Stored under the class name so that other screens can tell the tutorial was already
        // seen; apply writes it asynchronously.
        editor.putBoolean("ActTutorialEmergency", true);
        editor.apply();
        btnClose.setOnClickListener(view -> finish());
        // The order the images are added here is the order the arrows pulse in.
        images.add(arrow_emergency);
        images.add(arrow_nav_comunication);
        images.add(arrow_btnemergency);
        images.add(arrow_em);
        startTimer(images);
        // The first task runs 1500 ms after scheduling, so this reset still happens before the
        // first pulse reads count.
        count = 0;
    }
    private void startTimer(ArrayList<ImageView> images) {
        timer = new Timer();


        TimerTask pulseTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's background thread, but views may only be animated
                // on the UI thread.
                runOnUiThread(() -> {
                    // Inicializar animacion
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                        /* Duración de la animación */
                    animation.setDuration(800);
                    /* Velocidad constante */
                    animation.setInterpolator(new LinearInterpolator());
                    /* Para que se repita (solo una)*/
                    animation.setRepeatCount(1);
                    /* Configuracion para que vaya y venga */
                    animation.setRepeatMode(Animation.REVERSE);

                    // Reads the index and then advances it. With count at 3 it animates the fourth
                    // image, count becomes 4 and is reset to 0, so the four entries repeat in
                    // order.
                    images.get(count++).startAnimation(animation);
                    if(count>3){
                        count = 0;
                    }
                });
            }
        };
        // The first pulse comes after 1.5 s and then one follows every 1.5 s. Each animation fades
        // out over 800 ms and back in over 800 ms, 1600 ms in all, so pulses on neighbouring
        // arrows overlap slightly.
        timer.schedule(pulseTask, 1500, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further pulses once the screen is gone, so the timer no longer posts animations
        // for views of a destroyed activity.
        timer.cancel();
    }

}
