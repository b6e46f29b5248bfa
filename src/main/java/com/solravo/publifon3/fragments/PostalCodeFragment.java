/*
 * Asks for a five-character postal code as step 3 of the paged sign-up and stores it in
 * QRActivity.infoModel. A single question entry supplies the title and hint. Next validates the
 * field, writes the code to the model and moves the pager to the age page, while Back goes to the
 * last-name page. The field is prefilled from the model unless the DynamicLink prefs hold a
 * uniqueid.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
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

public class PostalCodeFragment extends Fragment {

    private final static String TAG = "PostalCodeFragment";
    private TextView pageTextView;
    private ImageButton backButton;
    private TextView fragmentTitleTextView;
    private static final String FRAGMENT_TITLE = "Código Postal";
    private TextView questionTitleTextView;
    private EditText answerEditText;
    private TextView nextButtonTextView;
    /**
     * Holds one entry, so questionsIndex stays at 0 and changeText always shows that entry.
     */
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private int questionsIndex = 0;
    private TextView changeEmailTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.simple_question_layout, container, false);
        Log.d(TAG, "OnCreateView");
        initQuestionsArrayList();
        init(view);
        return view;
    }

    private void init(View view) {

        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            ((QRFragmentsActivity) getActivity()).setViewPager(Constants.LAST_NAME_FRAGMENT);
        });

        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        questionTitleTextView = view.findViewById(R.id.questionTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);
        answerEditText = view.findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // In the linked flow the field starts empty instead of showing the model's postal code.
        String uniqueid = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).getString("uniqueid","");
        if(Objects.equals(uniqueid, ""))
            answerEditText.setText(QRActivity.infoModel.getPostalCode());

        // The question list is built before init in onCreateView, so entry 0 exists here.
        changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v ->
                changeQuestion(getContext(), questionTitleTextView, answerEditText, questions));

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {
        });
        pageTextView = view.findViewById(R.id.pageTextView);
        pageTextView.setText("Paso 3/6");
    }
    /**
     * An empty field shows one message and a wrong length shows another. A valid code is trimmed,
     * stored in the model, and the pager moves to the age page.
     */
    public void changeQuestion(Context context, TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions) {
        if (answerEditText.getText().toString().equals("") &&  questionsIndex == 0) {
            Notifications.showToast(context, "Debes ingresar tu código postal");
            return;
        }

        if (questionsIndex < questions.size()) {
            // The answer is stored before the length check, so a rejected value stays on the
            // entry.
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
            // Only the length is checked. "06700" passes and is kept as text with its leading
            // zero, while "0670" is rejected.
            if(answerEditText.getText().toString().length() != 5){
                Notifications.showToast(context,"Ingresa un código postal valido");
                return;
            }else {
                String userPostalCode = answerEditText.getText().toString().trim();
                QRActivity.infoModel.setPostalCode(userPostalCode);
                ((QRFragmentsActivity) getActivity()).setViewPager(Constants.AGE_FRAGMENT);
                changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
            }
        }
    }

    /**
     * Shows the typed code as the message. Continuar stores it and moves to the age page, as Next
     * does. Corregir resets the index to 0 and restores the title and hint, leaving the typed text
     * in place.
     */
    public void showDialog(Context context, ArrayList<QuestionsModel> questions, String title, String message) {

        String userPostalCode = answerEditText.getText().toString().trim();

        new AlertDialog.Builder(context).setTitle(title).setMessage(userPostalCode).setCancelable(false).setPositiveButton("Continuar", (dialog, which) -> {
            QRActivity.infoModel.setPostalCode(userPostalCode);
            ((QRFragmentsActivity) getActivity()).setViewPager(Constants.AGE_FRAGMENT);
        }).setNegativeButton("Corregir", (dialog, which) -> {
            questionsIndex = 0;
            changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
        }).show();
    }

    private void initQuestionsArrayList() {
        questions.add(new QuestionsModel("¿Cuál es tu código postal?", "Ingresa tu código postal", ""));
    }

    /**
     * Renders the entry's title in bold and sets its hint on the answer field; an index past the
     * list changes nothing.
     */
    public static void changeText(TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int index) {
        if (index >= questions.size()) {
            return;
        }
        String questionTitle = "<b>" + questions.get(index).getQuestionTitle() + "</b>";
        questionTitleTextView.setText(Html.fromHtml(questionTitle));
        answerEditText.setHint(questions.get(index).getQuestionHint());
    }


}
