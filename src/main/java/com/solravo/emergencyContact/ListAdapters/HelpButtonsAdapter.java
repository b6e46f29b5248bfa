/*
 * Shows a list of help services in a RecyclerView, one row per entry in data.data, with the
 * service name and an image that Picasso loads from the entry's URL. Every inflated row shares
 * this adapter as its click listener. onClick passes the tapped row view on to whatever listener
 * was given through setListener, so the receiver has to work out which item was tapped from the
 * view itself.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.emergencyContact.Models.HelpButtonRoot;
import com.squareup.picasso.Picasso;

import io.cordova.payjoy.R;

public class HelpButtonsAdapter extends RecyclerView.Adapter<HelpButtonsAdapter.HelpButtonsAdapterViewHolder> implements View.OnClickListener {
    HelpButtonRoot data;
    Context context;

    public HelpButtonsAdapter(Context context, HelpButtonRoot data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public HelpButtonsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_button, parent, false);
        // The listener is attached once per created row, not per position, so a click carries only
        // the row view and no index.
        view.setOnClickListener(this);
        return new HelpButtonsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpButtonsAdapterViewHolder holder, int position) {
        holder.txtService.setText(data.data.get(position).service_name);
        // Picasso loads the URL into the row's image asynchronously, so a recycled row can briefly
        // show its previous image.
        Picasso.with(context).load(data.data.get(position).image_url).into(holder.imgService);
    }

    @Override
    public int getItemCount() {
        // The row count reads data.data directly, so the list only reflects changes to it after
        // the adapter is notified.
        return data.data.size();
    }



    private View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that happen before setListener is called are dropped.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public class HelpButtonsAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView txtService;
        ImageView imgService;

        public HelpButtonsAdapterViewHolder(View itemView) {
            super(itemView);
            txtService = itemView.findViewById(R.id.txtService);
            // The image field is bound to the imgEmergency id of the help_button layout.
            imgService = itemView.findViewById(R.id.imgEmergency);
        }
    }
}
