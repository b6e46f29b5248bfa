/*
 * Shows each application with its name and its sponsored time, formatted by
 * Utils.getFormatedTotalTime. Every getView call inflates a new row, so the smaller text size set
 * for a long string never carries over to another item.
 */
package solravo.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.List;

import solravo.model.RedeemedCouponModel.Applications;

public class SelectCouponAdapter extends ArrayAdapter<Applications> {


    private ArrayList<Applications> applicationsArrayList;

    private Context context;
    private int layoutId;

    public SelectCouponAdapter(@NonNull Context context, int resource, @NonNull List<Applications> applicationsArrayList) {
        super(context, resource, applicationsArrayList);
        // getView indexes this copy, while the count comes from the list given to super.
        this.applicationsArrayList = new ArrayList<>(applicationsArrayList);
        this.context = context;
        this.layoutId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutId, null);

        TextView applicationName = convertView.findViewById(R.id.applicationName);
        TextView sponsoredTime = convertView.findViewById(R.id.sponsoredTime);

        Applications application = applicationsArrayList.get(position);
        applicationName.setText(application.getName());

        String freeHrs = Utils.getFormatedTotalTime(application.getHours());

        // A time text longer than 11 characters, such as one of 12 characters, shrinks to 12.5 sp
        // to fit the row; shorter text keeps the layout's size.
        if (freeHrs.length() > 11) {
            sponsoredTime.setTextSize(12.5f);
        }

        sponsoredTime.setText(freeHrs);



        return convertView;
    }
}
