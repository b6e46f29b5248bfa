/*
 * Collects the user's given names as the first step of the form and, before letting the user move
 * on, requires four location and contacts permissions and starts location tracking. onCreateView
 * requests any missing permissions at once, and each tap on next checks them again. Only when all
 * are granted does the tap start GPS_Service, register a receiver for its location broadcasts and
 * run changeQuestion, which normalizes spacing in the names, stores them on QRActivity.infoModel
 * and pages to the last name step. The receiver writes each latitude and longitude it gets into
 * the same shared model, and onDestroy unregisters it. The back button finishes the hosting
 * activity.
 */
package com.solravo.publifon3.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.models.QuestionsModel;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Notifications;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Objects;

import solravo.service.GPS_Service;

public class NameFragment extends Fragment {
    private static final String FRAGMENT_TITLE = "Nombres";
    private static final String TAG = "NameFragment";
    private EditText answerEditText;
    private TextView nextButtonTextView;
    private TextView changeEmailTextView;
    private TextView questionTitleTextView;
    private ArrayList<QuestionsModel> questions = new ArrayList<>();
    private int questionsIndex = 0;
    private ImageButton backButton;
    private TextView fragmentTitleTextView, pageTextView;
    /**
     * Stays null until the first call to startGpsService and is then reused by later calls.
     * onDestroy uses the null check to know whether anything was registered.
     */
    BroadcastReceiver broadcastReceiver = null;
    /**
     * All four must be granted before the next button lets the user continue. askForPermissions
     * requests only the ones still missing.
     */
    private final String[] permissions_needed = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };

    public NameFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_question_layout, container, false);
        Log.d(TAG, "OnCreateView");

        // The permission request starts while the view is being created. The user is not blocked
        // here, since the next button checks the permissions again.
        if(!hasPermissions()){
            askForPermissions(Constants.FIRST_PERMISSION_REQUEST);
        }

        initQuestionsArrayList();
        init(view);
        return view;
    }


    private void init(View view){
        backButton = view.findViewById(R.id.backButton);
        // Back finishes the whole hosting activity, because this is the first page.
        backButton.setOnClickListener(v -> getActivity().finish());
        fragmentTitleTextView = view.findViewById(R.id.fragmentTitleTextView);
        fragmentTitleTextView.setText(FRAGMENT_TITLE);
        questionTitleTextView = view.findViewById(R.id.questionTextView);
        answerEditText = view.findViewById(R.id.answerEditText);

        SharedPreferences prefs = getActivity().getSharedPreferences("DynamicLink", Context.MODE_PRIVATE);
        String uniqueid = prefs.getString("uniqueid", "");

        if(Objects.equals(uniqueid, "")) {
            answerEditText.setText(QRActivity.infoModel.getUserNames());
        }

        changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
        nextButtonTextView = view.findViewById(R.id.nextButton);
        nextButtonTextView.setOnClickListener(v -> {
            // Without every permission the tap only shows a toast and asks again. The names are
            // neither validated nor stored until the permissions are granted.
            if(!hasPermissions()){
                Toast.makeText(getActivity(), "Para continuar es necesario dar permisos GPS", Toast.LENGTH_LONG).show();
                askForPermissions(Constants.FIRST_PERMISSION_REQUEST);
            }else{
                // Location tracking starts before the names are checked, so a tap with an empty
                // field still starts the service and registers the receiver.
                startGpsService();
                changeQuestion(getContext(), questionTitleTextView, answerEditText, questions);
            }

        });

        changeEmailTextView = view.findViewById(R.id.changeEmailButton);
        changeEmailTextView.setOnClickListener(v -> {
        });

        pageTextView = view.findViewById(R.id.pageTextView);
        // First of six pages in the hosting pager.
        pageTextView.setText("Paso 1/6");
    }

    public void changeQuestion(Context context, TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions){
        if(answerEditText.getText().toString().equals("") && questionsIndex==0){
            Notifications.showToast(context, "Debes ingresar tu nombre");
            return;
        }

        if(answerEditText.getText().toString().equals("") && questionsIndex==1){
            Notifications.showToast(context, "Debes ingresar tus apellidos");
            return;
        }

        if(questionsIndex<questions.size()){
            questions.get(questionsIndex).setAnswer(answerEditText.getText().toString());
            // Splits the names on whitespace and joins them again so that only
            // a single space is kept between them, even if the user typed more
            String[] names = answerEditText.getText().toString().split("\\s+");
            String userName = "";

            for (String name:names){
                userName += (name+" ");
            }

            QRActivity.infoModel.setUserNames(userName.trim());
            ((QRFragmentsActivity)getActivity()).setViewPager(Constants.LAST_NAME_FRAGMENT);

            changeText(questionTitleTextView, answerEditText, questions, questionsIndex);
        }
    }

    private void initQuestionsArrayList(){
        questions.add(new QuestionsModel("¿Cuál es tu nombre?", "Nombre(s) sin apellidos", ""));
    }

    public static void changeText(TextView questionTitleTextView, EditText answerEditText, ArrayList<QuestionsModel> questions, int index){
        if(index >= questions.size()){
            return;
        }

        String questionTitle = "<b>"+ questions.get(index).getQuestionTitle() +"</b>";
        questionTitleTextView.setText(Html.fromHtml(questionTitle));
        answerEditText.setHint(questions.get(index).getQuestionHint());
    }

    /**
     * Builds the list of permissions not yet granted and requests only those, passing request_code
     * so the activity's permission callback can tell which request answered. When nothing is
     * missing, no request is made.
     */
    public void askForPermissions(int request_code) {
        ArrayList<String> permissions_denied = new ArrayList<>();
        for (String permission: permissions_needed){
            if(ContextCompat.checkSelfPermission(getActivity(), permission)!= PackageManager.PERMISSION_GRANTED){
                permissions_denied.add(permission);
            }
        }

        if(!permissions_denied.isEmpty()){
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);
            ActivityCompat.requestPermissions(getActivity(), permissions_denied_array, request_code);
        }
    }

    public boolean hasPermissions(){
        // Before API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            return true;
        }else{
            for(String permission : permissions_needed){
                // Returns at the first permission found not granted. It gives true only when all
                // four are granted.
                if(ContextCompat.checkSelfPermission(getActivity(),permission)!= PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }

        return true;
    }

    public void startGpsService(){
        Intent intent = new Intent(getActivity(), GPS_Service.class);
        // The service is started again on each call. Android delivers the new intent to an
        // instance that is already running rather than creating a second one.
        getActivity().startService(intent);

        if(broadcastReceiver == null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each extra is turned into text and parsed, so a value of any type whose
                    // string form is a number is accepted. A missing extra or non-numeric text
                    // throws inside onReceive.
                    double latitude = Double.parseDouble(intent.getExtras().get("latitude").toString());
                    double longitude = Double.parseDouble(intent.getExtras().get("longitude").toString());

                    Log.d(TAG, "latitude from Name Fragment: "+ latitude);
                    Log.d(TAG, "longitude from Name Fragment " + longitude);

                    // The coordinates go straight into the shared model that later steps read, and
                    // each broadcast overwrites the previous pair.
                    QRActivity.infoModel.setLatitude(latitude);
                    QRActivity.infoModel.setLongitude(longitude);
                }
            };
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. The
        // filter matches the "location_update" action.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, new IntentFilter("location_update"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy_NameFragment()");
        // Unregisters the receiver only if startGpsService ever created it, since calling
        // unregisterReceiver on a receiver that was never registered throws.
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }
}
