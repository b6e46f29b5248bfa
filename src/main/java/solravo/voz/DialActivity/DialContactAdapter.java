/*
 * Shows device contacts as rows with a name, a first number and a photo, and narrows them as a
 * number is typed. The adapter keeps the full list in originalData and shows mData. The filter
 * from getFilter collects contacts whose numbers contain the typed text, publishResults makes that
 * collection mData, and resetData puts the full list back. A coupon type read once from shared
 * preferences decides whether icons get coupon styles or the app's primary color. Tapping a row
 * opens the call dialog for that contact.
 */
package solravo.voz.DialActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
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
import java.util.regex.Pattern;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class DialContactAdapter extends RecyclerView.Adapter<DialContactAdapter.ViewHolder>
        implements Filterable, VozWebServices.MakeCallResponse {
    private final String TAG = "DialContactAdapter";
    private SharedPreferences sharedPreferences;
    /**
     * Never replaced; mData points either to this list or to the latest filter result.
     */
    private final ArrayList<ContactModel> originalData;
    private ArrayList<ContactModel> mData;
    private final ContactFragment.OnContactInteractionListener mListener;
    private final Activity activity;
    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;

    public DialContactAdapter(ArrayList<ContactModel> items, ContactFragment.OnContactInteractionListener listener, Activity oAct) {
        originalData = items;
        mData = items;
        mListener = listener;
        activity = oAct;
        sharedPreferences = oAct.getSharedPreferences("com.solravo", Activity.MODE_PRIVATE);
        // The stored int is used directly as an ordinal index into CouponType, VOZ when none is stored.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal())];
        // sharedStyles is built only for non-VOZ coupon types, and it stays null under VOZ.
        if (couponType != ExtendedValidationActivity.CouponType.VOZ)
            sharedStyles = new SharedStyles(oAct, Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.contactName.setText(mData.get(position).name);
        // Every contact needs at least one number, and only the first one is shown in the row.
        holder.contactPhone.setText(mData.get(position).mobileNumber.get(0).getNumber());

        if (mData.get(position).photo != null) {
            holder.contactImage.setImageBitmap(mData.get(position).photo);
            SharedStyles.vectorImageTransparent(holder.contactImage);
        } else {
            holder.contactImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));
            // Contacts without a photo get the generic account icon, tinted by the coupon styles
            // or, under VOZ, by the primary color.
            if (couponType != ExtendedValidationActivity.CouponType.VOZ)
                sharedStyles.vectorImageTint(holder.contactImage);
            else
                holder.contactImage.setColorFilter(activity.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
        }
        // The click handler keeps the position from this bind and indexes mData with it, so mData
        // must still be the list on screen when the row is tapped.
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
                // Dial pad input such as "+", "*" or "#" is matched literally
                String filterString = "^.*" + Pattern.quote(String.valueOf(charSequence)) + ".*$";

                ArrayList<ContactModel> filteredData = new ArrayList<ContactModel>();
                for (ContactModel contact : originalData) {
                    for (MobileNumberModel number : contact.mobileNumber) {
                        // Stored numbers are lowercased and stripped of spaces before matching,
                        // but the typed text is not. For example, typing "55" matches "+52 55
                        // 1234" as "+52551234". A contact is added once per matching number, so a
                        // contact with two matching numbers appears twice.
                        if (number.getNumber().toLowerCase().replace(" ", "").matches(filterString)) {
                            filteredData.add(contact);
                        }
                    }
                }
                // A null query becomes the text "null" through String.valueOf, matches no number,
                // and so falls back to the full list here.
                if (filteredData.size() == 0 && (charSequence == null || charSequence == "")) {
                    filteredData = originalData;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredData.size();
                filterResults.values = filteredData;
                // mData is swapped in publishResults, on the UI thread, as it notifies the view.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mData = (ArrayList<ContactModel>) filterResults.values;
                notifyDataSetChanged();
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
         * Works only with a non-VOZ coupon type, because only then is sharedStyles built.
         */
        public void styleViewHolder() {
            sharedStyles.vectorImageTint(contactImage);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contactName.getText() + "'";
        }
    }

    /**
     * The whole ContactModel goes into the "contact" extra, so it must be storable in an Intent.
     */
    public void showContactDialog(int position) {
        Intent callDialogIntent = new Intent(activity, CallDialogActivity.class);
        callDialogIntent.putExtra("contact", mData.get(position));
        activity.startActivity(callDialogIntent);
    }

    /**
     * Undoes any filter by showing originalData again and redrawing every row.
     */
    public void resetData() {
        mData = originalData;
        notifyDataSetChanged();
    }
}
