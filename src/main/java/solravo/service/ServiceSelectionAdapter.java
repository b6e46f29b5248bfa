/*
 * Array adapter over Applications items that also keeps its context, layout id and its own copy of
 * the list.
 */
package solravo.service;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import solravo.model.RedeemedCouponModel.Applications;

public class ServiceSelectionAdapter extends ArrayAdapter<Applications> {

    private Context context;
    private int layoutId;
    private ArrayList<Applications> applicationsArrayList;

    public ServiceSelectionAdapter(Context oContext, int oLayoutId, List<Applications> oApplicationsArrayList){
        super(oContext, oLayoutId, oApplicationsArrayList);
        context = oContext;
        layoutId = oLayoutId;
        // The base adapter keeps the caller's list, while this field holds a separate copy that
        // later changes to the caller's list do not reach.
        applicationsArrayList = new ArrayList<>(oApplicationsArrayList);
    }
}
