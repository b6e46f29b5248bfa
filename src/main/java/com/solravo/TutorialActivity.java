/*
 * Shows a tutorial screen whose three arrow images blink one after another while a back control
 * waits for the user. onCreate loads the arrows with Glide and starts a Timer that fades the next
 * arrow every 1.5 seconds on the UI thread. The static timer and counter are shared by every
 * instance. The timer is cancelled when the user leaves through the back control and again in
 * onDestroy. An intent extra decides whether leaving goes on to SwitchTutorialActivity or just
 * closes the screen.
 */
package com.solravo;

import android.content.Intent;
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

public class TutorialActivity extends AppCompatActivity {

    private static final String GO_TO_SWITCH_ACTIVITY = "goToSwitchActivity";
    private static final String IS_FROM_TUTORIAL_ACTIVITY = "isFromTutorialActivity";
    private TextView backTextView;
    private ImageView backImageView;
    private ImageView upArrowImageView;
    private ImageView leftDownArrowImageView;
    private ImageView rightDownArrowImageView;
    private boolean goToSwitchActivity = false;
    private static Timer timer;
    private static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        backTextView = findViewById(R.id.backTextView);
        backImageView = findViewById(R.id.backImageView);
        upArrowImageView = findViewById(R.id.upArrowImageView);
        leftDownArrowImageView = findViewById(R.id.leftDownArrowImageView);
        rightDownArrowImageView = findViewById(R.id.rightDownArrowImageView);

        ArrayList<ImageView> images = new ArrayList<>();

        Glide.with(this)
                .load(R.drawable.arrow_new)
                .into(upArrowImageView);

        Glide.with(this)
                .load(R.drawable.drawn_down_arrow_left)
                .into(leftDownArrowImageView);

        Glide.with(this)
                .load(R.drawable.drawn_down_arrow_right)
                .into(rightDownArrowImageView);

        // The order of insertion sets the blink order: up arrow first, then left, then right.
        images.add(upArrowImageView);
        images.add(leftDownArrowImageView);
        images.add(rightDownArrowImageView);

        goToSwitchActivity = getIntent().getBooleanExtra(GO_TO_SWITCH_ACTIVITY, false);

        // When the screen leads on to another tutorial, the back label is replaced with a prompt
        // to continue.
        if (goToSwitchActivity) {
            backTextView.setText("Haz click aquí para continuar");
        }

        startTimer(images);

        // Resetting the counter after scheduling is harmless because the first tick only runs 1.5
        // seconds later.
        count = 0;
    }

    public void backButtonPressed(View view) {
        if (goToSwitchActivity) {
            // The timer is stopped before leaving so no more ticks are posted to this finishing
            // activity.
            timer.cancel();
            finish();
            Intent intent = new Intent(this, SwitchTutorialActivity.class);
            // Flags the launched activity so it knows it was opened from this tutorial.
            intent.putExtra(IS_FROM_TUTORIAL_ACTIVITY, true);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void startTimer(final ArrayList<ImageView> images) {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the view animation is posted to the UI
                // thread.
                runOnUiThread(() -> {
                    Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible

                    animation.setDuration(800); // duration - 800 ms
                    animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
                    animation.setRepeatCount(1); // play once more, reversed
                    animation.setRepeatMode(Animation.REVERSE);

                    // The counter cycles through 0, 1 and 2. After index 2 it reaches 3 and is
                    // reset to 0, so each arrow blinks once every 4.5 seconds.
                    images.get(count++).startAnimation(animation);

                    if(count > 2) {
                        count = 0;
                    }
                });
            }
        };

        timer.schedule(task, 1500, 1500); // first run after 1.5 seconds, then every 1.5 seconds
    }
}
