/*
 * Runs the coupon redemption flow: it sends the coupon code to the verify service, and the reply
 * decides what the screen shows. On success, onVerifyCouponResponse fills the packages list and
 * sets couponType. It then either goes straight to qrRedeem or asks for a phone number. After that
 * the package selection pager and initializeLogIn lead to ValidateActivity, with a READ_CONTACTS
 * permission step for voice-type coupons. On failure it shows a message for the server status and
 * closes the screen. The flow shares state through instance fields (couponType, phoneNumber,
 * selectedGroupId, packages) and through SharedPreferences files read by other screens.
 */
package com.solravo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.solravo.coppel.app.api.UpdateUserCoupon;
import com.solravo.coppel.app.models.UpdateUserCouponModel;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.Utils.SelectCouponAdapter;
import solravo.Utils.SelectPackageAdapter;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.Applications;
import solravo.model.RedeemedCouponModel.Package;
import solravo.service.VerifyCouponTypeRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callbacks itself, so the verify reply comes into onVerifyCouponResponse and the
 * user update reply comes into processResultValidate on this same activity.
 */
public class ExtendedValidationActivity extends AppCompatActivity implements VerifyCouponTypeRequest.VerifyCouponResponse,
        UpdateUserCoupon.OnValidateResult {

    /**
     * Intent extra key that carries the coupon code; onCreate requires it to be present.
     */
    private static final String COUPON_VALUE = "couponValue";
    /**
     * Request code matched in onRequestPermissionsResult, so only the contacts request started
     * here is handled there.
     */
    private static final int CONTACT_REQUEST_CODE = 111;
    private String couponCode;
    public String phoneNumber;
    private String image_url;
    private boolean isQrCoupon;
    private ArrayList<Package> packages;
    /**
     * Id of the chosen package group, or -1 while none is chosen; it goes to ValidateActivity as
     * "group_id".
     */
    public int selectedGroupId = -1;
    private int selectedGroupPosition = -1;
    private String datosInfo = "";
    private String vozInfo = "";
    /**
     * Toggled by each tap on the select button: true means the next tap only marks a choice, false
     * means the next tap confirms it. The corregir link resets it to true.
     */
    boolean hasConfirmedPackage = true;
    public CouponType couponType;
    /**
     * The handler and runnable together hold the pager on the marked package. They must be removed
     * with removeCallbacks before leaving that state, because the runnable reposts itself.
     */
    private Handler handler;
    private Runnable runnable;
    private final String TAG = "ExtendedValidationAct";
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    boolean isViewPagerBlocked = false;
    /**
     * Scratch index for the arrow buttons, always reloaded from the pager before it is changed.
     */
    int pagerIndex = 0;
    private boolean isFromSplash = false;
    private boolean isFromCoppel = false;
    /**
     * Static, so it is shared by every instance of this activity and keeps its values between
     * launches; apiUpdateUserCreate sets only its coupon.
     */
    public static UpdateUserCouponModel infoModel = new UpdateUserCouponModel();

    /**
     * startValidateActivity sends the ordinal, not the name, so reordering these constants changes
     * what ValidateActivity receives.
     */
    public enum CouponType {
        DATOS, VOZ, SELECCION, SELECCION_DATOS, SELECCION_VOZ, COMBO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_validation);

        isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
        isFromCoppel = getIntent().getBooleanExtra("isFromCoppel", false);

        packages = new ArrayList<>();
        couponCode = getIntent().getStringExtra(COUPON_VALUE);
        // Spaces are stripped before the code is stored or sent, so "AB 12 3" becomes "AB123"; the
        // couponValue extra must be present or this call fails.
        couponCode = couponCode.replace(" ", "");
        // Every way in (code, link, QR, ticket, PayJoy) stores the coupon being redeemed where the
        // emergency alert and apiUpdateUserCreate read it.
        getSharedPreferences("CUPON", MODE_PRIVATE).edit().putString("cupon", couponCode).apply();
        isQrCoupon = getIntent().getBooleanExtra("isQrCoupon", false);

        // A QR launch brings its own phone number, which lets onVerifyCouponResponse skip the
        // phone dialog.
        if (isQrCoupon) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }

        // For the isFromCoppel entry, the phone comes from the phonePayJoy preference, with an
        // empty string when it is unset; this replaces any number set by the QR branch.
        if (isFromCoppel) {
            SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
            SharedPreferences sharedPreferences = getSharedPreferences("PayJoy", Context.MODE_PRIVATE);
            String phonePayJoy = sharedPreferences.getString("phonePayJoy", "");
            phoneNumber = phonePayJoy;
        }

        // The request runs asynchronously, and nothing else happens on this screen until its reply
        // arrives in onVerifyCouponResponse.
        VerifyCouponTypeRequest verifyCouponTypeRequest = new VerifyCouponTypeRequest(Utils.VERIFY_COUPON_TYPE_URL, this);
        verifyCouponTypeRequest.delegate = this;
        verifyCouponTypeRequest.execute(couponCode);
    }

    /**
     * Picks the final step from couponType: data coupons go straight to validation, while voice,
     * voice selection and combo first go through the contacts permission. SELECCION and
     * SELECCION_DATOS do nothing here.
     */
    public void initializeLogIn() {
        Log.d(TAG, "CouponType: " + couponType);

        switch (couponType) {
            case DATOS:
                startValidateActivity();

                break;
            case VOZ:
            case SELECCION_VOZ:
            case COMBO:
                requestContactPermission();
                break;
        }
    }

    /**
     * Shows the voice-or-data choice card. The voice label is built from vozInfo, which must hold
     * an integer string, and the data list is parsed from the datosInfo JSON through
     * getCouponBenefits.
     */
    public void showCouponSelectionDialog() {
        CardView selectCard = findViewById(R.id.select_coupon_type_card);
        selectCard.setVisibility(View.VISIBLE);
        View includedLayout = findViewById(R.id.coupon_type_selection_include);
        Button vozButton = includedLayout.findViewById(R.id.vozButton);
        Button datosButton = includedLayout.findViewById(R.id.datosButton);
        TextView vozInfoTextView = includedLayout.findViewById(R.id.vozInfo);
        String formatedFreeHrs = Utils.getFormatedTotalTime(Integer.valueOf(vozInfo));
        vozInfoTextView.setText(formatedFreeHrs + " de llamadas ilimitadas");
        ListView applicationsListView = includedLayout.findViewById(R.id.applicationsListView);
        SelectCouponAdapter listAdapter = new SelectCouponAdapter(this, R.layout.select_application_list_item,
                getCouponBenefits(datosInfo));
        applicationsListView.setAdapter(listAdapter);

        vozButton.setOnClickListener(view -> {
            Log.d(TAG, "Selecciono Voz");
            // Setting SELECCION_VOZ before the permission request matters, since
            // startValidateActivity later sends this type's ordinal.
            couponType = CouponType.SELECCION_VOZ;
            requestContactPermission();
        });

        datosButton.setOnClickListener(view -> {
            couponType = CouponType.SELECCION_DATOS;
            Log.d(TAG, "Selecciono datos");
            startValidateActivity();
            // startValidateActivity finishes only when it actually launches, so this extra finish
            // also closes the screen when the Wi-Fi dialog was shown instead.
            finish();
        });
    }

    /**
     * With exactly one package it is chosen without any UI and sent to initializeLogIn. Otherwise
     * a pager lists the packages, and a two-tap select-then-confirm sequence picks one.
     */
    public void showPackageSelectionDialog() {
        if (packages.size() == 1) {
            selectedGroupId = packages.get(0).getId();
            setCouponType(packages.get(0).getType());
            initializeLogIn();
        } else {
            final CardView selectCard = findViewById(R.id.select_package_card);
            selectCard.setVisibility(View.VISIBLE);
            View includedLayout = findViewById(R.id.select_package_include);
            final ViewPager viewPager = includedLayout.findViewById(R.id.packages_view_pager);
            SelectPackageAdapter selectPackageAdapter = new SelectPackageAdapter(this, packages);
            viewPager.setAdapter(selectPackageAdapter);
            final ImageView backArrowImageView = includedLayout.findViewById(R.id.backArrowImageView);
            final ImageView forwardArrowImageView = includedLayout.findViewById(R.id.forwardArrowImageView);
            final TextView selectPackageMessageTextView = includedLayout.findViewById(R.id.select_package_message);
            final TabLayout tabLayout = findViewById(R.id.tabDots);
            tabLayout.setupWithViewPager(viewPager, true);
            final Button selectButton = includedLayout.findViewById(R.id.select_package_accept);
            final TextView corregirTextView = includedLayout.findViewById(R.id.corregirTextView);
            // Undoes a marked choice: it clears the selection, shows the arrows and dots again,
            // resets the toggle so the next tap only marks, and stops the runnable that holds the
            // pager.
            corregirTextView.setOnClickListener(v -> {
                selectedGroupId = -1;
                couponType = null;
                backArrowImageView.setVisibility(View.VISIBLE);
                forwardArrowImageView.setVisibility(View.VISIBLE);
                selectPackageMessageTextView.setText("Selecciona tu premio:");
                hasConfirmedPackage = true;
                viewPager.setOnTouchListener(null);
                corregirTextView.setVisibility(View.INVISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                selectButton.setText("Continuar");
                isViewPagerBlocked = false;
                handler.removeCallbacks(runnable);
            });
            // The campaign logo is loaded for every type except plain VOZ coupons.
            if (couponType != CouponType.VOZ) {
                final ImageView logo_view = includedLayout.findViewById(R.id.image_logo);
                Glide.with(this).load(image_url).into(logo_view);
            }
            // Trace: hasConfirmedPackage starts true. The first tap reads the current page (say
            // 2), stores that package's id and type, and flips the flag to false, so it hides the
            // dots and starts the lock. The second tap flips it back to true and calls
            // initializeLogIn with package 2. Both taps read the current page again, but the lock
            // keeps it at 2.
            View.OnClickListener listener = v -> {
                selectedGroupPosition = viewPager.getCurrentItem();
                selectedGroupId = packages.get(selectedGroupPosition).getId();
                // setCouponType maps the package's type text; an unknown type leaves couponType as
                // it was.
                setCouponType(packages.get(selectedGroupPosition).getType());
                selectButton.setText("Confirmar");
                corregirTextView.setVisibility(View.VISIBLE);
                selectPackageMessageTextView.setText("Al seleccionar confirmar se activará tu paquete de:");
                hasConfirmedPackage = !hasConfirmedPackage;
                backArrowImageView.setVisibility(View.INVISIBLE);
                forwardArrowImageView.setVisibility(View.INVISIBLE);
                isViewPagerBlocked = true;
                // This field is what the lock runnable reads, so it must be set before the
                // runnable is posted.
                selectedIndex = viewPager.getCurrentItem();
                if (hasConfirmedPackage) {
                    // This removes the runnable posted by the previous tap; the confirmed choice
                    // needs no lock, so no new one is posted.
                    handler.removeCallbacks(runnable);
                    selectCard.setVisibility(View.GONE);
                    initializeLogIn();
                    return;
                }
                tabLayout.setVisibility(View.INVISIBLE);
                // A new Handler is made for each marking tap, and the field replaces the old one,
                // so the corregir and confirm branches stop the runnable through the latest
                // handler.
                handler = new Handler();
                // Keeps the pager locked on the selected package until the choice is corrected
                runnable = () -> {
                    // The runnable reposts itself first, so it runs every 100 ms until
                    // removeCallbacks is called. Each run snaps the pager back if the user swiped
                    // away.
                    handler.postDelayed(runnable, 100);
                    viewPager.setCurrentItem(selectedIndex);
                };
                handler.post(runnable);
            };
            selectButton.setOnClickListener(listener);
            ImageButton backButton = includedLayout.findViewById(R.id.backButton);
            backButton.setOnClickListener(view -> finish());
            // The arrows step one page from the current one; ViewPager clamps an index past either
            // end to the first or last page.
            backArrowImageView.setOnClickListener(view -> {
                pagerIndex = viewPager.getCurrentItem();
                pagerIndex--;
                viewPager.setCurrentItem(pagerIndex);
            });
            forwardArrowImageView.setOnClickListener(view -> {
                pagerIndex = viewPager.getCurrentItem();
                pagerIndex++;
                viewPager.setCurrentItem(pagerIndex);
            });
        }

    }
    private int selectedIndex = 0;

    /**
     * Shows a yes/no card for the package at selected_position; accepting goes to initializeLogIn.
     */
    public void showPackageConfirmationDialog(int selected_position) {
        final CardView selectCard = findViewById(R.id.confirm_package_card);
        selectCard.setVisibility(View.VISIBLE);
        View includedLayout = findViewById(R.id.confirm_package_include);
        final TextView title = includedLayout.findViewById(R.id.confirm_package_message);
        // The package name is added to whatever text the title holds, so the cancel handler
        // restores the resource text to stop names from piling up on repeat visits.
        title.setText(title.getText() + " " + packages.get(selected_position).getName() + "?");
        if (couponType != CouponType.VOZ) {
            ImageView logo_view = includedLayout.findViewById(R.id.image_logo);
            Glide.with(this).load(image_url).into(logo_view);
        }
        Button acceptButton = includedLayout.findViewById(R.id.accept_button);
        Button cancelButton = includedLayout.findViewById(R.id.cancel);

        acceptButton.setOnClickListener(view -> initializeLogIn());

        cancelButton.setOnClickListener(view -> {
            title.setText(R.string.confirm_package_message);
            // Cancel clears the choice and reopens the selection, which with a single package
            // selects it again at once.
            selectedGroupId = -1;
            couponType = null;
            showPackageSelectionDialog();
            selectCard.setVisibility(View.GONE);
        });
    }

    /**
     * The isFromCoppel flag picks one of two layouts, but both run the same check. The number must
     * be exactly 10 digits, for example "5512345678" passes while "55-1234567" or nine digits open
     * the error dialog. The confirmation field must then match, and an empty confirmation returns
     * with no message.
     */
    public void showPhoneNumberDialog() {

        if (isFromCoppel) {
            final CardView selectPhoneCoppel = findViewById(R.id.request_phone_number_coppel);
            selectPhoneCoppel.setVisibility(View.VISIBLE);

            View includedLayoutCoppel = findViewById(R.id.request_phone_number_include_coppel);

            final TextInputEditText answerEditText = includedLayoutCoppel.findViewById(R.id.inputNumber);
            answerEditText.requestFocus();

            final TextInputEditText confirmEditText = includedLayoutCoppel.findViewById(R.id.inputConfirmNumber);

            final Button nextButton = includedLayoutCoppel.findViewById(R.id.btnContinue);
            nextButton.setOnClickListener(view -> {
                String answer = answerEditText.getText().toString();
                String confirmAnswer = confirmEditText.getText().toString();
                final String numberRegex = "[0-9]+";
                if (answer.length() == 10 && answer.matches(numberRegex)) {
                    if (confirmAnswer.equals("")) {
                        return;
                    } else {
                        if (answer.equals(confirmAnswer)) {
                            phoneNumber = confirmAnswer;
                            // A VOZ coupon goes on only when Wi-Fi is not connected; on Wi-Fi the
                            // dialog from Utils is shown and the flow stops until the user taps
                            // again.
                            if (couponType == CouponType.VOZ) {
                                if (!Utils.isWifiConnected(this)) {
                                    initializeLogIn();
                                } else {
                                    Utils.showWifiDialog(this);
                                }
                            } else {
                                hideKeyboard();
                                showPackageSelectionDialog();
                                // The phone card stays visible under the package selection when
                                // the screen was opened from the splash.
                                if (!(isFromSplash)) {
                                    selectPhoneCoppel.setVisibility(View.GONE);
                                }

                            }
                        } else {
                            Toast.makeText(this, R.string.phone_match_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    showPhoneErrorDialog(R.string.phone_length_error);
                }
            });
        } else {
            final CardView selectPhoneCard = findViewById(R.id.request_phone_number);
            selectPhoneCard.setVisibility(View.VISIBLE);
            View includedLayout = findViewById(R.id.request_phone_number_include);
            ImageButton backButton = includedLayout.findViewById(R.id.backButton);
            backButton.setOnClickListener(view -> finish());
            final ConstraintLayout constraintLayout = includedLayout.findViewById(R.id.inputcorreo_two_constraint_layout);
            constraintLayout.setVisibility(View.INVISIBLE);
            final EditText answerEditText = includedLayout.findViewById(R.id.answerEditText);
            answerEditText.requestFocus();
            final EditText confirmEditText = includedLayout.findViewById(R.id.confirmEditText);
            if (couponType != CouponType.VOZ) {
                final ImageView imageView = includedLayout.findViewById(R.id.imagen18_image_view);
                Glide.with(this).load(image_url).into(imageView);
            }
            final Button nextButton = includedLayout.findViewById(R.id.nextButton);

            nextButton.setOnClickListener(view -> {
                String answer = answerEditText.getText().toString();
                String confirmAnswer = confirmEditText.getText().toString();
                final String numberRegex = "[0-9]+";
                if (answer.length() == 10 && answer.matches(numberRegex)) {
                    constraintLayout.setVisibility(View.VISIBLE);
                    if (confirmAnswer.equals("")) {
                        return;
                    } else {
                        if (answer.equals(confirmAnswer)) {
                            phoneNumber = confirmAnswer;
                            if (couponType == CouponType.VOZ) {
                                if (!Utils.isWifiConnected(this)) {
                                    initializeLogIn();
                                } else {
                                    Utils.showWifiDialog(this);
                                }
                            } else {
                                hideKeyboard();
                                showPackageSelectionDialog();
                                if (!(isFromSplash)) {
                                    selectPhoneCard.setVisibility(View.GONE);
                                }

                            }
                        } else {
                            Toast.makeText(this, R.string.phone_match_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    showPhoneErrorDialog(R.string.phone_length_error);
                }
            });
        }
    }

    /**
     * Does the same routing as a valid phone entry, but with the number from the QR intent, so no
     * phone card is shown.
     */
    private void qrRedeem(final String mobileNumber) {
        phoneNumber = mobileNumber;
        if (couponType == CouponType.VOZ) {
            if (!Utils.isWifiConnected(this)) {
                initializeLogIn();
            }else {
                Utils.showWifiDialog(this);
            }
        } else {
            hideKeyboard();
            showPackageSelectionDialog();
        }
    }

    /**
     * The dialog cannot be dismissed without Accept, and Accept calls showPhoneNumberDialog again,
     * which shows the card and re-binds its button.
     */
    public void showPhoneErrorDialog(int message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.error)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.accept, (dialogInterface, i) -> {
                    showPhoneNumberDialog();
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The server's "voz" maps to SELECCION_VOZ, not VOZ, so package-based voice coupons skip the
     * VOZ-only branches such as the logo check. Unknown strings keep the current type.
     */
    public void setCouponType(String couponTypeString) {
        switch (couponTypeString) {
            case "voz":
                couponType = CouponType.SELECCION_VOZ;
                break;
            case "combo":
                couponType = CouponType.COMBO;
                break;
            case "datos":
                couponType = CouponType.DATOS;
                break;
        }
    }

    public void startValidateActivity() {
        // In production, validation goes on only while Wi-Fi is off; in other environments the
        // Wi-Fi state is not checked.
        if (Utils.isWifiConnected(this) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            Utils.showWifiDialog(this);
        } else {
            final Intent intent = new Intent(ExtendedValidationActivity.this, ValidateActivity.class);
            // Clear-top with new-task, plus the finish below, leaves ValidateActivity in place of
            // this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // couponType must be non-null here; every caller sets it before this point.
            intent.putExtra("couponType", couponType.ordinal());
            intent.putExtra("couponCode", couponCode);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("group_id", selectedGroupId);
            intent.putExtra("isFromCoppel", isFromCoppel);
            startActivity(intent);
            finish();
        }
    }

    public void startInsertCodeActivity() {
        finish();
    }

    /**
     * With the permission already granted it goes straight to validation; otherwise the answer
     * arrives in onRequestPermissionsResult.
     */
    public void requestContactPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        CONTACT_REQUEST_CODE);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_REQUEST_CODE);
            }
        } else {
            startValidateActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult ");
        if (requestCode == CONTACT_REQUEST_CODE) {
            // An empty result array, which the system returns when the request is interrupted,
            // counts as a denial. A denial asks again while the system still shows the request;
            // a denial for good closes the screen.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startValidateActivity();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                requestContactPermission();
            } else {
                finish();
            }
        }
    }

    /**
     * The toast is shown only when its default message TextView is found, so it can be centred;
     * otherwise nothing is shown.
     */
    public void showToast(String message) {
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        final TextView toastView = toast.getView().findViewById(android.R.id.message);
        if (toastView != null) {
            toastView.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

    /**
     * Builds the dialog on the UI thread of the given activity, so it can be called from a
     * background callback; Aviso's Accept finishes that activity.
     */
    public void showDialog(final Activity activity, final String message) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Aviso")
                    .setMessage(message)
                    .setPositiveButton(R.string.accept, (dialogInterface, id) -> activity.finish());
            builder.show();
        });
    }

    /**
     * Parses a JSON string whose "benefits" array holds numbers as strings, turning each entry
     * into an Applications item. Each entry writes hours_activate and hours to
     * MY_SHARED_PREFRENCE, so after the loop the stored values are those of the last entry.
     * Malformed JSON gives an empty list.
     */
    public ArrayList<Applications> getCouponBenefits(String messageJson) {
        try {
            JSONObject jsonObject = new JSONObject(messageJson);
            JSONArray applicationsJsonArray = jsonObject.getJSONArray("benefits");
            ArrayList<Applications> applications = new ArrayList<>();
            for (int i = 0; i < applicationsJsonArray.length(); i++) {
                final JSONObject applicationJsonObject = applicationsJsonArray.getJSONObject(i);
                // The values are read as strings and converted, so "30" becomes 30 but "30.5"
                // throws a NumberFormatException, which the JSONException handler does not catch.
                final int applicationID = Integer.valueOf(applicationJsonObject.getString("application_id"));
                final String application = applicationJsonObject.getString("application");
                final int mb = Integer.valueOf(applicationJsonObject.getString("mb"));
                final int hours = Integer.valueOf(applicationJsonObject.getString("hours"));
                final int hours_activate = Integer.valueOf(applicationJsonObject.getString("hours_activate"));
                final SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("hours_activate", hours_activate).apply();

                editor.putInt("hours",hours).apply();

                Log.e("valor", "ñas horas del valor son la siguientes" + hours_activate);

                applications.add(new Applications(applicationID, application, hours, mb));
            }
            return applications;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Error", "Getting datos benefits");
            return new ArrayList<>();
        }
    }

    /**
     * Adds one Package per group in the verify reply's "benefits" array to packages, which is
     * never cleared, so a second call would duplicate every group. A JSONException part way keeps
     * the groups already added.
     */
    public void parseBenefits(JSONObject result) {
        try {
            JSONArray benefitsArray = result.getJSONArray("benefits");
            for (int i = 0; i < benefitsArray.length(); i++) {
                JSONObject group = benefitsArray.getJSONObject(i);
                int groupId = group.getInt("group_id");
                String groupName = group.getString("group_name");
                String groupType = group.getString("group_type");
                JSONArray appsJson = group.getJSONArray("applications");
                ArrayList<Applications> apps =  new ArrayList<>();
                for (int j = 0; j < appsJson.length(); j++) {
                    JSONObject app = appsJson.getJSONObject(j);
                    int id = app.getInt("application_id");
                    String name = app.getString("application");
                    int mb = app.getInt("mb");
                    int hours = app.getInt("hours");
                    int hours_activate = app.getInt("hours_activate");

                    final SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // As in getCouponBenefits, the stored hours values are overwritten per
                    // application, so the last application of the last group wins.
                    editor.putInt("hours_activate", hours_activate).apply();
                    editor.putInt("hours", hours).apply();

                    Log.e("valor", "ñas horas del valor son la siguientes" + hours_activate);

                    apps.add(new Applications(id, name, hours, mb));
                }
                packages.add(new Package(groupId, groupName, groupType, apps));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVerifyCouponResponse(JSONObject result) {
        Log.d(TAG, "OnVerifyCouponResponse: " + result.toString());
        String idCoupon = "error";
        String message;
        String status;

        String RAppVersion;
        Long RAV = 0L;
        Long AppVersion = 1L;

        try{
            if(result.has("app_version")) {
                RAppVersion = result.getJSONObject("app_version").getString("android");
                RAV = Long.parseLong(RAppVersion.replace(".", ""));
                AppVersion = Long.parseLong("1.0.13".replace(".", ""));
            }
            if (!result.has("success")) {
                return;
            }

            String campaign = null;
            String form_url_end = null;
            int showForm = 0;

            // These reads stop at the first missing key, so the three preference writes happen
            // only when all six fields are present; a missing campaign leaves showForm at 0.
            try {
                campaign = result.getJSONObject("campaign").getString("form_url");
                showForm = result.getJSONObject("campaign").getInt("show_form");
                form_url_end = result.getJSONObject("campaign").getString("form_url_end");
                idCoupon = result.getJSONObject("coupon").getString("id");
                final String redeem_type = result.getJSONObject("campaign").getString("redeem_type");
                final String logo = result.getJSONObject("campaign").getString("logo");
                final SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idCoupon", idCoupon).apply();
                editor.putString("redeem_type", redeem_type).apply();
                editor.putString("urlLogo", logo).apply();

                Log.i("ExtendedValidationAct","onVerifyCouponResponse_idCoupon= "+idCoupon);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The form screen is opened on top, but processing goes on below, so the phone or
            // package step is still prepared behind it.
            if(showForm==1){
                try{
                    Intent intent = new Intent(this, WebviewFormulario.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url",campaign);
                    intent.putExtra("endUrl",form_url_end);
                    intent.putExtra("idCoupon",idCoupon);
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The message is read before success is checked, so a reply without "message" ends in
            // the catch below, leaving the screen as it is.
            message = result.getString("message");
            Log.d(TAG, "onVerifyCouponResponse()_MESSAGE="+message);
            final boolean isSuccess = result.getBoolean("success");
            if (isSuccess) {
                // A missing "benefits" array or "type" throws here and is caught below; an empty
                // benefits list is accepted only for voice coupons.
                boolean isDatosEmpty = result.getJSONArray("benefits").length() == 0;
                boolean isVoz;
                isVoz = result.getString("type").equals("voz");

                if (isDatosEmpty && !isVoz) {
                    showDialog(this, "El cupón introducido no es válido para esta versión de la aplicación");
                    return;
                }

                Log.d(TAG, "***************Response=" + result.toString());

                parseBenefits(result);

                // Plain voice coupons become VOZ; package-based ones are typed later through
                // setCouponType.
                if (isVoz) {
                    couponType = CouponType.VOZ;
                }

                if (result.has("campaign")) {
                    image_url = result.getJSONObject("campaign").getString("logo");
                }

                // A QR launch skips the phone dialog. Otherwise the user update call and the phone
                // card run only while Wi-Fi is off, so on Wi-Fi this branch shows nothing further.
                if (isQrCoupon){
                    qrRedeem(phoneNumber);
                }
                else if (!Utils.isWifiConnected(this)) {
                    apiUpdateUserCreate();
                    showPhoneNumberDialog();
                }

                Log.d(TAG, "CouponType 1: " + couponType);
                Log.d(TAG, packages.toString());
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            if (result.has("status")){
                status = result.getString("status");
            } else {
                // A failure reply without a status closes the screen with no message.
                startInsertCodeActivity();
                return;
            }

            switch (status) {
                case "timeout":
                    // Each status toast is tried directly and then again through runOnUiThread if
                    // the first attempt throws, so the message still appears when this callback is
                    // not on the UI thread.
                    try {
                        Toast.makeText(this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show());

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    finish();
                    return;
                case "En uso":
                    // For the isFromCoppel launch the status goes back to the caller as the
                    // "result" extra with RESULT_CANCELED instead of a toast; the activity still
                    // finishes after the branch.
                    if (isFromCoppel) {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "En uso");
                        setResult(RESULT_CANCELED, returnIntent);

                    } else {

                        try {

                            Toast.makeText(this, "Este cupón ya fue utilizado previamente", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {

                            e.printStackTrace();

                            try {

                                runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya fue utilizado previamente", Toast.LENGTH_LONG).show());

                            } catch (Exception e2) {

                                e2.printStackTrace();

                            }

                        }

                    }
                    finish();
                    return;
                case "Expirado":

                    try {

                        Toast.makeText(this, "Este cupón ya ha expirado", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {

                        e.printStackTrace();

                        try {

                            runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya ha expirado", Toast.LENGTH_LONG).show());

                        } catch (Exception e2) {

                            e2.printStackTrace();

                        }

                    }

                    finish();

                    return;
                case "Suspendido":

                    try {

                        Toast.makeText(this, "Este cupón ya fue suspendido", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {

                        e.printStackTrace();

                        try {

                            runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, "Este cupón ya fue suspendido", Toast.LENGTH_LONG).show());

                        } catch (Exception e2) {

                            e2.printStackTrace();

                        }

                    }

                    finish();

                    return;
                case "El cupón no existe":

                    if (isFromCoppel) {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "El cupón no existe");
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();

                    } else {

                        try {

                            Toast.makeText(this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {

                            e.printStackTrace();

                            try {

                                runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show());

                            } catch (Exception e2) {

                                e2.printStackTrace();

                            }

                        }

                        finish();

                    }

                    return;
                // An empty status closes the screen only when the caller is isFromCoppel or the
                // message is the not-exists text; any other message leaves the screen open.
                case "":

                    if (isFromCoppel) {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "El cupón no existe");
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();

                    } else {

                        if (result.getString("message").equals("El cupón no existe")) {

                            try {

                                Toast.makeText(this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show();

                            } catch (Exception e) {

                                e.printStackTrace();

                                try {

                                    runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, "El cupón no existe, favor de verificarlo", Toast.LENGTH_LONG).show());

                                } catch (Exception e2) {

                                    e2.printStackTrace();

                                }

                            }

                            finish();

                        }

                    }

                    return;
                default:

                    try {

                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                    } catch (Exception e) {

                        e.printStackTrace();

                        try {

                            runOnUiThread(() -> Toast.makeText(ExtendedValidationActivity.this, message, Toast.LENGTH_LONG).show());

                        } catch (Exception e2) {

                            e2.printStackTrace();

                        }

                    }

                    // Unknown statuses show the server's message as given and then close the
                    // screen.
                    startInsertCodeActivity();

            }

        } catch (JSONException e) {
            // A JSON error in the failure phase shows the connection toast and leaves the screen
            // open.
            Toast.makeText(this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    @Override
    public void processResultValidate(String result) {
        Log.d("aqui aqui aqui","aqui aqui aqui");
    }

    public void hideKeyboard(){

        InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.

        View view = this.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it

        if (view == null) {

            view = new View(this);

        }

        // Flags 0 hides the keyboard however it was opened; the window token from either view is
        // enough.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public void onBackPressed(){
      super.onBackPressed();
    }

    /**
     * Sends the coupon stored by onCreate under "CUPON", along with the user id from the idPayJoy
     * preference (0 when unset), through the shared infoModel. It therefore has to run after
     * onCreate has written the coupon.
     */
    private void apiUpdateUserCreate() {
        Integer idUserPayJoy;
        String cupon;

        SharedPreferences payJoyPrefs;
        SharedPreferences cuponPrefs;

        payJoyPrefs = getSharedPreferences("PayJoy", Context.MODE_PRIVATE);
        idUserPayJoy = payJoyPrefs.getInt("idPayJoy", 0);

        cuponPrefs = getSharedPreferences("CUPON", Context.MODE_PRIVATE);

        cupon = cuponPrefs.getString("cupon", "");

        infoModel.setCoupon(cupon);

        JSONObject infoJSON = Publfon3Utils.UpdateUserPayJoy(infoModel);

        Log.d("ExtendedValidationAct", "Nutrivalidate_JSON: " + infoJSON);
        UpdateUserCoupon loginRequest = new UpdateUserCoupon(infoJSON,idUserPayJoy);

        // The reply comes back to processResultValidate on this activity.
        loginRequest.delegate = this::processResultValidate;

        loginRequest.execute();

    }
}
