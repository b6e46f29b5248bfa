package com.solravo.publifon3;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.solravo.ActTerminosCondiciones;

import io.cordova.payjoy.R;

/**
 * Tutorial screen: plays a Lottie animation when memory allows. The animation's end, or its
 * failure to play (low memory, a load error, a cancel), leads on to the form or to the terms.
 */
public class QRTutorialActivity extends AppCompatActivity implements ComponentCallbacks2 {
    public static final String LOTTIE_IMAGES_FOLDER_PATH = "images/";
    private static final String TAG = "QRTutorialActivity";
    private LottieAnimationView qrLottieTutorialAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_tutorial);
        qrLottieTutorialAnimation = findViewById(R.id.qrLottieTutorialAnimation);
        // lowMemory is the system's current low-memory flag. When it is set, the animation is
        // never loaded.
        if (!getAvailableMemory().lowMemory) {
            try {
                // Any failure to load or play is caught and shown as a toast with the exception
                // message, and the screen moves on.
                // A load that fails later, off this call, also moves on.
                qrLottieTutorialAnimation.setFailureListener(t -> showFormOrTermsAndConditions());
                qrLottieTutorialAnimation.setAnimation(R.raw.animacionnutri2023);
                qrLottieTutorialAnimation.playAnimation();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                showFormOrTermsAndConditions();
            }

        } else {
            qrLottieTutorialAnimation.cancelAnimation();
            System.gc();
            Toast.makeText(this, "Tu dispositivo cuenta con muy poca memoria disponible", Toast.LENGTH_SHORT).show();
            showFormOrTermsAndConditions();
        }

        // The listener is added after playAnimation, so it applies only to callbacks that arrive
        // from here on.
        qrLottieTutorialAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Memory is checked again at start and on every repeat, so a looping animation
                // stops once the system reports low memory.
                if (getAvailableMemory().lowMemory){
                    animator.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showFormOrTermsAndConditions();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (!isFinishing()) showFormOrTermsAndConditions();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (getAvailableMemory().lowMemory){
                    animator.cancel();
                }
            }
        });
    }

    /**
     * Picks the next screen from the "hasAcceptedTerms" flag. If the flag is missing it defaults
     * to false, so the terms web view opens with the first-time extras.
     */
    private void showFormOrTermsAndConditions() {
        Intent nextScreen;
        //Checks if the user already Accepted the Terms and Conditions
        if(getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getBoolean("hasAcceptedTerms", false)){

            nextScreen = new Intent(this, QRFragmentsActivity.class);
        } else {
            nextScreen = new Intent(this, ActTerminosCondiciones.class);
            nextScreen.putExtra("from", "qrTutorial");
            nextScreen.putExtra("IsFirstTime", true);
        }
        // finish only schedules teardown, so startActivity still runs, and the tutorial is not
        // left on the back stack.
        finish();
        startActivity(nextScreen);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Returns a fresh snapshot on each call. Memory state can change between checks.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
