/*
 * Shows a dial pad whose digits build a number in a text view, with a list of recent calls and a
 * contact list that takes its place while a number is typed. Recent calls come from an
 * asynchronous database query started on each resume and after each call request. Contacts come
 * from one asynchronous query per view creation. Both callbacks replace their adapter with a new
 * one built on the result. Pressing call first checks the typed text with cleanPhoneNumber, then
 * sends the coupon code, the cleaned number and the stored coordinates to VozWebServices, whose
 * reply triggers another recent-calls refresh.
 */
package com.solravo.voz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.AsyncContactQuery;
import solravo.voz.DialActivity.AsyncDBQuery;
import solravo.voz.DialActivity.DialContactAdapter;
import solravo.voz.DialActivity.DialRecyclerViewAdapter;
import solravo.voz.DialActivity.GridDialAdapter;
import solravo.voz.DialActivity.GridDialModel;
import solravo.voz.Model.ContactModel;
import solravo.voz.RecentCallsModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class DialFragment extends Fragment implements AsyncDBQuery.DatabaseResponse, AsyncContactQuery.ContactResponse, VozWebServices.MakeCallResponse {

    private final String TAG = "DialFragment";
    private OnDialInteractionListener mListener;
    /**
     * Read from the stored ordinal in onCreateView; it decides whether sharedStyles is built.
     */
    private ExtendedValidationActivity.CouponType couponType;
    private RecyclerView callsRecycler, contactsRecycler;
    private DialRecyclerViewAdapter mCallAdapter;
    private DialContactAdapter mContactAdapter;
    private ArrayList<GridDialModel> mDialGridData = new ArrayList<>();
    /**
     * These lists start empty so the adapters can exist before the async queries return; the query
     * callbacks later replace mCallData and mContactData with their results.
     */
    private ArrayList<RecentCallsModel.Call> mCallData = new ArrayList<>();
    private ArrayList<ContactModel> mContactData = new ArrayList<>();
    /**
     * Becomes true once a contact result has been applied to the list while the fragment is
     * attached.
     */
    private boolean LOADED_CONTACTS = false;

    private SharedPreferences sharedPreferences;

    /**
     * Null unless the coupon type is not VOZ, yet it is passed to makeCall in both cases.
     */
    private SharedStyles sharedStyles;


    private TextView recyclerTitle;

    public DialFragment() {
        // Required empty public constructor
    }

    public static DialFragment newInstance() {
        DialFragment fragment = new DialFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the recent calls on opening and again on return from CallDialogActivity.
        updateCallsRecycler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_dial, container, false);

        //Obtain shared preferences
        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // The stored int is an ordinal into CouponType.values(), and VOZ's ordinal is the default
        // when the key is absent; for example, a stored 1 selects the second constant.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal())];


        //Load needed views
        final TextView textPhoneNumber = (TextView) v.findViewById(R.id.phoneNumber);
        ImageView backspace = (ImageView) v.findViewById(R.id.dialBackspace);
        ImageView callButton = (ImageView) v.findViewById(R.id.callFloatingButton);
        final ViewFlipper viewFlipper = (ViewFlipper) v.findViewById(R.id.dialViewFlipper);
        recyclerTitle = (TextView) v.findViewById(R.id.dial_recycler_title);

        //Set onClick actions
        backspace.setOnClickListener( view -> {
            String number = textPhoneNumber.getText().toString();
            // Guards substring against empty text; for example, "5512" becomes "551".
            if (number.length() > 0)
            {
                String newNumber = number.substring(0, number.length() - 1);
                textPhoneNumber.setText(newNumber);
            }
        });
        backspace.setOnLongClickListener( view -> {
            // A long press clears the whole number, and returning true consumes the event so no
            // click follows.
            textPhoneNumber.setText("");
            return true;
        });
        callButton.setOnClickListener( view -> {
            if (textPhoneNumber.getText().length() != 0) {
                // cleanPhoneNumber returns either a sentinel word or the cleaned digits, and only
                // a digit result reaches the default branch that places the call.
                switch (cleanPhoneNumber(String.valueOf(textPhoneNumber.getText()))) {
                    case "corto":
                        Toast.makeText(getContext(), "El número ingresado es muy corto.", Toast.LENGTH_LONG).show();
                        break;
                    case "invalido":
                        Toast.makeText(getContext(), "Te recordamos que para llamar a teléfonos fijos y celulares en México deberás de marcar a 10 dígitos", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        VozWebServices.MakeCallParams params = new VozWebServices.MakeCallParams();
                        params.coupon = sharedPreferences.getString("couponCode", "");
                        // The number sent to the server is cleaned again by Utils.cleanPhoneNumber
                        // rather than by this class's method, so the switch above only decides
                        // whether a call is attempted.
                        params.destinationNumber = Utils.cleanPhoneNumber(String.valueOf(textPhoneNumber.getText()));
                        Log.e("Phone_number: ", params.destinationNumber);

                        // Coordinates are stored as strings, and missing keys give 0.0; a stored
                        // value that is not numeric makes Double.valueOf throw
                        // NumberFormatException.
                        params.lat = Double.valueOf(sharedPreferences.getString("latitude", "0.0"));
                        params.lng = Double.valueOf(sharedPreferences.getString("longitude", "0.0"));
                        Log.d(TAG, "xxx");
                        Log.d(TAG, "latitude 1: " + params.lat);
                        Log.d(TAG, "longitude 1: " + params.lng);

                        VozWebServices wsClient = new VozWebServices(getActivity());
                        // Setting the delegate routes the server reply to onMakeCallResponse,
                        // which reloads the recent calls.
                        wsClient.makeCallDelegate = this;
                        wsClient.makeCall(params, sharedStyles);
                        break;
                }
            }
            else
            {
                Toast.makeText(getContext(), "Para llamar debes ingresar un número.", Toast.LENGTH_SHORT).show();
            }
        });

        //Set gridview
        GridView mGridView = (GridView) v.findViewById(R.id.numbersGrid);
        mDialGridData = GridDialModel.createDataSet();
        GridDialAdapter mGridAdapter = new GridDialAdapter(mDialGridData, getContext());
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Each grid cell carries its label in the R.id.number TextView. Appending that text
            // also fires the TextWatcher below, which switches the view to filtered contacts.
            TextView tv = (TextView) view.findViewById(R.id.number);
            textPhoneNumber.setText(textPhoneNumber.getText().toString() + tv.getText().toString());
        });

        //Search contact logic
        textPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any non-empty text shows flipper child 1, the contacts, filtered by the typed
                // text; clearing the text returns to child 0, the recent calls, and restores their
                // title.
                if (charSequence.length() > 0) {
                    recyclerTitle.setText(R.string.suggeestions);
                    if (viewFlipper.getDisplayedChild() != 1) {
                        viewFlipper.setDisplayedChild(1);
                    }
                    // mContactAdapter is whichever adapter onFinishContactQuery set last, so
                    // typing before the contacts arrive filters the empty initial list.
                    mContactAdapter.getFilter().filter(charSequence);
                } else {
                    recyclerTitle.setText(R.string.recent);
                    viewFlipper.setDisplayedChild(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        //Set Calls adapter
        callsRecycler = (RecyclerView) v.findViewById(R.id.callsRecycler);
        callsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built on the empty list first; onFinishDatabaseQuery later swaps in a new adapter
        // holding the real rows.
        mCallAdapter = new DialRecyclerViewAdapter(mCallData, null, getActivity());
        callsRecycler.setAdapter(mCallAdapter);

        //Set Contact Adapter
        contactsRecycler = (RecyclerView) v.findViewById(R.id.contactRecyclerInclude);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        mContactAdapter = new DialContactAdapter(mContactData, null, getActivity());

        contactsRecycler.setAdapter(mContactAdapter);

        //Contacts query callback
        AsyncContactQuery contactQuery;
        AsyncContactQuery.AsyncContactParams contactParams;

        contactQuery = new AsyncContactQuery();
        contactParams = new AsyncContactQuery.AsyncContactParams();

        contactQuery.delegate = this;
        contactParams.context = getActivity();
        // Contacts load once per view creation, unlike recent calls, which reload on every resume.
        contactQuery.execute(contactParams);

        //Apply special styles if needed
        if (couponType != ExtendedValidationActivity.CouponType.VOZ) {
            sharedStyles = new SharedStyles(getActivity(), Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")));
        }

        return v;
    }

    /**
     * Strips every non-digit and then decides by length. Empty input or 1 to 2 digits give
     * "corto", and 5 to 9 digits give "invalido". Ten digits get "521" prefixed, 11 to 14 digits
     * lose a leading 044 or 045, and 3, 4 or more than 14 digits come back unchanged. For example,
     * "(55) 1234-5678" becomes "5512345678", which has 10 digits, so "5215512345678" is returned.
     * "0445512345678" has 13 digits and returns "5512345678".
     */
    public static String cleanPhoneNumber (String number){
        System.out.println("CleanNumber Original: " + number);
        String result = number.replaceAll("\\D", "").replaceAll("\\s+","");

        // Checked before substring(0, 1), which would throw on an empty string.
        if (result.isEmpty()) return "corto";
        String test = result.substring(0, 1);

        if(test.equals("+")){
            result = result.substring(1);
            System.out.println("Phone: " + result);
        }
        switch (result.length()){
            case 1:
            case 2:
                return "corto";
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return "invalido";
            case 10:
                result = "521" + result;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                if(result.substring(0, 3).equals("044") || result.substring(0, 3).equals("045")){
                    result = result.substring(3);
                }
                break;
        }
        return result;
    }

    /**
     * Requests at most 20 recent calls with the getLimit action; the result arrives in
     * onFinishDatabaseQuery.
     */
    private void updateCallsRecycler() {
        //Calls database query callback
        AsyncDBQuery callsQuery;
        AsyncDBQuery.AsyncParams callsParams;
        callsQuery = new AsyncDBQuery();
        callsParams = new AsyncDBQuery.AsyncParams();
        callsQuery.delegate = this;
        callsParams.context = getActivity();
        callsParams.limit = 20;
        callsParams.query = AsyncDBQuery.queryAction.getLimit;
        callsQuery.execute(callsParams);
    }


    //Interaction interface. Used to send messages to activities
    public interface OnDialInteractionListener {
        void onDialInteraction();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, so attaching to any other context fails
        // at once.
        if (context instanceof OnDialInteractionListener) {
            mListener = (OnDialInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onFinishDatabaseQuery(ArrayList<RecentCallsModel.Call> result) {
        // A new adapter is built from the result instead of refilling the old one, so mCallData
        // and the adapter's list are the same object.
        mCallData =  result;
        mCallAdapter = new DialRecyclerViewAdapter(result, null, getActivity());
        callsRecycler.setAdapter(mCallAdapter);
        mCallAdapter.notifyDataSetChanged();
        Log.d(TAG, "adapter data updated");
    }

    @Override
    public void onFinishContactQuery(ArrayList<ContactModel> result) {
        mContactData = result;

        // The contact query can finish after the fragment has detached, when getActivity() is
        // null; the result is then kept in mContactData but not shown.
        if(getActivity() != null) {
            mContactAdapter = new DialContactAdapter(mContactData, null, getActivity());
            contactsRecycler.setAdapter(mContactAdapter);
            mContactAdapter.notifyDataSetChanged();

            if (!LOADED_CONTACTS) {
                LOADED_CONTACTS = true;
            }
        }else{
            Log.d(TAG,"Actividad nula");
        }
    }

    /**
     * Every server reply, whatever its content, refreshes the recent-calls list so the new call
     * can appear there.
     */
    @Override
    public void onMakeCallResponse(JSONObject response) {
        updateCallsRecycler();
    }
}
