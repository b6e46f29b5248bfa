/*
 * Supplies the dial pad keys of a GridDialModel list to an AdapterView, drawing each key as its
 * digit with a letter caption below. Positions double as item ids, and the list is exposed through
 * the public mData field.
 */
package solravo.voz.DialActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.cordova.payjoy.R;

import java.util.ArrayList;

public class GridDialAdapter extends BaseAdapter {
    public ArrayList<GridDialModel> mData;
    private Context context;

    public GridDialAdapter(ArrayList<GridDialModel> oData, Context oContext) {
        this.mData = oData;
        this.context = oContext;
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public GridDialModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused. Because the parent
        // is null, the root layout parameters from the item layout are not applied.
        View gridView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_dial_grid, null);
        TextView number = (TextView) gridView.findViewById(R.id.number);
        TextView letters = (TextView) gridView.findViewById(R.id.letters);
        number.setText(this.mData.get(position).numericValue);
        letters.setText(this.mData.get(position).lettersValue);
        return gridView;
    }
}
