/*
 * Collects a 10-digit phone number twice as the last step of a paged sign-up, then submits the
 * shared QRActivity.infoModel and follows the reply to a coupon. changeQuestion moves
 * questionsIndex from 0 to 1, and when both fields match, saveAnswers fills the model and
 * showDialog asks the user to confirm. Continuar either reuses a coupon stored under "hasCoupon"
 * in the "com.solravo" prefs or sends a request: Nutrivalidate when the DynamicLink prefs hold a
 * uniqueid, WalliaAPI otherwise. The callbacks pass any coupon they receive to redeem, which
 * checks connectivity and permissions before it starts validation. The dialog field is set before
 * each request and dismissed by that request's callback.
 */
package com.solravo.publifon3.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.solravo.ConnectionWarningActivity;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.api.WalliaAPI;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Notifications;
import com.solravo.publifon3.utils.Publfon3Utils;

import de.blinkt.publifon_datos.api.Nutrivalidate;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Objects;

import solravo.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply strings from the two request types arrive in processResult and processResultValidate, each
 * bound as the request's delegate.
 */
public class PhoneFragment extends Fragment implements WalliaAPI.OnWalliaResult, Nutrivalidate.OnValidateResult {

    private final static String TAG = "PhoneFragment";
    private TextView pageTextView;
    private ImageButton backButton;
    private TextView fragmentTitleTextView;
    private static final String FRAGMENT_TITLE = "Número telefónico";
    private TextView questionTitleTextView;
    private EditText answerEditText;
    private EditText confirmEditText;
    private TextView nextButtonTextView;
    /**
     * Two entries: entry 0 drives answerEditText and entry 1 drives confirmEditText.
     */
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    /**
     * Is 0 while the first number is asked and 1 once it is accepted; changeQuestion never leaves
     * it above 1.
     */
    private int questionsIndex = 0;
    private ConstraintLayout inputCorreoConstraintLayout;
    private TextView changeEmailTextView;
    private ProgressDialog dialog;
    /**
     * Mirrors the "dummyIndex" key in the "com.solravo" prefs. showDialog wraps it to 0 when it
     * reaches coupons.size() and then increments it, so the stored value runs from 1 to the list
     * size.
     */
    private int dummyIndex = 0;
    /**
     * Holds seven codes, and only its size is read, as the point where dummyIndex wraps.
     */
    private ArrayList<String> coupons = new ArrayList<>();
    /**
     * The "com.solravo" prefs, opened in init and holding dummyIndex, hasCoupon and userID; the
     * DynamicLink prefs are opened afresh wherever they are needed.
     */
    private SharedPreferences sharedPreferences;
    private JSONObject ayuda;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.complex_question_layout, container, false);
        Log.d(TAG, "OnCreateView");
        // Must run before init, because init calls changeText, which reads questions.get(0).
        initQuestionsArrayList();
        init(view);
        return view;
    }

    private void init(View view) {

        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        Log.d(TAG, "DummyIndex 1: " + sharedPreferences.getInt("dummyIndex", 0));

        dummyIndex = sharedPreferences.getInt("dummyIndex", 0);
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);

        // An empty uniqueid means no dynamic link. A non-empty one switches to the linked flow:
        // the fields are locked, Continuar sends Nutrivalidate, and the model gets the NUTRI
        // unicode.
        String uniqueid = prefs.getString("uniqueid", "");
        String phoneNum = prefs.getString("phonenumber", "");

        coupons.add("NUTRI101");
        coupons.add("NUTRI102");
        coupons.add("NUTRI103");
        coupons.add("NUTRI104");
        coupons.add("NUTRI105");
        coupons.add("NUTRI106");
        coupons.add("NUTRI107");

        backButton = view.findViewById(R.id.backButton);
        // IS_REGISTERED is a static flag on the activity; when it is set, Back clears it and
        // closes the activity instead of returning to the email page.
        backButton.setOnClickListener(v -> {
            if (QRFragmentsActivity.IS_REGISTERED) {
                QRFragmentsActivity.IS_REGISTERED = false;
                getActivity().finish();
            } else {
                ((QRFragmentsActivity) getActivity()).setViewPager(Constants.EMAIL_FRAGMENT);
            }
        });

        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        questionTitleTextView = view.findViewById(R.id.questionTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);
        answerEditText = view.findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A 0 in the model means no number has been entered yet, so the field stays empty and
        // shows its hint.
        if(QRActivity.infoModel.getPhoneNumber() != 0) {
            answerEditText.setText(String.valueOf(QRActivity.infoModel.getPhoneNumber()));
        }
        // With index 0, changeText touches only answerEditText, so confirmEditText, which is not
        // assigned until the next line, is not read.
        changeText(questionTitleTextView, answerEditText, confirmEditText, questions, questionsIndex);
        confirmEditText = view.findViewById(R.id.confirmEditText);
        confirmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        if(QRActivity.infoModel.getPhoneNumber() != 0) {
            confirmEditText.setText(String.valueOf(QRActivity.infoModel.getPhoneNumber()));
        }
        inputCorreoConstraintLayout = view.findViewById(R.id.inputcorreo_two_constraint_layout);
        // The confirmation input stays hidden until the first number is accepted.
        inputCorreoConstraintLayout.setVisibility(View.GONE);
        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v -> changeQuestion(getContext(), questionTitleTextView, answerEditText, confirmEditText, inputCorreoConstraintLayout, questions));

        //nutrivalidate block
        if(!Objects.equals(uniqueid, "")) {
            // In the linked flow, the link's number replaces the model prefill, and both fields
            // are disabled, so the user can only press next.
            answerEditText.setText(phoneNum);
            answerEditText.setEnabled(false);
            confirmEditText.setText(phoneNum);
            confirmEditText.setEnabled(false);
        }

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {
           ((QRFragmentsActivity) getActivity()).setViewPager(Constants.EMAIL_FRAGMENT);
        });

        pageTextView = view.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 6/6");
    }

    private void initQuestionsArrayList() {
        questions.clear();
        // The link's number becomes both the hint and the answer of the first entry; outside the
        // linked flow it is empty.
        String phone = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("phonenumber","");
        questions.add(new QuestionsModel("¿Cua\u0301l es tu celular?", phone, phone));
        questions.add(new QuestionsModel("¿Cua\u0301l es tu celular?", getResources().getString(R.string.phone_number__confirmation_hint), ""));
    }

    /**
     * Takes two presses. Press 1 (index 0) needs a non-empty, 10-character first field, stores it
     * and reveals the confirm field. Press 2 (index 1) needs the same of the confirm field and
     * then compares the two fields. Example: "5512345678" in both fields leads to saveAnswers,
     * while "5512345679" in the second shows "Los números no coinciden" and keeps index 1.
     */
    public void changeQuestion(Context context, TextView questionTitleTextView, EditText answerEditText, EditText confirmEditText, ConstraintLayout inputcorreoconstraintlayout, ArrayList<QuestionsModel> questions) {
        if (questionsIndex == 0 && (answerEditText.getText().toString().equals(""))) {
            Notifications.showToast(context, "Debes ingresar tu número de teléfono");
            return;
        } else if (questionsIndex == 0 && (!answerEditText.getText().toString().equals(""))) {
            String phone = answerEditText.getText().toString();
            // Only the length is checked here; "551234567" (9 characters) is rejected.
            if (phone.length() != 10) {
                Notifications.showToast(context, "Debes ingresar un número de 10 digítos");
                return;
            } else {
                questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
            }
        }

        if (questionsIndex == 1 && confirmEditText.getText().toString().equals("")) {
            Notifications.showToast(context, "Debes confirmar tu número de teléfono");
            return;
        } else if (questionsIndex == 1 && !confirmEditText.getText().toString().equals("")) {
            String phone = confirmEditText.getText().toString();
            if (phone.length() != 10) {
                Notifications.showToast(context, "El número de confirmación debe tener 10 digítos");
                return;
            } else {
                questions.get(questionsIndex).setAnswer(confirmEditText.getText().toString());
            }
        }

        // At index 0 the else branch advances to index 1. At index 1, the last entry, the two
        // fields are compared.
        if (questionsIndex < questions.size()) {
            if (questionsIndex == questions.size() - 1) {
                inputcorreoconstraintlayout.setVisibility(View.VISIBLE);
                // Compares the live field texts, not the stored answers.
                if (answerEditText.getText().toString().equals(confirmEditText.getText().toString())) {
                    saveAnswers();
                } else {
                    Notifications.showToast(context, "Los números no coinciden");
                    return;
                }
            } else {
                changeText(questionTitleTextView, answerEditText, confirmEditText, questions, ++questionsIndex);
                if (questionsIndex == 1) {
                    inputcorreoconstraintlayout.setVisibility(View.VISIBLE);
                    confirmEditText.setHint(questions.get(1).getQuestionHint());
                }
                if (questionsIndex == 2) {
                    questionsIndex--;
                }
            }
        }
    }

    /**
     * At index 0 the hint goes on the answer field, and at any other index on the confirm field.
     * An index past the list returns without changing anything.
     */
    public static void changeText(TextView questionTitleTextView, EditText answerEditText, EditText confirmEditText, ArrayList<QuestionsModel> questions, int index) {
        if (index >= questions.size()) {
            return;
        }
        // The title is wrapped in bold tags so that Html.fromHtml renders it bold.
        String questionTitle = "<b>" + questions.get(index).getQuestionTitle() + "</b>";
        questionTitleTextView.setText(Html.fromHtml(questionTitle));
        if (index == 0) {
            answerEditText.setHint(questions.get(index).getQuestionHint());
        } else {
            confirmEditText.setHint(questions.get(index).getQuestionHint());
        }
    }

    /**
     * Runs only after both fields hold matching 10-character numbers. It copies the number and
     * device details into the shared model, then opens the confirmation dialog.
     */
    private void saveAnswers() {
        String uniqueid = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("uniqueid","");
        // The confirmation text is parsed as a long; ten digits fit easily.
        QRActivity.infoModel.setPhoneNumber(Long.valueOf(confirmEditText.getText().toString()));
        QRActivity.infoModel.setBuildVersion(Publfon3Utils.getPlatform(getContext()));
        QRActivity.infoModel.setDeviceID(Publfon3Utils.getDeviceID(getContext()));
        QRActivity.infoModel.setOsVersion("Android");
        QRActivity.infoModel.setModelName(Publfon3Utils.getPlatform(getContext()));

        // Linked-flow submissions are tagged with unicode NUTRI and user ID "0".
        if(!Objects.equals(uniqueid, "")) {
            QRActivity.infoModel.setUnicode("NUTRI");
            QRActivity.infoModel.setUserID("0");
        }
        Log.d(TAG, "User ID: " + QRActivity.infoModel.getUserID());
        Log.d(TAG, "User First Name: " + QRActivity.infoModel.getUserNames());
        Log.d(TAG, "User Last Name: " + QRActivity.infoModel.getUserLastNames());
        Log.d(TAG, "User Email: " + QRActivity.infoModel.getUserEmail());
        Log.d(TAG, "User Mobile Number: " + QRActivity.infoModel.getPhoneNumber());
        Log.d(TAG, "User Build Version: " + QRActivity.infoModel.getBuildVersion());
        Log.d(TAG, "User OS Version: " + QRActivity.infoModel.getOsVersion());
        Log.d(TAG, "User Device Id: " + QRActivity.infoModel.getDeviceID());
        Log.d(TAG, "User Unicode: " + QRActivity.infoModel.getUnicode());
        Log.d(TAG, "User Latitude: " + QRActivity.infoModel.getLatitude());
        Log.d(TAG, "User Longitude: " + QRActivity.infoModel.getLongitude());
        Log.d(TAG, "User Model Name: " + QRActivity.infoModel.getModelName());
        Log.d(TAG, "User Age: " + QRActivity.infoModel.getAge());
        Log.d(TAG, "User CP: " + QRActivity.infoModel.getPostalCode());


        // The dialog shows the number as stored in the model after parsing.
        showDialog(getContext(), "Publifon", "Verifica que tus datos sean  correctos: \n\n " + QRActivity.infoModel.getPhoneNumber());
    }

    /**
     * Leads a coupon to validation. It first stops on airplane mode or on Wi-Fi in production,
     * then checks mobile data, the coupon value and permissions. Only when all of these pass does
     * it start a request or an activity.
     */
    public void redeem(String coupon, boolean isWallia) {

        Log.d(TAG, "coupon 3: " + coupon);
        // Spaces are removed before comparison and validation, so "NUTRI 101" becomes "NUTRI101".
        String couponValue = coupon.replace(" ", "");
        // One fixed value switches the environment to pre-production and reloads the URLs, so
        // later PRODUCTION checks no longer block Wi-Fi.
        if (couponValue.equals("developer@google.com")) {
            Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
            Utils.reloadURLs();
        }

        // Airplane mode opens the warning screen with isAirplaneModeOn and ends here.
        if (Utils.isAirplaneModeOn(getContext())) {
            Intent warningConnectivityActivityIntent = new Intent(getContext(), ConnectionWarningActivity.class);
            warningConnectivityActivityIntent.putExtra("isAirplaneModeOn", true);
            startActivity(warningConnectivityActivityIntent);
            return;
        }

        if(!Utils.isWifiConnected(getContext())){
            Publfon3Utils.checkIfCellularDataIsEnabled(getContext());
        }
        // On Wi-Fi in production the request is blocked and the warning screen is shown with
        // isCellularDataEnabled.
        if (Utils.isWifiConnected(getContext()) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            Intent warningConnectivityActivityIntent = new Intent(getContext(), ConnectionWarningActivity.class);
            warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true);
            startActivity(warningConnectivityActivityIntent);
        } else{
            if (Publfon3Utils.mobileDataEnabled) {
                // A failed couponFieldCheck ends the method without any message from this class.
                if (Publfon3Utils.couponFieldCheck(getContext(), couponValue, isWallia)) {
                    if (Publfon3Utils.hasPermissions(getContext())) {
                        // Every call in this class passes true, so these calls go to the extended
                        // validation screen with the coupon and the model's phone number.
                        if (!isWallia) {
                            Log.d(TAG, "coupon 4: " + coupon);
                            walliaAPI();
                        } else {
                            Log.d(TAG, "coupon 5: " + coupon);
                            startActivity(Publfon3Utils.goToExtendedValidationActivity(couponValue, getContext(), String.valueOf(QRActivity.infoModel.getPhoneNumber())));
                        }
                    } else {
                        Publfon3Utils.showAlertDialog(getContext(), couponValue);
                    }
                }
            }
        }

    }

    /**
     * In the linked flow, "hasCoupon" is blanked before the dialog opens, so "Continuar" takes the
     * Nutrivalidate path. If the key was never written, it reads as blank and takes that path too,
     * so only a coupon that a reply stored goes to redeem().
     */
    public void showDialog(Context context, String title, String message) {

        // uniqueid, deepLink and valueQR are read once, when the dialog is built, and the button
        // handler uses those values.
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = prefs.getString("uniqueid","");
        String link = prefs.getString("deepLink","");
        String valueQR = prefs.getString("valueQR", "");
        if(!Objects.equals(uniqueid, "")) {
            sharedPreferences.edit().putString("hasCoupon", "").apply();
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Continuar", (dialog, which) -> {

            // Re-read from prefs so the count carries over from earlier runs. With seven coupons,
            // a stored 7 wraps to 0 and is saved as 1; a stored 3 is saved as 4.
            dummyIndex = sharedPreferences.getInt("dummyIndex", 0);

            if (dummyIndex == coupons.size()) {
                dummyIndex = 0;
                sharedPreferences.edit().putInt("dummyIndex", dummyIndex).apply();
            }

            dummyIndex++;
            sharedPreferences.edit().putInt("dummyIndex", dummyIndex).apply();
            String savedCoupon = sharedPreferences.getString("hasCoupon", "");

            Log.d(TAG, "coupon 0: " + savedCoupon);

            // The Wi-Fi rule is checked again when the button is pressed, because the connection
            // may have changed since redeem last ran.
            if (Utils.isWifiConnected(getContext()) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
                Intent warningConnectivityActivityIntent = new Intent(getContext(), ConnectionWarningActivity.class);
                warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true);
                startActivity(warningConnectivityActivityIntent);
            } else if (savedCoupon.equals("")) {

                Log.d(TAG, "coupon 1: " + savedCoupon);
                if(!Objects.equals(uniqueid, ""))  {
                    Nutrivalidate();
                } else if (link.equals("https://www.links.example/QAWSEDRFTGYHUJIK") || !valueQR.equals("")) {
                    walliaAPI();
                }
            } else {
                Log.d(TAG, "coupon 2: " + savedCoupon);
                // A coupon stored by an earlier processResult is redeemed without a new
                // Nutrivalidate or WalliaAPI request.
                redeem(savedCoupon, true);
            }
        }).setNegativeButton("Cambiar", null).show();
    }

    /**
     * Builds the Nutri user JSON from the model, shows a progress dialog and starts a
     * Nutrivalidate request keyed by the link's uniqueid; the reply arrives in
     * processResultValidate.
     */
    private void Nutrivalidate() {
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = prefs.getString("uniqueid","");
        JSONObject infoJSON = Publfon3Utils.createUserJSONNutri(QRActivity.infoModel);
        Log.d(TAG, "Nutrivalidate_JSON: " + infoJSON);
        // Stored in the field so that processResultValidate can dismiss it.
        dialog = ProgressDialog.show(getContext(), "", "Espere un momento...", true);
        dialog.show();
        Nutrivalidate nutrivalidate = new Nutrivalidate(uniqueid, infoJSON);
        nutrivalidate.delegate = this::processResultValidate;
        nutrivalidate.execute();
    }

    /**
     * Builds the user JSON from the model and sends a WalliaAPI request; the reply arrives in
     * processResult, which dismisses the same progress dialog.
     */
    private void walliaAPI() {

        JSONObject infoJSON = Publfon3Utils.createUserJSON(QRActivity.infoModel);
        Log.d(TAG, "WalliaAPI_JSON: " + infoJSON);
        dialog = ProgressDialog.show(getContext(), "", "Espere un momento...", true);
        dialog.show();
        WalliaAPI walliaAPI = new WalliaAPI(infoJSON);
        walliaAPI.delegate = this::processResult;
        walliaAPI.execute();
    }

    /**
     * On success it stores userID and the new coupon in prefs, updates the model and redeems the
     * coupon. Otherwise it shows the server message, or a connection error if the reply is not
     * valid JSON. A success reply without "newCoupon" or "userID" also lands in the catch.
     */
    @Override
    public void processResult(String output) {
        Log.d(TAG, "ProcessResult: " + output);
        String uniqueid = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("uniqueid","");
        try {
            JSONObject jsonObject = new JSONObject(output);
            boolean success = jsonObject.getBoolean("success");
            String message = jsonObject.getString("message");

            if (success) {
                String newCoupon = jsonObject.getString("newCoupon");
                String userID = jsonObject.getString("userID");
                Log.d(TAG, "success: " + success);
                Log.d(TAG, "message: " + message);
                Log.d(TAG, "newCoupon: " + newCoupon);
                Log.d(TAG, "userID: " + userID);

                sharedPreferences.edit().putString("userID", userID).apply();

                // Storing the coupon lets a later Continuar press redeem it directly, without a
                // new request.
                sharedPreferences.edit().putString("hasCoupon", newCoupon).apply();
                if(Objects.equals(uniqueid, ""))
                    Publfon3Utils.saveUserData(QRActivity.infoModel, getContext());
                QRActivity.infoModel.setUserID(userID);
                redeem(newCoupon, true);

            } else {
                Notifications.showToast(getContext(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Notifications.showToast(getContext(), "Ocurrió un fallo de conexión");
        }
        // Runs after success, failure and parse errors alike, so outside the linked flow the model
        // is saved on every reply.
        if(Objects.equals(uniqueid, "")) {
            Publfon3Utils.saveUserData(QRActivity.infoModel, getContext());
        }
        // Dismisses the dialog created in walliaAPI.
        dialog.dismiss();
    }

    /**
     * A reply whose "data" holds an object redeems that object's "name" as the coupon. Otherwise
     * "success" decides between logging and showing the server message. Missing keys or invalid
     * JSON show the connection error.
     */
    @Override
    public void processResultValidate(String output) {
        Log.e(TAG, "ProcessResult: " + output);

        try {
            JSONObject jsonObject = new JSONObject(output);
            // org.json returns a JSON null as the text "null", so this test separates a data
            // object from a null one.
            if(!jsonObject.getString("data").equals("null")) {
                String newCoupon = jsonObject.getJSONObject("data").getString("name");
                redeem(newCoupon, true);
            } else {
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");

                // A success reply without a data object is only logged; no coupon is redeemed.
                if (success) {
                    String data = jsonObject.getString("data");
                    String newCoupon = jsonObject.getString("code");
                    Log.d(TAG, "success: " + success);
                    Log.d(TAG, "newCoupon: " + newCoupon);
                    Log.d(TAG, "message: " + message);
                    Log.d(TAG, "userID: " + data);


                } else {
                    Notifications.showToast(getContext(), message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Notifications.showToast(getContext(), "Ocurrió un fallo de conexión");
        }
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the dynamic-link values so a later entry without a link starts from empty phone,
        // uniqueid and deepLink. Only when the screen closes, not when the pager drops this page.
        if (!getActivity().isFinishing()) return;
        // The three keys are blanked one by one; each apply writes the edits made on the editor so
        // far.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).edit();
        editor.putString("phonenumber","").apply();
        editor.putString("uniqueid","").apply();
        editor.putString("deepLink", "").apply();
    }


    }
