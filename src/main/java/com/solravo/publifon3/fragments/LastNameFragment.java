/*
 * Collects the user's last names as the second step of the form, using a one-question list whose
 * title and hint changeText applies to the shared simple question layout. A tap on next runs
 * changeQuestion, which rejects an empty field, collapses runs of whitespace to single spaces,
 * writes the result to QRActivity.infoModel and pages to the postal code step. showDialog offers a
 * confirmation route instead: it shows the given names and last names together, then either stores
 * the last names and pages to the age step or resets the question for correction. The back button
 * returns to the name step.
 */
package com.solravo.publifon3.fragments;

import android.content.Context;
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
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Objects;

public class LastNameFragment extends Fragment {
    private static final String FRAGMENT_TITLE = "Apellidos";
    private static final String TAG = "LastNameFragment";
    private EditText answerEditText;
    private TextView nextButtonTextView;
    private TextView questionTitleTextView;
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private TextView changeEmailTextView;
    /**
     * Nothing in changeQuestion changes this, and the Corregir button in showDialog sets it back
     * to 0, so it stays at the single question.
     */
    private int questionsIndex = 0;
    private ImageButton backButton;
    private TextView fragmentTitleTextView;
    private TextView pageTextView;

    public LastNameFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_question_layout, container, false);
        Log.d(TAG, "OnCreateView");

        initQuestionsArrayList();
        init(view);
        return view;
    }

    private void init(View view){
        backButton = view.findViewById(R.id.backButton);
        // Back pages to the name step rather than finishing the activity.
        backButton.setOnClickListener(v -> ((QRFragmentsActivity)getActivity()).setViewPager(Constants.NAME_FRAGMENT));
        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);
        questionTitleTextView = view.findViewById(R.id.questionTextView);
        answerEditText = view.findViewById(R.id.answerEditText);
        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = prefs.getString("uniqueid", "");

        // With no uniqueid stored under DynamicLink, the field is prefilled with the last names
        // already on infoModel.
        if(Objects.equals(uniqueid, "")) {
            answerEditText.setText(QRActivity.infoModel.getUserLastNames());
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
        // Second of six pages in the hosting pager.
        pageTextView.setText("Paso 2/6");
    }

    /**
     * Only an exactly empty field is rejected. Any other text is saved as typed on the question
     * entry, while the normalized form goes to infoModel before the pager moves on.
     */
    public void changeQuestion(Context context, TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions){
        if(answerEditText.getText().toString().equals("") && questionsIndex==0){
            Notifications.showToast(context, "Debes ingresar tus apellidos");
            return;
        }

        if(questionsIndex<questions.size()){
            // The raw text, including extra spaces, is kept on the question entry. Only infoModel
            // gets the normalized value.
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());

            // Splits the last names on whitespace and joins them again so that only
            // a single space is kept between them, even if the user typed more
            String[] userLastNames = answerEditText.getText().toString().split("\\s+");
            String userLastName = "";

            for(String lastName: userLastNames){
                userLastName += (lastName + " ");
            }

            // The trim is needed because a leading space makes split return an empty first piece.
            // For example " Pérez   López " splits into "", "Pérez" and "López", joins to " Pérez
            // López " and trims to "Pérez López".
            userLastName = userLastName.trim();

            QRActivity.infoModel.setUserLastNames(userLastName);
            ((QRFragmentsActivity)getActivity()).setViewPager(Constants.POSTAL_CODE_FRAGMENT);

            // Reapplies the title and hint of the current question after the page change. The text
            // typed in the field is left in place.
            changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
        }
    }

    /**
     * Reads the field of this fragment, not a parameter, and shows it joined to the given names
     * from infoModel. The last names are stored only when Continuar is tapped, which then pages to
     * the age step. Corregir resets to the first question and redraws its title and hint.
     */
    public void showDialog(Context context, ArrayList<QuestionsModel> questions, String title, String message) {
        // Splits the last names on whitespace and joins them again so that only
        // a single space is kept between them, even if the user typed more
        String[] userLastNames = answerEditText.getText().toString().split("\\s+");
        String userLastName = "";

        for(String lastName: userLastNames){
            userLastName += (lastName + " ");
        }

        String trimedLastName = userLastName.trim();

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(QRActivity.infoModel.getUserNames() + " " + trimedLastName)
                .setCancelable(false)
                .setPositiveButton("Continuar", (dialogInterface, i) -> {
                    QRActivity.infoModel.setUserLastNames(trimedLastName);
                    ((QRFragmentsActivity)getActivity()).setViewPager(Constants.AGE_FRAGMENT);
                })
                .setNegativeButton("Corregir", (dialogInterface, i) -> {
                    questionsIndex = 0;
                    changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
                })
                .show();
    }

    private void initQuestionsArrayList(){
        questions.add(new QuestionsModel("¿Cuál es tu apellido?", "Ingresa tus apellidos", ""));
    }

    /**
     * An index past the end of the list leaves the views unchanged. Otherwise it shows the title
     * in bold via Html.fromHtml and sets the field's hint.
     */
    public static void changeText(TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int index){
        if(index >= questions.size()){
            return;
        }

        String questionTitle = "<b>"+ questions.get(index).getQuestionTitle() +"</b>";
        questionTitleTextView.setText(Html.fromHtml(questionTitle));
        answerEditText.setHint(questions.get(index).getQuestionHint());
    }
}
