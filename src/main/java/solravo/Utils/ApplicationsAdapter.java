/*
 * Renders one list row per application of a redeemed coupon, showing its name, its remaining time
 * and its logo. getView recycles rows through a ViewHolder and chooses the hours text from the
 * "hours_activate" preference or from Utils.getApplicationValidHours. It then recomputes expiry
 * from the stored redemption time plus the application's hours, and once expired it overwrites the
 * name and hours with placeholders. The first row is tested with Utils.isCouponExpired and the
 * others with Utils.isAppExpired. The SharedStyles passed in is stored, but getView sets fixed
 * white text instead.
 */
package solravo.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import solravo.DynamicStyles.SharedStyles;
import solravo.model.RedeemedCouponModel.Applications;

public class ApplicationsAdapter extends ArrayAdapter<Applications> {
    private ArrayList<Applications> applicationsArrayList;

    private Context context;
    private int layoutId;
    SharedPreferences sharedPreferences;

    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private SharedStyles sharedStyles;

    public ApplicationsAdapter(@NonNull Context context, int resource, @NonNull List<Applications> applicationsArrayList, SharedStyles oShStyles) {
        super(context, resource, applicationsArrayList);

        this.context = context;
        this.layoutId = resource;
        // getView reads rows from this private copy, while the row count comes from ArrayAdapter's
        // own reference to the list passed to super, so both should hold the same items.
        this.applicationsArrayList = new ArrayList<>(applicationsArrayList);
        // Redemption time is read from "com.solravo", while hours_activate comes from
        // "MyPrefsFile".
        this.sharedPreferences = context.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        this.sharedStyles = oShStyles;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so the three findViewById lookups run
        // only when a row is first inflated.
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
        // The name is reset on every bind, so a recycled row that showed the expired placeholder
        // gets its real name back when its item is still valid.
        holder.serviceNameTextView.setText(app.getName());

        final SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        int hours_activate = prefs.getInt("hours_activate", 0);

        // A stored value of 0, or no stored value, shows the computed valid hours. Any other value
        // is shown as "<n> hrs", the same for every row.
        if (hours_activate == 0) {
            holder.hoursTextView.setText(formated_free_hrs);
            holder.hoursTextView.setTextColor(Color.WHITE);
            holder.hoursTextView.getPaint().setUnderlineText(true);
        } else {
            holder.hoursTextView.setText(hours_activate+" hrs");
            holder.hoursTextView.setTextColor(Color.WHITE);
            holder.hoursTextView.getPaint().setUnderlineText(true);
        }

        Date currentDate = null;
        Date couponDate = null;
        if(position != 0){
            currentDate = Utils.getDateFromString(Utils.getCurrentDateAndTime());
            // Reads the redemption time from the "com.solravo" file; if none was stored, the empty
            // default is what Utils.getDateFromString receives.
            Date redemptionDate = Utils.getDateFromString(sharedPreferences.getString("couponDateAndTimeRedemption",""));

            long hrs = applicationsArrayList.get(position).getHours();
            // The application's hours are split into whole days and leftover hours for
            // Utils.getApplicationExpireDate; for example, 50 hours gives 2 days and 2 hours.
            int days = (int) (hrs / 24);
            int remaining_hrs = (int) (hrs % 24);

            String couponDateRedemption = Utils.getApplicationExpireDate(redemptionDate,days,remaining_hrs);
            couponDate = Utils.getDateFromString(couponDateRedemption);
            Boolean outTime = Utils.isAppExpired(currentDate, couponDate);

            if(outTime){
                holder.serviceNameTextView.setText("Servicio expirado");
                holder.hoursTextView.setText("- - -");
                holder.hoursTextView.getPaint().setUnderlineText(true);
                Log.i("ArrayAdapter ","ArrayAdapter" );
            }
        }

        // The first row runs the coupon-level test, Utils.isCouponExpired, on the same kind of
        // derived date instead of the per-application test.
        if(position == 0){
            currentDate = Utils.getDateFromString(Utils.getCurrentDateAndTime());
            Date redemptionDate = Utils.getDateFromString(sharedPreferences.getString("couponDateAndTimeRedemption",""));
            long hrs = applicationsArrayList.get(0).getHours();
            int days = (int) (hrs / 24);
            int remaining_hrs = (int) (hrs % 24);

            String couponDateRedemption = Utils.getApplicationExpireDate(redemptionDate,days,remaining_hrs);
            couponDate = Utils.getDateFromString(couponDateRedemption);
            Boolean outTime = Utils.isCouponExpired(currentDate, couponDate);

            if(outTime){
                holder.serviceNameTextView.setText("Servicio expirado");
                holder.hoursTextView.setText("- - -");
                holder.hoursTextView.getPaint().setUnderlineText(true);
            }
        }

        holder.serviceNameTextView.setTextColor(Color.WHITE);

        // An application with id 33 shows the bundled phone drawable instead of its logo URL.
        // Glide replaces any image left over in a recycled row.
        if (applicationsArrayList.get(position).getId() != 33) {
            Glide.with(context).load(app.getLogoURL()).into(holder.applicationImageView);
        } else {
            Glide.with(context).load(R.drawable.ic_phone_in_talk_black_24dp).into(holder.applicationImageView);
        }

        return convertView;
    }


    /**
     * Caches the three child views of one row, so that recycled rows skip the lookups.
     */
    public class ViewHolder {
        TextView serviceNameTextView;
        TextView hoursTextView;
        ImageView applicationImageView;
    }
}
