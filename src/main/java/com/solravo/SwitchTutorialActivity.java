/*
 * Shows a tutorial screen with a blinking arrow image and closes when its back control is pressed.
 * onCreate loads the arrow with Glide and starts an endless fade on it. When opened with the
 * isFromTutorialActivity extra set to true, it also changes the back text to a close hint.
 */
package com.solravo;

import android.content.SharedPreferences;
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

public class SwitchTutorialActivity extends AppCompatActivity {
    private static final String IS_FROM_TUTORIAL_ACTIVITY = "isFromTutorialActivity";

    /**
     * Static, so the preferences handle set in onCreate is reachable through the class itself.
     */
    public static SharedPreferences sharedPreferences;
    private ImageView imageView;
    private TextView backTextView;
    private boolean isFromTutorialActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_tutorial);

        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);

        imageView = findViewById(R.id.imageView);
        Glide.with(this).load(R.drawable.drawn_arrow).into(imageView);
        backTextView = findViewById(R.id.backTextView);


        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(800); // duration in milliseconds
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        // REVERSE with infinite repeats fades the arrow out over 800 ms and back in over 800 ms, a
        // 1.6 s blink cycle.
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);


        isFromTutorialActivity = getIntent().getBooleanExtra(IS_FROM_TUTORIAL_ACTIVITY, false);
        if (isFromTutorialActivity)
            backTextView.setText("Has click aquí para cerrar");
    }

    /**
     * Public with a single View parameter, the form an XML onClick handler needs; it only closes
     * the screen.
     */
    public void backButtonPressed(View view) {
        finish();
    }

}
