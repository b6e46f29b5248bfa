/*
 * Shows a tutorial screen with three arrow images loaded by Glide, a text that closes it, and a
 * how-to-dial image that taps show and hide. A Timer started in onCreate fires every 1500 ms and
 * posts a fade-out-and-back animation to the UI thread, blinking each arrow in turn. onDestroy
 * cancels the timer.
 */
package com.solravo.voz;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VozTutorialActivity extends AppCompatActivity {


    private ImageView menuArrow, dialArrow, contactsArrow;
    private TextView menuText, dialText, contactsText, backText;

    private TextView howToDial;
    private ImageView howToDialImage;

    /**
     * Each screen has its own timer, started in onCreate and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Index of the next arrow to blink. It is only read and changed inside the UI-thread runnable,
     * which keeps it between 0 and 2.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voz_tutorial);

        //Cargar vistas
        menuArrow = (ImageView) findViewById(R.id.menuArrow);
        dialArrow = (ImageView) findViewById(R.id.dialArrow);
        contactsArrow = (ImageView) findViewById(R.id.contactsArrow);
        menuText = (TextView) findViewById(R.id.menuText);
        dialText = (TextView) findViewById(R.id.dialText);
        contactsText = (TextView) findViewById(R.id.contactsText);
        backText = (TextView) findViewById(R.id.vozBackTextView);
        howToDial = (TextView) findViewById(R.id.dial_rules_title);
        howToDialImage = (ImageView) findViewById(R.id.how_to_dial_image);

        //En caso de presionar el textview se cierra la activity
        backText.setOnClickListener(view -> {
            finish();
        });

        //Mostrar las reglas de como marcar
        howToDial.setOnClickListener(view -> {
            // Tapping the title shows the rules image, and tapping the image hides it again with
            // GONE.
            howToDialImage.setVisibility(View.VISIBLE);
        });

        //Ocultar las reglas de como marcar
        howToDialImage.setOnClickListener(view -> {
            howToDialImage.setVisibility(View.GONE);
        });

        //Agregar vistas al list
        ArrayList<ImageView> images = new ArrayList<>();

        //Agregar vistas al glide
        Glide.with(this).load(R.drawable.drawn_down_arrow_left).into(menuArrow);
        Glide.with(this).load(R.drawable.drawn_arrow).into(dialArrow);
        Glide.with(this).load(R.drawable.drawn_arrow).into(contactsArrow);

        // The order of insertion sets the blinking order: menu, then dial, then contacts.
        images.add(menuArrow);
        images.add(dialArrow);
        images.add(contactsArrow);

        startTimer(images);
    }

    //Arreglo de flechas
    private void startTimer(ArrayList<ImageView> images){
        timer = new Timer();
        // A TimerTask runs on the Timer's own thread, so the animation is posted through
        // runOnUiThread, because views may only be touched on the main thread.
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(800); //You can manage the blinking time with this parameter
                    anim.setInterpolator(new LinearInterpolator());
                    // One reverse repeat makes the arrow fade out over 800 ms and back in over
                    // another 800 ms.
                    anim.setRepeatCount(1);
                    anim.setRepeatMode(Animation.REVERSE);
                    // count is used and then incremented; after index 2 it becomes 3 and is reset,
                    // giving the sequence 0, 1, 2, 0 and so on.
                    images.get(count++).startAnimation(anim);
                    if(count > 2){
                        count = 0;
                    }
                });
            }
        };
        // The first blink comes after 1500 ms, then one follows every 1500 ms.
        timer.schedule(doAsyncTask, 1500, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further tasks from being scheduled once the activity is destroyed.
        timer.cancel();
    }

}
