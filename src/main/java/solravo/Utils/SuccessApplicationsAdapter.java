/*
 * Renders the applications list on the success screen: each row shows a name, hours and a logo and
 * is recycled through a ViewHolder. The coupon type is read once in the constructor from the
 * "com.solravo" preferences. The hours text is chosen on each bind from values in "MyPrefsFile".
 * The SharedStyles instance is used only to tint the phone icon.
 */
package solravo.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.solravo.ExtendedValidationActivity;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import solravo.DynamicStyles.SharedStyles;
import solravo.model.RedeemedCouponModel.Applications;

public class SuccessApplicationsAdapter extends ArrayAdapter<Applications> {
    private ArrayList<Applications> applicationsArrayList;

    private Context context;
    private int layoutId;
    SharedPreferences sharedPreferences;

    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;

    public SuccessApplicationsAdapter(@NonNull Context context, int resource, @NonNull List<Applications> applicationsArrayList, SharedStyles oShStyles) {
        super(context, resource, applicationsArrayList);

        this.context = context;
        this.layoutId = resource;
        this.applicationsArrayList = new ArrayList<>(applicationsArrayList);
        this.sharedPreferences = context.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // The stored int is used as an index into CouponType.values(), so it must be a valid
        // ordinal of that enum when the adapter is built.
        this.couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        this.sharedStyles = oShStyles;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);

            holder = new ViewHolder();
            holder.serviceNameTextView = convertView.findViewById(R.id.serviceNameTextView);
            holder.hoursTextView = convertView.findViewById(R.id.hoursTextView);
            holder.applicationImageView =  convertView.findViewById(R.id.applicationImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Applications app = applicationsArrayList.get(position);

        int validHours = Utils.getApplicationValidHours(app,context);
        String formated_free_hrs = Utils.getFormatedTotalTime(validHours);
        Log.d("RVSUCCESS", "getView() = "+formated_free_hrs);
        holder.serviceNameTextView.setText(app.getName());
        final SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        int hours_activate = prefs.getInt("hours_activate", 0);
        String redeemType = prefs.getString("redeem_type", "");
        int hrs = prefs.getInt("hours", 0);

        // An "hours_activate" value of 0 shows the computed valid hours. Otherwise, a
        // "redeem_type" of "cupon" shows the "hours" preference, and any other type shows
        // hours_activate. For example, hours_activate 24 with type "cupon" and hours 48 displays
        // "48 hrs".
        if (hours_activate == 0) {
            holder.hoursTextView.setText(formated_free_hrs);
        } else {
            // Objects.equals also handles a null string without throwing.
            if (Objects.equals(redeemType, "cupon")) {
                holder.hoursTextView.setText(hrs+" hrs");
            } else {
                holder.hoursTextView.setText(hours_activate+" hrs");
            }
        }

        // Id 33 gets the bundled phone drawable instead of a logo URL. It is tinted with the
        // campaign text colour only when the coupon type is not VOZ.
        if (app.getId() != 33) {
            Glide.with(context).load(app.getLogoURL()).into(holder.applicationImageView);
        } else {
            Glide.with(context).load(R.drawable.ic_phone_in_talk_black_24dp).into(holder.applicationImageView);
            if (this.couponType!= ExtendedValidationActivity.CouponType.VOZ) {
                sharedStyles.tintVozIcon(holder.applicationImageView);
            }
        }

        return convertView;
    }

    /**
     * Holds a row's three child views, kept in the row's tag.
     */
    public class ViewHolder {
        TextView serviceNameTextView;
        TextView hoursTextView;
        ImageView applicationImageView;
    }
}
