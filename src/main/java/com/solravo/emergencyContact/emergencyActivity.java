/*
 * Runs an emergency screen around a panic button that must be held down. While it is held, a timer
 * fills a progress bar in steps of 40 toward 120. At the third step it sets SendWA and calls
 * sendMessage, which reads the device location and sends a WhatsAppAPI request with the stored
 * coupon; processQRCheckResult then handles the reported result. On every resume, onResSend
 * reloads flags from MyPrefsFile, decides whether the button stays locked after a recent alert,
 * and asks StatusBEAPI for the remaining uses, which onVerifyStatusBEResponse turns into visible
 * layouts. The screen also offers a confirmed 911 call through VozWebServices, coupon detail
 * dialogs, and unlink dialogs that clear stored state and start a LogOut. State is shared through
 * the MyPrefsFile, com.solravo, CuponEnableDis, DynamicLink and CUPON preference files.
 */
package com.solravo.emergencyContact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.solravo.ExtendedValidationActivity;
import com.solravo.FaqsActivity;
import com.solravo.MainActivity;
import com.solravo.TermsCondsActivity;
import com.solravo.emergencyContact.api.EmergencyServicesAPI;
import com.solravo.emergencyContact.api.StatusBEAPI;
import com.solravo.emergencyContact.api.WhatsAppAPI;
import com.solravo.voz.VozActivity;

import de.blinkt.publifon_datos.ActBlockPhoneData;

import io.cordova.payjoy.R;

import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.service.LocationLibrary;
import solravo.service.LogOut;
import solravo.service.UnlinkCouponRequest;
import solravo.voz.DialActivity.AsyncDBQuery;
import solravo.voz.DialActivity.DialRecyclerViewAdapter;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so the async helpers it creates can deliver results back
 * through their delegate fields, which each caller sets to this before calling execute.
 */
public class emergencyActivity extends AppCompatActivity implements VozWebServices.MakeCallResponse, WhatsAppAPI.OnWhatsappSend, StatusBEAPI.VerifyStatusBEResponse, EmergencyServicesAPI.VerifyEmergencyServicesResponse {
    /**
     * Public and static, so one value is shared by every instance of this activity; it is only
     * touched when isSwitchChecked is true.
     */
    public static SwitchCompat vpnSwitch;
    private ImageView ivContactEmerg, iv911, lottieAnimationView, menuImageView;
    private Button txtbtnPanic, acceptUnlinkUserButton, animationbutton, cancelUnlinkUserButton, acceptUserButton;
    /**
     * Mirrors "saveContact" in MyPrefsFile and is refreshed in onCreate and onResSend; while
     * false, pressing the panic button opens the add-contact dialog instead of starting the timer.
     */
    Boolean SaveContact = false;
    /**
     * Refreshed from "PhoneDataAddContact" in onResSend.
     */
    Boolean firstScreenAddContact = false;
    private LinearLayout prinicpalView, LayoutDisableButton, layoutService, linearLayout3;
    private TextView detailTextView, redemptionDateTextview, timeLeftTextView, expireDateTextView;
    private TextView txtPressButton, txtnumIntentos, txtAviso, txtMinPress, couponCodeTextView;
    /**
     * Set from data.remaining_attempts in the status response.
     */
    private int remaining_attempts;
    private String service_name, phone_number;
    private CardView couponDetailCardView;
    private NavigationView navigationMenu;
    /**
     * Both are in seconds and set by onResSend: finaltime is the time since the stored alert time,
     * and hours_total is the lock window derived from hours_activate.
     */
    private double finaltime, hours_total;
    private RecyclerView recyclerViewButtons, contactsRecycler;
    private boolean isSwitchChecked = false;
    private SharedPreferences sharedPreferences;
    /**
     * Chooses between the combo and plain dialog variants; any other value, including null,
     * selects the plain one.
     */
    private ExtendedValidationActivity.CouponType couponType;
    private URL image_url;
    private ImageView sponsorLogo;
    /**
     * Parsed in onCreate from the "jsonResponse" string in com.solravo; showInfoComboDialog
     * dereferences it and its nested objects.
     */
    private RedeemedCouponModel couponObject;
    private Dialog couponInfoDialog;
    Dialog dialog;
    private DialRecyclerViewAdapter mCallAdapter;
    /**
     * Shared by the unlink dialogs and activeCoupon; each of them calls setContentView again, so
     * the button and text fields below always point to the most recently inflated layout.
     */
    private Dialog unlinkDialog;
    private ImageView closeUnlinkDialogImageView;
    private TextView attentionTextView, warningTextView;
    private CardView unlinkCouponCardView;
    private Vibrator vibrator;
    /**
     * Progress accumulator for the hold timer: it gains 40 per tick and is reset to 0 when the
     * touch ends.
     */
    private int currentProgress = 0;
    /**
     * When null, onOptionsItemSelected reports every item as unhandled.
     */
    private ActionBarDrawerToggle toggle;
    private LocationLibrary ubicacion;
    /**
     * Holds the last "success" value from the status response.
     */
    private Boolean success;
    /**
     * Gate for sendMessage; only the third timer tick sets it to true, and sendMessage clears it
     * after sending, so each hold sends at most once.
     */
    private Boolean SendWA = false;
    /**
     * True while a sent alert is still within its lock window; onResSend recomputes it and the
     * bottom navigation consults it.
     */
    private Boolean SendEmergency = false;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private static final int CONTACT_REQUEST_CODE = 111;

    /**
     * Reads hours_activate again on every tap. With no active alert and a nonzero hours_activate,
     * it stores "Data" or "Phone" under PhoneData and opens ActBlockPhoneData; otherwise it goes
     * to MainActivity or VozActivity, both of which finish this screen.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener onNavigationItem = item -> {
        SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int hours_activate = prefs.getInt("hours_activate", 0);
        int itemId = item.getItemId();
        if (itemId == R.id.mobile_data) {
            if (!SendEmergency && hours_activate != 0) {
                editor.putString("PhoneData", "Data").apply();
                Intent blockIntent = new Intent(emergencyActivity.this, ActBlockPhoneData.class);
                startActivity(blockIntent);
            } else {
                startMainActivity();
            }
        } else if (itemId == R.id.phone) {
            if (!SendEmergency && hours_activate != 0) {
                editor.putString("PhoneData", "Phone").apply();
                Intent blockIntent = new Intent(emergencyActivity.this, ActBlockPhoneData.class);
                startActivity(blockIntent);
            } else {
                openVozActivity();
            }
        }
        // Returning false leaves the tapped item unselected in the bar.
        return false;
    };

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the layout because sendMessage reads the location from it on the first
        // press.
        ubicacion = new LocationLibrary(this, this.getClass().getSimpleName());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        unlinkDialog = new Dialog(emergencyActivity.this);

        // Must come before every findViewById call below, which would return null without it.
        setContentView(R.layout.coppel_activity_emergency);
        lottieAnimationView = findViewById(R.id.lottieSend);
        dialog = new Dialog(this);
        couponInfoDialog = new Dialog(emergencyActivity.this);

        txtbtnPanic = findViewById(R.id.txtbtnPanic);
        txtnumIntentos = findViewById(R.id.txtnumIntentos);
        menuImageView = findViewById(R.id.menuImageViews);
        // Both progress bars are declared further down as fields; they are assigned here.
        progressBarEnd = findViewById(R.id.progressBar2);
        progressBarStart = findViewById(R.id.progressStart);
        layoutService = findViewById(R.id.layoutService);
        linearLayout3 = findViewById(R.id.linearLayout3);
        LayoutDisableButton = findViewById(R.id.LayoutDisableButton);
        txtPressButton = findViewById(R.id.txtPressButton);
        txtAviso = findViewById(R.id.txtAviso);
        txtMinPress = findViewById(R.id.txtMinPress);
        txtbtnPanic.setVisibility(View.VISIBLE);
        iv911 = findViewById(R.id.iv911);
        ivContactEmerg = findViewById(R.id.ivContactEmerg);
        ((BottomNavigationView) findViewById(R.id.bottomNavigation)).setOnNavigationItemSelectedListener(onNavigationItem);

        // The filling bar stays hidden until the button is pressed, while the start bar shows the
        // resting state.
        progressBarEnd.setVisibility(View.GONE);
        recyclerViewButtons = findViewById(R.id.recyclerViewButtons);
        // Attaches the touch listener, so it has to run after txtbtnPanic, the progress bars and
        // txtMinPress have been found.
        animation();
        imgopen();
        // This file ("com.solravo") holds the coupon JSON, couponCode and timestamps. Contact and
        // alert state live in MY_SHARED_PREFRENCE, so keys must be read from the matching file.
        sharedPreferences = this.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // Written on every creation of this screen.
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();
        String jsonCoupon = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonCoupon);

        // This is the same file as MY_SHARED_PREFRENCE.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String logo = prefs.getString("urlLogo", "");
        SaveContact = prefs.getBoolean("saveContact", false);
        // Opens the tutorial on top of this screen while the flag is false; the unlink flows reset
        // the flag to false, so the tutorial appears again on the next creation.
        if (!prefs.getBoolean("ActTutorialEmergency", false)) {
            startActivity(new Intent(this, ActTutorialEmergency.class));
        }

        // The menu icon closes this screen, because back presses are ignored.
        menuImageView.setOnClickListener((View v) -> {
            finish();
        });
        iv911.setOnClickListener((View v) -> {
            dialogopen();
        });
        ivContactEmerg.setOnClickListener((View v) -> {
            Intent aContact = new Intent(emergencyActivity.this, AddContactEmActivity.class);
            startActivity(aContact);
        });

        if (isSwitchChecked) {
            createToastWithTimer("Tu servicio de datos ha sido desactivado para poder realizar llamadas, para volver a usar datos tendrás que activarlo de nuevo.");
            vpnSwitch.setChecked(false);
        }
        // Marks the coupon as enabled and the emergency button as active, and records this
        // screen's name under "Acitivty"; the unlink flows write the opposite values to the same
        // keys.
        SharedPreferences.Editor CuponEnableDis = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
        CuponEnableDis.putBoolean("CuponEnableDis", true).apply();
        CuponEnableDis.putBoolean("EmergencyBtnActive", true).apply();
        CuponEnableDis.putString("Acitivty", "emergencyActivity").apply();
    }


    /**
     * Android calls onResume right after onRestart, so onResSend and its status request also run
     * again there; the secondDynamic flag is cleared before activeCoupon, so the dialog opens only
     * once per flag.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        onResSend();
        Boolean secondDynamic = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).getBoolean("secondDynamic", false);
        if (secondDynamic) {
            SharedPreferences.Editor CuponEnableDis = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
            // Clearing the flag before showing the dialog stops the following onResume from
            // opening it a second time.
            CuponEnableDis.putBoolean("secondDynamic", false).apply();
            activeCoupon();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the lock state and the remaining uses each time the screen returns to the
        // foreground, for example after AddContactEmActivity has saved a contact.
        onResSend();
        Boolean secondDynamic = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).getBoolean("secondDynamic", false);
        if (secondDynamic) {
            SharedPreferences.Editor CuponEnableDis = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
            CuponEnableDis.putBoolean("secondDynamic", false).apply();
            activeCoupon();
        }
    }

    /**
     * Builds a header from menu_header with a fixed logo and empty text and adds it to
     * navigationMenu, which must be assigned before this is called.
     */
    public void onlyStyles() {
        //inflate the menu_header layout
        View headerView = getLayoutInflater().inflate(R.layout.menu_header, null);
        //find the ImageView and TextView in the layout
        ImageView headerLogoImageView = headerView.findViewById(R.id.headerImageView);
        TextView headerTextView = headerView.findViewById(R.id.headerTextView);
        //set the image resource and text
        headerLogoImageView.setImageResource(R.drawable.publifon);
        headerTextView.setText("");
        //set the header view to the menu
        navigationMenu.addHeaderView(headerView);
    }

    /**
     * progressBarEnd fills while the button is held and progressBarStart shows the resting state;
     * the touch listener swaps their visibility on press and release.
     */
    private ProgressBar progressBarEnd;
    private ProgressBar progressBarStart;

    /**
     * On API 26 and higher this uses a one-shot VibrationEffect at the default amplitude; older
     * devices use the duration-only overload.
     */
    private void vibrate(long milliseconds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public void animation() {
        // Advances the progress bar while the panic button is held down
        CountDownTimer timer = new CountDownTimer(11000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: the first three ticks give 40, 80 and 120, and a fourth would give 160.
                // ProgressBar clamps values above the max, so from the third tick on the bar stays
                // full at 120.
                currentProgress = currentProgress + 40;
                progressBarEnd.setProgress(currentProgress);
                progressBarEnd.setMax(120);

                // Shows the count 1, 2 or 3 with a short vibration at each step; the third step
                // vibrates for 1000 ms.
                if (currentProgress == 40) {
                    txtMinPress.setVisibility(View.VISIBLE);
                    txtMinPress.setText("1");
                    vibrate(250);
                } else if (currentProgress == 80) {
                    txtMinPress.setVisibility(View.VISIBLE);
                    txtMinPress.setText("2");
                    vibrate(250);
                } else if (currentProgress == 120) {
                    txtMinPress.setVisibility(View.VISIBLE);
                    txtMinPress.setText("3");
                    vibrate(1000);
                    // SendWA is set before sendMessage because sendMessage sends only when the
                    // flag is true.
                    SendWA = true;
                    sendMessage();
                } else {
                    // Any value other than 40, 80 or 120, meaning ticks after the third, hides the
                    // counter again.
                    txtMinPress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {

            }


        };//new CountDownTimer

        txtbtnPanic.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Swaps the resting bar for the filling bar as soon as the finger touches
                        // the button.
                        progressBarStart.setVisibility(View.GONE);
                        progressBarEnd.setVisibility(View.VISIBLE);
                        Log.e("hola", "Se presiono el boton");

                        vibrate(250);

                        // Without a saved contact the timer never starts, so the progress can't
                        // reach 120 and nothing is sent.
                        if (!SaveContact) {
                            dialogContact();
                        } else {
                            layoutService.setVisibility(View.GONE);
                            timer.start();
                        }
                        // SendWA is false at this point, since the last release or send cleared
                        // it, so this call only samples the location.
                        sendMessage();
                        break;

                    // Releasing, or the system cancelling the touch, resets progress, cancels the
                    // timer and clears SendWA. The next hold starts again from zero.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        layoutService.setVisibility(View.VISIBLE);
                        progressBarEnd.setProgress(0);
                        progressBarStart.setVisibility(View.VISIBLE);
                        progressBarEnd.setVisibility(View.GONE);
                        progressBarEnd.refreshDrawableState();
                        currentProgress = 0;
                        txtMinPress.setVisibility(View.GONE);
                        timer.cancel();
                        SendWA = false;
                        Log.e("hola", "MotionEvent.ACTION_up:");
                        break;

                    // Once the bar has reached 120, every finger movement calls sendMessage again;
                    // those calls send nothing unless SendWA is still set.
                    case MotionEvent.ACTION_MOVE:
                        if (progressBarEnd.getProgress() == 120) {
                            sendMessage();
                        }
                        break;

                    // Only logs.
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        Log.e("hola", "MotionEvent.ACTION_BUTTON_RELEASE:");
                }
                // Returning false lets the Button's own touch handling run; because a clickable
                // Button consumes ACTION_DOWN, the later MOVE and UP events still reach this
                // listener.
                return false;
            }
        });
    }

    /**
     * The coupon comes from the separate "CUPON" preference file, with an empty string if it is
     * missing.
     */
    private void sendMessage() {
        SharedPreferences sharedPref = getSharedPreferences(
                "CUPON", Context.MODE_PRIVATE);
        String cupon = sharedPref.getString("cupon", "");

        LatLng ubi = null;

        // Asks for the location twice and keeps only the second reading; ubi is dereferenced right
        // away, so getUbicacion is expected to return a value.
        for (int i = 0; i < 2; i++) {
            ubi = ubicacion.getLocation().getUbicacion();
            Log.e("UBICACION ", i + "" + "longitude: " + ubi.longitude + "latitude: " + ubi.latitude);
        }

        double longitude = ubi.longitude;
        double latitude = ubi.latitude;
        Log.e("Longitud y latitud", "longitude: " + longitude + "latitude: " + latitude);
        // Sends once, with the coupon and coordinates, only when the third tick has armed SendWA.
        // The delegate is set before execute so the result reaches this activity, and the flag is
        // cleared so repeated calls from ACTION_MOVE don't send again.
        if (SendWA) {
            WhatsAppAPI whatsAppAPI = new WhatsAppAPI(cupon, latitude, longitude);

            whatsAppAPI.delegate = this;
            whatsAppAPI.execute();
            SendWA = false;
        }

    }


    private void imgopen() {
        ImageView imgopen = findViewById(R.id.imgEmergency);
    }

    /**
     * Shows a non-cancelable confirmation: "Llamar" dismisses it and places the 911 call through
     * sendCalls, and "Cancelar" only dismisses it.
     */
    private void dialogopen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(emergencyActivity.this, R.style.AlertDialogTheme).setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert, findViewById(R.id.layoutcustomalert));
        builder.setView(view);
        ((TextView) view.findViewById(R.id.tvCustomAlertTitle)).setText("¿Estás seguro/a de que deseas realizar una llamada al 911?");
        ((TextView) view.findViewById(R.id.tvCustomAlertDesc)).setText(R.string.layout_custom_emergency_desc);
        ((TextView) view.findViewById(R.id.txtLlamar)).setText(R.string.layout_custom_Llamar);
        ((TextView) view.findViewById(R.id.txtCancelar)).setText(R.string.layout_custom_Cancelar);
        final AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.txtLlamar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                sendCalls();
            }
        });
        view.findViewById(R.id.txtCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The transparent window lets only the inflated layout's own background show.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Shown when the panic button is pressed with no saved contact. "Now" opens
     * AddContactEmActivity, whose result is read back on resume, and "next" only dismisses the
     * dialog.
     */
    private void dialogContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert, findViewById(R.id.layoutcustomalert));
        builder.setView(view);
        ((ImageView) view.findViewById(R.id.ivCustomAlertIcon)).setImageResource(R.drawable.ic_contact_emergency);
        ((TextView) view.findViewById(R.id.tvCustomAlertTitle)).setText(R.string.layout_custom_contact);
        ((TextView) view.findViewById(R.id.tvCustomAlertDesc)).setText(R.string.layout_custom_contact_desc);
        ((TextView) view.findViewById(R.id.txtLlamar)).setText(R.string.layout_custom_now);
        ((TextView) view.findViewById(R.id.txtCancelar)).setText(R.string.layout_custom_next);
        final AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.txtLlamar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent act = new Intent(emergencyActivity.this, AddContactEmActivity.class);
                startActivity(act);
            }
        });
        view.findViewById(R.id.txtCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Shows a new long toast on every 2000 ms tick of an 8000 ms timer, which keeps the message on
     * screen longer than a single toast would.
     */
    public void createToastWithTimer(String message) {
        new CountDownTimer(8000, 2000) {

            public void onTick(long millisUntilFinished) {
                Toast toast = Toast.makeText(emergencyActivity.this, message, Toast.LENGTH_LONG);
                toast.show();
            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Finishes this screen after starting VozActivity, so it is not kept behind it.
     */
    private void openVozActivity() {
        if (isSwitchChecked) {
            createToastWithTimer("Tu servicio de datos ha sido desactivado para poder realizar llamadas, para volver a usar datos tendrás que activarlo de nuevo.");
            vpnSwitch.setChecked(false);
        }
        Intent voiceIntent = new Intent(this, VozActivity.class);
        startActivity(voiceIntent);
        finish();
    }

    private void startMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movo_main_menu, menu);
        return true;
    }

    /**
     * Returns false before the superclass is reached whenever no drawer toggle exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toggle == null) {
            return false;
        }

        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * setContentView inflates the layout again on each call, so appending to getText() always
     * starts from the layout's own label text, and repeated openings don't pile up values.
     */
    public void showInfoComboDialog() {
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        couponDetailCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);
        detailTextView = couponInfoDialog.findViewById(R.id.detailTextView);
        redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);
        couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);
        // The VPN username from the parsed coupon is shown as the coupon code.
        couponCodeTextView.setText(couponCodeTextView.getText() + couponObject.getDataVPN().getUsername());

        String couponDateAndTimeRedemption = sharedPreferences.getString("couponDateAndTimeRedemption", "");
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(couponDateAndTimeRedemption)); //Only display redemption date
        String couponExpireDate = sharedPreferences.getString("couponExpireDate", "");
        // Time left is computed from the current date and time to the stored couponExpireDate
        // string.
        timeLeftTextView.setText(timeLeftTextView.getText() +
                Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(couponExpireDate)));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(couponExpireDate)); //Only display expiration date
        acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);
        // Color.parseColor throws IllegalArgumentException if the campaign's text color is not a
        // valid color string.
        acceptUserButton.setTextColor(Color.parseColor(couponObject.getCampaign().getTextColor()));
        sponsorLogo = couponInfoDialog.findViewById(R.id.sponsor_logo);
        // Glide loads the logo asynchronously, so the image may appear after the dialog is shown.
        Glide.with(this).load(couponObject.getCompany().getLogoURL()).into(sponsorLogo);

        acceptUserButton.setOnClickListener(view -> {
            couponInfoDialog.dismiss();
        });
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();
    }

    /**
     * COMBO and SELECCION_VOZ coupons use the combo dialog; every other value, including null,
     * uses the plain one.
     */
    public void showCorrespondingInfoDialog() {
        if (couponType == ExtendedValidationActivity.CouponType.COMBO || couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ)
            showInfoComboDialog();
        else
            showInfoDialog();
    }

    /**
     * Unlike the combo variant, this reads the code and redemption time straight from com.solravo
     * and takes the expiry from getVozExpTimestamp.
     */
    public void showInfoDialog() {
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        // The transparent drawable set just before show replaces this background.
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        couponDetailCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);
        detailTextView = couponInfoDialog.findViewById(R.id.detailTextView);
        redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);
        couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);
        String couponCode = sharedPreferences.getString("couponCode", "");
        couponCodeTextView.setText(couponCodeTextView.getText() + couponCode);
        redemptionDateTextview.setTextColor(getResources().getColor(R.color.black));
        // A missing timestamp defaults to 0, which is formatted as the epoch.
        long couponDateAndTimeRedemption = sharedPreferences.getLong("redemptionTimestamp", 0);
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(Utils.timestampToFormat(couponDateAndTimeRedemption))); //Only display redemption date
        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));
        long couponExpTimestamp = getVozExpTimestamp();
        String couponExpireDate = Utils.timestampToFormat(couponExpTimestamp);
        timeLeftTextView.setText(timeLeftTextView.getText() +
                Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(couponExpireDate)));
        expireDateTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(couponExpireDate)); //Only display expiration date
        acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);

        acceptUserButton.setOnClickListener(view -> {
            couponInfoDialog.dismiss();
        });
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();
    }

    /**
     * Returns the earlier of two instants: the redemption time plus Hours_Valid hours, and
     * midnight at the start of EndingDate, parsed with an es-ES locale in the device time zone.
     */
    public long getVozExpTimestamp() {
        long startTimestamp = sharedPreferences.getLong("redemptionTimestamp", 0);
        // One hour is 3,600,000 ms, and the long literals keep the product in long arithmetic.
        // Example: Hours_Valid 48 gives 172,800,000 ms added to the redemption timestamp.
        long millisValid = 60L * 60L * 1000L * sharedPreferences.getInt("Hours_Valid", 0);
        long endingTimestamp = startTimestamp + millisValid;
        Calendar campEndCal = Calendar.getInstance();
        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
        // With no stored EndingDate, the default parses to the start of 1970 in the device time
        // zone, and that instant is returned unless the redemption-based end is earlier still.
        String str_date = sharedPreferences.getString("EndingDate", "1970-01-01");

        try {
            // If parsing throws, the calendar keeps the current time, so the result becomes the
            // earlier of now and the redemption-based end.
            campEndCal.setTime(sdf.parse(str_date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        long unlockTime = campEndCal.getTimeInMillis();
        return (unlockTime < endingTimestamp) ? unlockTime : endingTimestamp;
    }

    /**
     * Uses the same type split as showCorrespondingInfoDialog.
     */
    public void showCorrespondingUnlinkDialog() {
        if (couponType == ExtendedValidationActivity.CouponType.COMBO || couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ)
            unlinkComboCouponDialog();
        else
            unlinkCouponDialog();
    }


    /**
     * Accepting is refused while a tunnel interface is up. Otherwise the dialog closes and a
     * suspend logout starts, without clearing the preferences that the plain variant clears.
     */
    public void unlinkComboCouponDialog() {
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);
        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        acceptUnlinkUserButton.setOnClickListener(view -> {
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                unlinkDialog.dismiss();
                LogOut logOut = createLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });
        closeUnlinkDialogImageView.setOnClickListener(view -> {
            unlinkDialog.dismiss();
        });
        cancelUnlinkUserButton.setOnClickListener(view -> {
            unlinkDialog.dismiss();
        });

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * Accepting is refused while a tunnel interface is up. Otherwise it resets the emergency,
     * contact and link state in three preference files and then starts a suspend logout.
     */
    public void unlinkCouponDialog() {
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);
        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        attentionTextView.setTextColor(Color.parseColor("#EE0000"));
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        warningTextView.setTextColor(getResources().getColor(R.color.black));
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        acceptUnlinkUserButton.setOnClickListener(view -> {
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                // This local variable shadows the field, so these writes go to MyPrefsFile and not
                // to com.solravo.
                SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor myEdit = sharedPreferences.edit();
                // SendEmergency false and time 0 unlock the button. With saveContact false, the
                // next press asks for a contact again, and with ActTutorialEmergency false the
                // tutorial reopens on the next onCreate.
                myEdit.putBoolean("SendEmergency", false).apply();
                myEdit.putLong("time", 0).apply();
                myEdit.putBoolean("suspendCoupom", true).apply();
                myEdit.putString("emergencyContacts", "").apply();
                myEdit.putBoolean("ActTutorialEmergency", false).apply();
                myEdit.putBoolean("saveContact", false).apply();
                // Passing null to putString removes the key, as remove would.
                myEdit.putString("jsondata", null).apply();

                // Reverses the values that onCreate writes to CuponEnableDis.
                SharedPreferences.Editor CuponEnableDis = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
                CuponEnableDis.putBoolean("CuponEnableDis", false).apply();
                CuponEnableDis.putBoolean("EmergencyBtnActive", false).apply();
                CuponEnableDis.putString("Acitivty", "").apply();

                SharedPreferences.Editor editor = getSharedPreferences("DynamicLink", MODE_PRIVATE).edit();
                editor.putString("phonenumber", "").apply();
                editor.putString("uniqueid", "").apply();
                editor.putString("deepLink", "").apply();

                unlinkDialog.dismiss();
                // The logout starts only after every reset above has been queued.
                LogOut logOut = createLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });
        closeUnlinkDialogImageView.setOnClickListener(view -> {
            unlinkDialog.dismiss();
        });
        cancelUnlinkUserButton.setOnClickListener(view -> {
            unlinkDialog.dismiss();
        });

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }


    /**
     * Opened from the resume callbacks when the secondDynamic flag is set. Its accept button runs
     * the same reset and suspend logout as unlinkCouponDialog; this layout has no close image, so
     * only cancel and accept are wired.
     */
    public void activeCoupon() {
        unlinkDialog.setContentView(R.layout.active_coupon_layout);
        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        attentionTextView.setTextColor(Color.parseColor("#EE0000"));
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        warningTextView.setTextColor(getResources().getColor(R.color.black));
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        acceptUnlinkUserButton.setOnClickListener(view -> {
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor myEdit = sharedPreferences.edit();
                myEdit.putBoolean("SendEmergency", false).apply();
                myEdit.putLong("time", 0).apply();
                myEdit.putBoolean("suspendCoupom", true).apply();
                myEdit.putString("emergencyContacts", "").apply();
                myEdit.putBoolean("ActTutorialEmergency", false).apply();
                myEdit.putBoolean("saveContact", false).apply();
                myEdit.putString("jsondata", null).apply();

                SharedPreferences.Editor CuponEnableDis = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
                CuponEnableDis.putBoolean("CuponEnableDis", false).apply();
                CuponEnableDis.putBoolean("EmergencyBtnActive", false).apply();
                CuponEnableDis.putString("Acitivty", "").apply();

                SharedPreferences.Editor editor = getSharedPreferences("DynamicLink", MODE_PRIVATE).edit();
                editor.putString("phonenumber", "").apply();
                editor.putString("uniqueid", "").apply();
                editor.putString("deepLink", "").apply();

                unlinkDialog.dismiss();
                LogOut logOut = createLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });
        cancelUnlinkUserButton.setOnClickListener(view -> {
            unlinkDialog.dismiss();
        });
        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }


    /**
     * Collects the names of the interfaces that are up and reports a tunnel when tun0, tun1 or the
     * literal name tunX is among them. Example: wlan0 and tun0 up gives true. If enumeration
     * throws, the exception is caught and only the names gathered so far are checked, so nothing
     * found returns false.
     */
    @SuppressLint("NewApi")
    private static boolean vpnDetected() {
        List<String> list = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp()) {
                    list.add(intf.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list.contains("tun0") || list.contains("tun1") || list.contains("tunX");
    }


    /**
     * Centers the message when the legacy toast view exists; if that view lacks the message
     * TextView, no toast is shown.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG); //Specify the length in Toast
        // Text toasts may have no view on newer Android versions
        if (toast.getView() == null) {
            toast.show();
            return;
        }
        TextView toastTextView = toast.getView().findViewById(android.R.id.message); //Try to find the Toast message TextView

        if (toastTextView != null) {
            toastTextView.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

    /**
     * Every unlink path builds a new LogOut bound to this activity.
     */
    private LogOut createLogOut() {
        return new LogOut(this);
    }


    /**
     * Opens the slider tutorial and finishes this screen.
     */
    public void tutorial() {
        Intent tutorial = new Intent(emergencyActivity.this, SliderEmergency.class);
        startActivity(tutorial);
        finish();
    }

    private void openTermsCondsActivity() {
        Intent openTermsActivity = new Intent(this, TermsCondsActivity.class);
        startActivity(openTermsActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openFaqsActivity() {
        Intent openFaqsActivity = new Intent(this, FaqsActivity.class);
        startActivity(openFaqsActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reloads the flags from MyPrefsFile, locks or unlocks the panic button depending on how long
     * ago the last alert was stored, and then requests the remaining uses for the stored coupon
     * id.
     */
    private void onResSend() {
        SharedPreferences sharedPreferences = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        SaveContact = sharedPreferences.getBoolean("saveContact", false);
        SendEmergency = sharedPreferences.getBoolean("SendEmergency", false);
        firstScreenAddContact = sharedPreferences.getBoolean("PhoneDataAddContact", false);
        String cupon_id = sharedPreferences.getString("idCoupon", "");
        int hours_activate = sharedPreferences.getInt("hours_activate", 0);
        Log.e("Este es el id_cupon", "Este es el id_cupon" + cupon_id);
        Long startTime = sharedPreferences.getLong("time", 0);

        // Converts hours_activate to seconds; 3600 * 1000 * hours_activate is int arithmetic, so
        // it stays exact only up to 596 hours.
        hours_total = (3600 * 1000 * hours_activate) / 1000.0;
        long end = System.currentTimeMillis();
        // Seconds since the stored send time; a missing time defaults to 0, which makes this large
        // enough to unlock at once.
        finaltime = (end - startTime) / 1000.0;
        Log.e("final time", String.valueOf(finaltime));
        // Whole hours elapsed, truncated. Example: hours_activate 24 and an alert sent 5.5 hours
        // ago give finaltime 19800 and time 5, so the notice says 19 hours.
        int time = (int) (finaltime / 3600);

        // While an alert is active the button and both bars are hidden and a static image is shown
        // in their place.
        if (SendEmergency) {
            txtbtnPanic.setVisibility(View.GONE);
            progressBarEnd.setVisibility(View.GONE);
            progressBarStart.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setImageResource(R.drawable.ic_active_be);
            txtPressButton.setText(R.string.act_send_emergency_active);
            if (hours_activate == 0) {
                txtAviso.setText((R.string.act_send_emergency_active_minutes));
            } else {
                time = hours_activate - time;
                txtAviso.setText("Ten en cuenta que deberás esperar " + time + " horas para volver a activar el botón de emergencia.");
            }

            // A nonzero window unlocks once finaltime reaches hours_total; with hours_activate 0,
            // a fixed 600 second window applies instead. Unlocking only changes the field and
            // views, not the stored SendEmergency, so the check runs again on every resume.
            if (hours_total != 0) {
                if (finaltime >= hours_total) {
                    SendEmergency = false;
                    txtPressButton.setText(R.string.act_press_button);
                    txtAviso.setText(R.string.act_detail_press_button);
                    txtbtnPanic.setVisibility(View.VISIBLE);
                    progressBarEnd.setVisibility(View.VISIBLE);
                    progressBarStart.setVisibility(View.VISIBLE);
                    lottieAnimationView.setVisibility(View.GONE);
                }
            } else if (finaltime >= 60 * 10) {
                SendEmergency = false;
                txtPressButton.setText(R.string.act_press_button);
                txtAviso.setText(R.string.act_detail_press_button);
                txtbtnPanic.setVisibility(View.VISIBLE);
                progressBarEnd.setVisibility(View.VISIBLE);
                progressBarStart.setVisibility(View.VISIBLE);
                lottieAnimationView.setVisibility(View.GONE);
            }
            Log.e("time", "timmenejenekjkej " + finaltime);
        }
        // The delegate is set before execute so the response reaches onVerifyStatusBEResponse; the
        // coupon id, possibly empty, is the request argument.
        StatusBEAPI statusBEAPI = new StatusBEAPI(Utils.STATUS_BE, this);
        statusBEAPI.delegate = this;
        statusBEAPI.execute(cupon_id);
    }

    /**
     * Back presses are ignored; the menu icon and the bottom navigation are the ways out of this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Required by one of the implemented callback interfaces; it does nothing here.
     */
    @Override
    public void doInBackground() {

    }

    /**
     * Builds a call to "911" using couponCode and the stored latitude and longitude strings from
     * com.solravo, defaulting to "0.0". Double.valueOf throws NumberFormatException on a
     * non-numeric stored value. The response arrives in onMakeCallResponse.
     */
    public void sendCalls() {
        VozWebServices.MakeCallParams params = new VozWebServices.MakeCallParams();
        params.coupon = sharedPreferences.getString("couponCode", "");
        Log.e("Phone_number coupon: ", params.coupon);
        params.destinationNumber = "911";
        Log.e("Phone_number: ", params.destinationNumber);
        params.lat = Double.valueOf(sharedPreferences.getString("latitude", "0.0"));
        params.lng = Double.valueOf(sharedPreferences.getString("longitude", "0.0"));
        VozWebServices wsClient = new VozWebServices(this);
        wsClient.makeCallDelegate = this;
        wsClient.makeCall(params, null);
    }

    /**
     * Refreshes the call history whatever the response contains.
     */
    @Override
    public void onMakeCallResponse(JSONObject jsonResponse) {
        updateCallsRecycler();
    }

    /**
     * Runs an asynchronous getLimit query on the call database with a limit of 20 rows.
     */
    private void updateCallsRecycler() {
        AsyncDBQuery asyncDBQuery = new AsyncDBQuery();
        AsyncDBQuery.AsyncParams asyncParams = new AsyncDBQuery.AsyncParams();
        asyncParams.query = AsyncDBQuery.queryAction.getLimit;
        asyncParams.context = this;
        asyncParams.limit = 20;
        asyncDBQuery.execute(asyncParams);
    }

    /**
     * The two checks are independent: success opens the sent-alert screen and finishes this one,
     * and any message other than "Mensajes enviados", on success or failure, also builds an error
     * dialog with that message.
     */
    @Override
    public void processQRCheckResult(Boolean success, String message) {
        if (success) {
            Intent act = new Intent(emergencyActivity.this, ActSendEmergencyLottie.class);
            startActivity(act);
            finish();
        }

        if (!"Mensajes enviados".equals(message)) {
            AlertDialog alertDialog = new AlertDialog.Builder(emergencyActivity.this).create();
            alertDialog.setTitle("Ocurrio un error");
            alertDialog.setMessage(message);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * remaining_attempts 0 hides the button area and shows the disabled layout; for example, 3
     * shows "3 usos disponibles". If data or remaining_attempts is missing, the JSONException is
     * caught and the layouts stay as they were.
     */
    @Override
    public void onVerifyStatusBEResponse(JSONObject response) {
        Log.e("onVerifyStatusBE", "onVerifyStatusBEResponse: " + response.toString());
        try {
            int data = response.getJSONObject("data").getInt("remaining_attempts");
            remaining_attempts = data;
            if (data == 0) {
                linearLayout3.setVisibility(View.GONE);
                LayoutDisableButton.setVisibility(View.VISIBLE);
                txtnumIntentos.setVisibility(View.GONE);
            } else {
                linearLayout3.setVisibility(View.VISIBLE);
                LayoutDisableButton.setVisibility(View.GONE);
                txtnumIntentos.setVisibility(View.VISIBLE);
                txtnumIntentos.setText(data + " usos disponibles");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the first block, so success false makes the button area visible and hides the
        // disabled layout even when zero attempts remain; a missing key leaves the field
        // unchanged.
        try {
            success = response.getBoolean("success");
            Log.e("onBEResponse", "onVerifyStatusBEResponse" + success);
            if (!success) {
                linearLayout3.setVisibility(View.VISIBLE);
                LayoutDisableButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by EmergencyServicesAPI.VerifyEmergencyServicesResponse; responses are ignored.
     */
    @Override
    public void onVerifyEmergencyServicesResponse(JSONObject response) {

    }

}
