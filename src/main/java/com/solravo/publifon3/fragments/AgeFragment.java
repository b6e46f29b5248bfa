/*
 * Step 4 of 6 in QRFragmentsActivity's pager asks for the user's age, checks it, stores it in the
 * shared QRActivity.infoModel and moves the pager to the email fragment. The back button returns
 * the pager to the postal code fragment. The question list holds one QuestionsModel and
 * questionsIndex stays 0 throughout, so changeText only ever shows that one title and hint. The
 * field is prefilled from infoModel only when no "uniqueid" is stored in the "DynamicLink"
 * preferences. showDialog offers a continue-or-correct path for the same value.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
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
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Objects;

public class AgeFragment extends Fragment {
    private static final String TAG = "AgeFragment";
    private static final String FRAGMENT_TITLE = "Edad";
    private int questionsIndex = 0;
    private TextView changeEmailTextView, fragmentTitleTextView, nextButtonTextView, pageTextView, questionTitleTextView;

    private EditText answerEditText;
    private ImageButton backButton;
    private ArrayList<QuestionsModel> questions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_question_layout, container, false);
        Log.d(TAG, "OnCreateView");

        // The list must be filled before init, because init calls changeText, which returns
        // without setting the title or hint when the index is not below the list size.
        initQuestionsArrayList();
        init(view);

        return view;
    }

    private void init(View view) {
        backButton = view.findViewById(R.id.backButton);
        // The host activity must be a QRFragmentsActivity, or this cast throws.
        backButton.setOnClickListener(v -> {
            ((QRFragmentsActivity) getActivity()).setViewPager(Constants.POSTAL_CODE_FRAGMENT);
        });
        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);

        questionTitleTextView = view.findViewById(R.id.questionTextView);
        answerEditText = view.findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The stored "uniqueid" defaults to "", so the field is prefilled both when the key is
        // missing and when it holds an empty string.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = sharedPreferences.getString("uniqueid", "");
        if(Objects.equals(uniqueid, "")){
            answerEditText.setText(String.valueOf(QRActivity.infoModel.getAge()));
        }

        changeText(questionTitleTextView, answerEditText, questions, questionsIndex);

        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v -> {
            changeQuestion(getContext(), questionTitleTextView, answerEditText, questions);
        });

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {
        });
        pageTextView = view.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 4/6");
    }

    /**
     * The empty check only blocks index 0. The answer is written into the question model before
     * the range check, so a rejected value still stays stored there.
     */
    public void changeQuestion(Context context, TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions) {
        if (answerEditText.getText().toString().equals("") && questionsIndex == 0) {
            Notifications.showToast(context, "Debes ingresar tu edad");
            return;
        }
        if (questionsIndex < questions.size()) {
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
            // Upper bound is inclusive: 99 passes and 100 is rejected. There is no lower bound, so
            // 0 is accepted. More than two digits is rejected before parsing, so a number too long
            // for an int cannot throw.
            if (answerEditText.getText().length() > 2 || Integer.valueOf(answerEditText.getText().toString()) > 99) {
                Notifications.showToast(context, "Ingresa una edad valida");
                return;
            }

            // By this point the text has parsed as an int no greater than 99. The trimmed text is
            // stored as typed, so "07" is kept as "07", not "7".
            String userAge = answerEditText.getText().toString().trim();
            if( Integer.parseInt(userAge) <= 99){

                QRActivity.infoModel.setAge(userAge);
            }

            Log.d(TAG,"AGE: " + QRActivity.infoModel.getAge());
            ((QRFragmentsActivity) getActivity()).setViewPager(Constants.EMAIL_FRAGMENT);


            // With the index still 0, this rewrites the same title and hint.
            changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
        }
    }

    /**
     * The dialog cannot be dismissed, so one of its buttons must be chosen. Its message is built
     * from the trimmed answer plus " años", for example "25 años".
     */
    public void showDialog(Context context, ArrayList<QuestionsModel> questions, String title, String message) {
        String userAge = answerEditText.getText().toString().trim();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(userAge + " años")
                .setCancelable(false)
                .setPositiveButton("Continuar", (dialog, id) -> {
                    QRActivity.infoModel.setAge(userAge);
                    ((QRFragmentsActivity) getActivity()).setViewPager(Constants.EMAIL_FRAGMENT);

                })
                .setNegativeButton("Corregir", (dialog, id) -> {
                    // Resets the index and redraws the question while leaving the typed text in
                    // the field for editing.
                    questionsIndex = 0;
                    changeText(questionTitleTextView, answerEditText, questions, questionsIndex);

                })
                .show();
    }

    private void initQuestionsArrayList() {
        questions.add(new QuestionsModel("¿Cuál es tu edad?", "Ingresa tu edad", ""));
    }

    /**
     * Skips any index outside the list. The title is wrapped in <b>, which Html.fromHtml renders
     * as bold.
     */
    public static void changeText(TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int questionsIndex) {
        if (questionsIndex >= questions.size())
            return;

        String questionTitle = "<b>" + questions.get(questionsIndex).getQuestionTitle() + "</b>";
        questionTitleTextView.setText(Html.fromHtml(questionTitle));
        answerEditText.setHint((questions.get(questionsIndex).getQuestionHint()));
    }
}
