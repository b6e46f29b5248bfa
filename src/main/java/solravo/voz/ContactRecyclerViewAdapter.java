/*
 * Shows ContactModel entries in a RecyclerView, filters them by name and opens CallDialogActivity
 * for the tapped contact. originalData keeps the full list given to the constructor, while mData
 * is the list on screen. The Filter builds a narrowed list on a worker thread and publishResults
 * swaps it into mData; resetData puts the full list back. The coupon type read from shared
 * preferences in the constructor chooses the styling: for any type other than VOZ, a SharedStyles
 * built from the stored coupon JSON tints the contact image.
 */
package solravo.voz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.voz.CallDialogActivity;
import com.solravo.voz.ContactFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.Model.ContactModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.ViewHolder>
        implements Filterable, VozWebServices.MakeCallResponse {

    private final String TAG = "ContactRecyclerView";
    private final ContactFragment.OnContactInteractionListener mListener;
    private final Activity activity;
    private final ArrayList<ContactModel> originalData;
    private ArrayList<ContactModel> mData;
    private SharedStyles sharedStyles;
    private ExtendedValidationActivity.CouponType couponType;
    private SharedPreferences sharedPreferences;

    /**
     * The given list is kept by reference as both the full list and the shown list, so any change
     * the caller makes to it shows up in both.
     */
    public ContactRecyclerViewAdapter(ArrayList<ContactModel> items, ContactFragment.OnContactInteractionListener listener, Activity oAct) {
        originalData = items;
        mData = items;
        mListener = listener;
        activity = oAct;
        if (oAct != null) {
            sharedPreferences = oAct.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
            // The stored int is an ordinal of CouponType, so reordering that enum changes which
            // type saved values map to. With none stored, VOZ is used.
            couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal())];
            if(couponType != ExtendedValidationActivity.CouponType.VOZ){
                // Only non-VOZ types build sharedStyles; the VOZ case leaves it null, and each use
                // below sits behind the same couponType != VOZ check.
                sharedStyles = new SharedStyles(oAct, Utils.getCouponObject(sharedPreferences.getString("jsonResponse", "")));
            }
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
        // Reads from mData, the possibly filtered list, and shows only the first number, which
        // relies on each model holding at least one, as AsyncContactQuery builds them.
        holder.contactName.setText(mData.get(position).name);
        holder.contactPhone.setText(mData.get(position).mobileNumber.get(0).getNumber());
        if (mData.get(position).photo != null) {
            holder.contactImage.setImageBitmap(mData.get(position).photo);
            SharedStyles.vectorImageTransparent(holder.contactImage);
            // A recycled holder may have hidden the image for a contact without photo.
            holder.contactImage.setVisibility(View.VISIBLE);
            holder.tvLetterName.setVisibility(View.GONE);
        } else {
            holder.contactImage.setVisibility(View.GONE);
            holder.tvLetterName.setVisibility(View.VISIBLE);
            // Without a photo, the first character of the name is shown instead; for example,
            // "Ana" shows "A".
            holder.tvLetterName.setText(mData.get(position).name.substring(0, 1));
            Drawable tvDrawableLetterName = holder.tvLetterName.getBackground();
            // Wrapping lets the background be tinted through DrawableCompat across API levels
            // before it is set back on the view.
            tvDrawableLetterName = DrawableCompat.wrap(tvDrawableLetterName);
            holder.tvLetterName.setBackground(tvDrawableLetterName);
            if(couponType != ExtendedValidationActivity.CouponType.VOZ){
                sharedStyles.vectorImageTint(holder.contactImage);
            }else{
                holder.contactImage.setColorFilter(activity.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // The captured position indexes mData at bind time; a filter or reset calls
        // notifyDataSetChanged, which rebinds the rows so the index keeps matching the list on
        // screen.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // A new Filter is made on each call; Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                //The query is matched literally and without regard to case
                String queryString = "^.*" + Pattern.quote(String.valueOf(charSequence).toLowerCase()) + ".*$";
                ArrayList<ContactModel> modelsFiltered = new ArrayList<>();
                for (ContactModel contact : originalData) {
                    if (contact.name.toLowerCase().matches(queryString)) {
                        modelsFiltered.add(contact);
                    }
                }

                // A null query reaches the pattern as the text "null" through String.valueOf, so
                // when no name contains that text this falls back to the full list.
                if (modelsFiltered.size() == 0 && (charSequence == null || charSequence == "")) {
                    modelsFiltered = originalData;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = modelsFiltered.size();
                filterResults.values = modelsFiltered;

                // mData is replaced in publishResults, on the UI thread, just before the redraw.
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList of
                // ContactModel in values.
                mData = (ArrayList<ContactModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    //Method to go to an specific activity
    public void showContactDialog(int index) {
        // index points into mData, so after filtering it picks the contact shown in the tapped
        // row, not the one at that spot in the full list.
        Intent intent = new Intent(activity, CallDialogActivity.class);
        intent.putExtra("contact", mData.get(index));
        activity.startActivity(intent);
    }

    public void resetData() {
        // Restores the full list the constructor received, without running the filter.
        mData = originalData;
        this.notifyDataSetChanged();
    }

    /**
     * An inner class, so its constructor reads the adapter's couponType and sharedStyles, which
     * the adapter constructor sets before any holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView contactName;
        private final TextView contactPhone;
        private final CircleImageView contactImage;
        private final TextView tvLetterName;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            contactName = (TextView) view.findViewById(R.id.contactName);
            contactPhone = (TextView) view.findViewById(R.id.contactPhone);
            contactImage = (CircleImageView) view.findViewById(R.id.contactImage);
            tvLetterName = (TextView) view.findViewById(R.id.tvLetterName);
            // The tint is applied once per holder when it is created, not on each bind.
            if(couponType != ExtendedValidationActivity.CouponType.VOZ){
                styleViewHolder();
            }
        }

        public void styleViewHolder(){
            sharedStyles.vectorImageTint(contactImage);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contactName.getText() + "'";
        }
    }

    @Override
    public void onMakeCallResponse(JSONObject callResponse){

    }
}
