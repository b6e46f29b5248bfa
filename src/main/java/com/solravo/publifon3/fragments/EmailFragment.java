/*
 * Collects the user's email address and a confirmation of it as one step of a multi-page form
 * hosted by QRFragmentsActivity. It uses a two-entry question list and an index that moves from
 * the address field to the confirmation field. onCreateView builds the list before init, because
 * init calls changeText, which reads that list to set the title and hints. Each tap on next runs
 * changeQuestion. The first valid tap advances to the confirmation question, and the second
 * compares both fields and, when they match, writes the address to the shared QRActivity.infoModel
 * and pages to the phone step. redeem runs connectivity checks before starting a coupon validation
 * screen.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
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
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Notifications;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Objects;

import solravo.Utils.Utils;

public class EmailFragment extends Fragment {
    private static final String FRAGMENT_TITLE = "Correo electrónico";
    private static final String TAG = "EmailFragment";
    private EditText answerEditText;
    private EditText confirmEditText;
    private TextView nextButtonTextView;
    private TextView pageTextView;
    private ArrayList<String> coupons = new ArrayList<>();
    private TextView questionTitleTextView;
    private TextView changeEmailTextView;
    /**
     * Holds two entries after initQuestionsArrayList. Index 0 is the address and index 1 the
     * confirmation, and each stores the text accepted for it.
     */
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private ConstraintLayout inputCorreoConstraintLayout;
    /**
     * Position in questions: 0 until the first valid tap on next, then 1. changeQuestion never
     * leaves it above 1.
     */
    private int questionsIndex = 0;
    private ImageButton backButton;
    private SharedPreferences sharedPreferences;
    private TextView fragmentTitleTextView;
    private int dummyIndex = 0;

    public EmailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complex_question_layout, container, false);
        // Must run before init, since init calls changeText, which indexes into this list.
        initQuestionsArrayList();
        init(view);
        return view;
    }

    private void init(View view) {
        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        Log.d(TAG, "DummyIndex 1: " + sharedPreferences.getInt("dummyIndex", 0));
        dummyIndex = sharedPreferences.getInt("dummyIndex", 0);
        coupons.add("NUTRI101");
        coupons.add("NUTRI102");
        coupons.add("NUTRI103");
        coupons.add("NUTRI104");
        coupons.add("NUTRI105");
        coupons.add("NUTRI106");
        coupons.add("NUTRI107");
        backButton = view.findViewById(R.id.backButton);
        // Back returns to the age step instead of finishing, so the pager keeps the other steps'
        // state.
        backButton.setOnClickListener(v -> ((QRFragmentsActivity) getActivity()).setViewPager(Constants.AGE_FRAGMENT));
        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        questionTitleTextView = view.findViewById(R.id.questionTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);
        answerEditText = view.findViewById(R.id.answerEditText);

        // When no uniqueid is stored under the DynamicLink preferences, both fields below are
        // prefilled from the address already held on infoModel.
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = prefs.getString("uniqueid", "");

        if (Objects.equals(uniqueid, "")) {
            answerEditText.setText(QRActivity.infoModel.getUserEmail());
        }

        confirmEditText = view.findViewById(R.id.confirmEditText);

        if (Objects.equals(uniqueid, "")) {
            confirmEditText.setText(String.valueOf(QRActivity.infoModel.getUserEmail()));
        }

        changeText(questionTitleTextView, answerEditText, confirmEditText, questions, questionsIndex);
        inputCorreoConstraintLayout = view.findViewById(R.id.inputcorreo_two_constraint_layout);
        // The confirmation block starts hidden and is shown at once only when the address field
        // came up prefilled. Otherwise changeQuestion reveals it after the first valid tap.
        inputCorreoConstraintLayout.setVisibility(View.GONE);

        // Even with both fields prefilled and visible, questionsIndex is still 0, so the user
        // needs two taps on next: one to accept the address and one to accept the confirmation.
        if (!answerEditText.getText().toString().equals("")) {
            inputCorreoConstraintLayout.setVisibility(View.VISIBLE);
        }

        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v -> {
            changeQuestion(getContext(), questionTitleTextView, answerEditText, confirmEditText, inputCorreoConstraintLayout, questions);
        });

        // The change-email option does nothing and is hidden
        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {
        });

        changeEmailTextView.setVisibility(View.GONE);

        pageTextView = view.findViewById(R.id.pageTextView);
        // Fixed step label. This is the fifth of six pages in the hosting pager.
        pageTextView.setText("Paso 5/6");
    }

    private void initQuestionsArrayList() {
        // Clearing first keeps exactly two entries if the view is created again for the same
        // fragment instance.
        questions.clear();
        questions.add(new QuestionsModel("¿Cuál es tu correo?", "Correo electrónico", ""));
        questions.add(new QuestionsModel("¿Cuál es tu correo?", "Confirma correo electrónico", ""));
    }

    /**
     * Runs one step per tap. At index 0 it validates and stores the address, then moves to index 1
     * and shows the confirmation block. At index 1 it validates the confirmation, checks that both
     * fields match and saves. Every failed check shows a toast and returns without moving, so the
     * index only advances on valid input.
     */
    public void changeQuestion(Context context, TextView questionTitleTextView, EditText answerEditText, EditText confirmEditText, ConstraintLayout inputCorreoConstraintLayout, ArrayList<QuestionsModel> questions) {
        if (this.questionsIndex == 0 && answerEditText.getText().toString().equals("")) {
            Notifications.showToast(context, "Debes ingresar tu correo");
            return;
        }

        if (this.questionsIndex == 0 && !answerEditText.getText().toString().equals("")) {
            String email = answerEditText.getText().toString();
            // The check only looks for an '@' and a '.' anywhere in the text. For example
            // "ana@correo" fails for lacking a dot, while "a.b@c" passes.
            if (!email.contains("@") || !email.contains(".")) {
                Notifications.showToast(context, "Debes ingresar un correo  valido");
                return;
            }
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
        }

        if (this.questionsIndex == 1 && confirmEditText.getText().toString().equals("")) {
            Notifications.showToast(context, "Debes confirmar tu correo electrónico");
            return;
        }

        if (this.questionsIndex == 1 && !confirmEditText.getText().toString().equals("")) {
            String email = confirmEditText.getText().toString();
            if (!email.contains("@") || !email.contains(".")) {
                Notifications.showToast(context, "Debes ingresar un correo  valido");
                return;
            }
            questions.get(questionsIndex).setAnswer(confirmEditText.getText().toString());
        }

        if (questionsIndex < questions.size()) {
            // At the last question the block is shown again before comparing, so the confirmation
            // field stays visible if the comparison fails.
            if (questionsIndex == questions.size() - 1) {
                inputCorreoConstraintLayout.setVisibility(View.VISIBLE);

                if (!answerEditText.getText().toString().trim().equals(confirmEditText.getText().toString().trim())) {
                    Notifications.showToast(context, "Los correos no coinciden");
                    return;
                }
                saveAnswers();
                return;
            }

            // The index is incremented inside the call, so changeText sets the hint for the
            // question being moved to, which is the confirmation at index 1.
            changeText(questionTitleTextView, answerEditText, confirmEditText, questions, questionsIndex += 1);
            // Pulls the index back to the last question if the increment went past it.
            if (questionsIndex == 2) {
                questionsIndex -= 1;
            }

            if (questionsIndex == 1) {
                inputCorreoConstraintLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static and stateless. It shows the question at index in bold and puts its hint on the field
     * that question belongs to. An index past the end of the list leaves all views unchanged.
     */
    public static void changeText(TextView questionTitleTextView, EditText answerEditText, EditText confirmEditText, ArrayList<QuestionsModel> questions, int index) {
        if (index >= questions.size()) {
            return;
        }

        Log.d(TAG, "Question index: " + index);

        // Wrapping the title in b tags and passing it through Html.fromHtml renders it bold in the
        // TextView.
        String questionTitle = "<b>" + questions.get(index).getQuestionTitle() + "</b>";
        questionTitleTextView.setText(Html.fromHtml(questionTitle));

        // Index 0 is the address question and every other index the confirmation, so the hints of
        // the two fields never overwrite each other.
        if (index == 0) {
            answerEditText.setHint(questions.get(index).getQuestionHint());
        } else {
            confirmEditText.setHint(questions.get(index).getQuestionHint());
        }
    }

    /**
     * Reads the confirmation field, which changeQuestion has just found equal to the address after
     * trimming, so either field would give the same stored value.
     */
    private void saveAnswers() {
        QRActivity.infoModel.setUserEmail(confirmEditText.getText().toString().trim());
        ((QRFragmentsActivity) getActivity()).setViewPager(Constants.PHONE_FRAGMENT);
    }

    /**
     * Spaces are stripped from the coupon first, so "AB 12" is checked as "AB12". Airplane mode
     * stops the flow at a warning screen. On Wi-Fi in production a second warning screen opens
     * instead. Otherwise the coupon goes on to validation only while
     * Publfon3Utils.mobileDataEnabled is set.
     */
    public void redeem(String coupon) {
        // Entering this address switches the app to the pre-production environment
        String couponValue = coupon.replace(" ", "");
        if (couponValue.equals("developer@google.com")) {
            Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
            Utils.reloadURLs();
        }

        // Returns right after starting the warning, so none of the network checks below run.
        if (Utils.isAirplaneModeOn(getContext())) {
            Intent warningConnectivityActivityIntent = new Intent(getContext(), ConnectionWarningActivity.class);
            warningConnectivityActivityIntent.putExtra("isAirplaneModeOn", true);
            startActivity(warningConnectivityActivityIntent);
            return;
        }

        // Called only when Wi-Fi is off, before Publfon3Utils.mobileDataEnabled is read further
        // down.
        if (!Utils.isWifiConnected(getContext())) {
            Publfon3Utils.checkIfCellularDataIsEnabled(getContext());
        }

        // With Wi-Fi on but a non-production environment, this branch is skipped and the flow
        // continues to the mobile data check.
        if (Utils.isWifiConnected(getContext()) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            Intent warningConnectivityActivityIntent = new Intent(getContext(), ConnectionWarningActivity.class);
            warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true);
            startActivity(warningConnectivityActivityIntent);
        } else {
            if (Publfon3Utils.mobileDataEnabled) {
                // The coupon must first pass Utils.couponFieldCheck. When it does, the validation
                // screen opens only if permissions are held; otherwise an alert dialog is shown
                // with the same coupon.
                if (Utils.couponFieldCheck(getContext(), couponValue)) {
                    if (Publfon3Utils.hasPermissions(getContext())) {
                        // The phone number is passed as text built with String.valueOf from the
                        // value infoModel holds.
                        startActivity(Publfon3Utils.goToExtendedValidationActivity(couponValue, getContext(), String.valueOf(QRActivity.infoModel.getPhoneNumber())));
                    } else {
                        Publfon3Utils.showAlertDialog(getContext(), couponValue);
                    }
                }
            }
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Continuar pages to the phone step,
     * while Corregir has no listener and only closes the dialog, leaving both fields as they are.
     */
    public void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Continuar", (dialogInterface, i) -> {
            ((QRFragmentsActivity) getActivity()).setViewPager(Constants.PHONE_FRAGMENT);
        })

                .setNegativeButton("Corregir", null).show();
    }

}
