/*
 * Lists recent calls as rows showing a contact name and number, and opens the call dialog for a
 * tapped call. It shows mData, which starts as the given list, and resetData points it back to
 * originalData. When an Activity is given, the coupon type from shared preferences decides whether
 * named rows get coupon-styled icons. A call record is not a contact, so showContactDialog first
 * builds a ContactModel from the call's number, type, name and contact id, then starts the dialog.
 */
package solravo.voz.DialActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.voz.CallDialogActivity;
import com.solravo.voz.ContactFragment;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;
import solravo.voz.RecentCallsModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class DialRecyclerViewAdapter extends RecyclerView.Adapter<DialRecyclerViewAdapter.ViewHolder>
        implements Filterable, VozWebServices.MakeCallResponse {
    public SharedPreferences sharedPreferences;
    private final String TAG = "ContactRecyclerView";
    private final ArrayList<RecentCallsModel.Call> originalData;
    private ArrayList<RecentCallsModel.Call> mData;
    private final ContactFragment.OnContactInteractionListener mListener;
    private final Activity activity;
    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;

    public DialRecyclerViewAdapter(ArrayList<RecentCallsModel.Call> items, ContactFragment.OnContactInteractionListener listener, Activity oAct) {
        originalData = items;
        mData = items;
        mListener = listener;
        activity = oAct;
        // With a null activity, couponType and sharedStyles stay null and rows bind without
        // styling. showContactDialog still needs an activity to start the dialog.
        if (oAct != null) {
            sharedPreferences = oAct.getSharedPreferences("com.solravo", Activity.MODE_PRIVATE);
            couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal())];
            if (couponType != ExtendedValidationActivity.CouponType.VOZ)
                sharedStyles = new SharedStyles(oAct, Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Calls with a null or empty contact name show the fixed label "Desconocido" instead.
        if (mData.get(position).contactName == null || mData.get(position).contactName.equals("")) {
            holder.contactName.setText("Desconocido");
        } else {
            holder.contactName.setText(mData.get(position).contactName);
            // The icon is tinted only for named entries under non-VOZ coupons, whose styles were
            // built; without an activity there are none.
            if (sharedStyles != null) sharedStyles.vectorImageTint(holder.contactImage);
        }
        holder.contactPhone.setText(mData.get(position).number);

        // The click handler keeps the position from this bind and indexes mData with it when
        // tapped.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }

    @Override
    public void onMakeCallResponse(JSONObject response) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView contactName;
        public final TextView contactPhone;
        public final ImageView contactImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            contactName = (TextView) view.findViewById(R.id.contactName);
            contactPhone = (TextView) view.findViewById(R.id.contactPhone);
            contactImage = (ImageView) view.findViewById(R.id.contactImage);
        }

        /**
         * Works only with an activity and a non-VOZ coupon type, the only case in which
         * sharedStyles is built.
         */
        public void styleViewHolder() {
            sharedStyles.vectorImageTint(contactImage);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contactName.getText() + "'";
        }
    }

    public void showContactDialog(int position) {
        // Calls with no stored number type are labelled "Reciente".
        String numberType = "Reciente";
        ContactModel contact = new ContactModel();
        if (mData.get(position).numberType != null) numberType = mData.get(position).numberType;
        contact.mobileNumber.add(new MobileNumberModel(mData.get(position).number, numberType));
        // A null name falls back to the number, while an empty name is kept as it is. This differs
        // from the row label, which shows "Desconocido" in both cases.
        contact.name = (mData.get(position).contactName == null) ? mData.get(position).number : mData.get(position).contactName;
        // Calls with no linked contact get id "0". For example, a call to "5512345678" with no
        // contact becomes a contact named "5512345678" with id "0" and one number of type
        // "Reciente".
        contact.id = (mData.get(position).contactId == null) ? "0" : mData.get(position).contactId;
        Intent callDialogIntent = new Intent(activity, CallDialogActivity.class);
        callDialogIntent.putExtra("contact", contact);
        activity.startActivity(callDialogIntent);
    }

    public void resetData() {
        mData = originalData;
        notifyDataSetChanged();
    }
}
