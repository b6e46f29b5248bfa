/*
 * Explains a failed connection in a single TextView under a looping Lottie animation, and closes
 * when the accept button is tapped. Two intent booleans choose the content. The numbered list
 * emphasises either the mobile data step or the airplane mode step. When both flags are false, the
 * list is replaced by a shorter message asking the user to check signal and airplane mode.
 */
package com.solravo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import io.cordova.payjoy.R;

public class ConnectionWarningActivity extends AppCompatActivity {
    private LottieAnimationView warningConnectivityImageView;
    private TextView warningConnectivityTextView;
    private Button acceptButton;

    /**
     * Used as the bold title line in both versions of the message.
     */
    private static final String DISABLE_WIFI = "!Upps¡, algo salió mal...";
    private static final String ENABLE_CELLULAR_DATA = "\n1.-Activa tus datos móviles\n2.-Activa tus datos móviles\n3.-No actives el modo avión";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_warning);
        // Both flags default to false, so an Intent that carries neither gets the shorter signal
        // message below.
        boolean isCellularDataEnabled = getIntent().getBooleanExtra("isCellularDataEnabled", false);
        boolean isAirplaneModeOn = getIntent().getBooleanExtra("isAirplaneModeOn", false);

        this.warningConnectivityImageView = (LottieAnimationView) findViewById(R.id.warning_connectivity_image_view);
        this.warningConnectivityTextView = (TextView) findViewById(R.id.warning_connectivity_title_text_view);
        this.acceptButton = (Button) findViewById(R.id.accept_button);

        this.warningConnectivityImageView.setAnimation(R.raw.tutorial_page_2);
        this.warningConnectivityImageView.setRepeatCount(LottieDrawable.INFINITE);

        SpannableString disableWifiTextTitle = new SpannableString(DISABLE_WIFI);
        disableWifiTextTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, disableWifiTextTitle.length(), 0);

        SpannableString remember = new SpannableString("Recuerda lo siguiente: ");
        remember.setSpan(new RelativeSizeSpan(0.8f), 0, remember.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString enableMobileDataSpan = new SpannableString("1.- Activa tus datos móviles");
        // Emphasis swaps with airplane mode. When it is off, this step is bold at full size and
        // step 3 shrinks to 0.8; when it is on, the reverse applies.
        if (!isAirplaneModeOn) {
            enableMobileDataSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, enableMobileDataSpan.length(), 0);
        }
        enableMobileDataSpan.setSpan(new RelativeSizeSpan(!isAirplaneModeOn ? 1.0f : 0.8f), 0, enableMobileDataSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The Wi-Fi step is never emphasised and always shows at 0.8.
        SpannableString disableWIfiSpan = new SpannableString("2.- Apaga tu Wi-Fi");
        disableWIfiSpan.setSpan(new RelativeSizeSpan(0.8f), 0, disableWIfiSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString dontEnableFlightMode = new SpannableString("3.- No actives el modo avión");
        // For example, isAirplaneModeOn true makes step 3 bold at scale 1.0, while step 1 stays
        // plain weight at 0.8.
        if (isAirplaneModeOn) {
            dontEnableFlightMode.setSpan(new StyleSpan(Typeface.BOLD), 0, dontEnableFlightMode.length(), 0);
        }
        dontEnableFlightMode.setSpan(new RelativeSizeSpan(!isAirplaneModeOn ? 0.8f : 1.0f), 0, dontEnableFlightMode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString checkCellularData = new SpannableString("Revisa que cuentes con señal telefónica y no tengas activado el modo avión.");
        checkCellularData.setSpan(new RelativeSizeSpan(0.8f), 0, checkCellularData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each append keeps its spans, and the newlines between the parts put each part on its own
        // line.
        this.warningConnectivityTextView.append(disableWifiTextTitle);
        this.warningConnectivityTextView.append("\n");
        this.warningConnectivityTextView.append(remember);
        this.warningConnectivityTextView.append("\n");
        this.warningConnectivityTextView.append(enableMobileDataSpan);
        this.warningConnectivityTextView.append("\n");
        this.warningConnectivityTextView.append(disableWIfiSpan);
        this.warningConnectivityTextView.append("\n");
        this.warningConnectivityTextView.append(dontEnableFlightMode);

        // The full list is always built first. In this case, with cellular data off and airplane
        // mode off, setText("") clears it and only the title, the reminder and the signal hint are
        // appended again.
        if (!isCellularDataEnabled && !isAirplaneModeOn) {
            this.warningConnectivityTextView.setText("");
            this.warningConnectivityTextView.append(disableWifiTextTitle);
            this.warningConnectivityTextView.append("\n");
            this.warningConnectivityTextView.append(remember);
            this.warningConnectivityTextView.append("\n\n");
            this.warningConnectivityTextView.append(checkCellularData);
        }


        this.acceptButton.setOnClickListener(view -> finish());
    }
}
