/*
 * Shows a searchable RecyclerView of contacts, with emergency contacts sorted by name placed ahead
 * of the other contacts, and places a call through VozWebServices once the user confirms it in a
 * dialog. The constructor builds the merged list through updateList. onBindViewHolder draws each
 * row as either a photo or a tinted initial letter, and attaches the confirmation dialog to the
 * row's icon. Confirming puts the contact at the front of a JSON list of recent contacts stored in
 * the "com.solravo" shared preferences, then calls sendCalls. getFilter narrows filteredContact by
 * a case-insensitive name substring, while merged stays the unfiltered source.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solravo.emergencyContact.Models.FavoriteContact;

import de.hdodenhof.circleimageview.CircleImageView;

import io.cordova.payjoy.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;

/**
 * Implementing MakeCallResponse lets sendCalls register this adapter as the delegate that receives
 * the call result.
 */
public class ListContactsAdapter extends RecyclerView.Adapter<ListContactsAdapter.ViewHolder> implements Filterable, VozWebServices.MakeCallResponse {
    private SharedPreferences sharedPreferences;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvPhone, tvName, tvLetterName;
        private final CircleImageView ivPhoto;
        private final ImageView ivFavorite;
        private final ConstraintLayout itemContact;

        private ViewHolder(View view) {
            super(view);
            itemContact = view.findViewById(R.id.item_contact);
            tvName = view.findViewById(R.id.favoriteContactName);
            tvPhone = view.findViewById(R.id.favoriteContactNumber);
            tvLetterName = view.findViewById(R.id.tvLetterName);

            ivPhoto = view.findViewById(R.id.favoriteContactImage);
            ivFavorite = view.findViewById(R.id.ivFavorite);
        }

        @Override
        @NonNull
        public String toString() {
            return "MobileNumberViewHolder: " + tvPhone.getText();
        }
    }

    /**
     * The unfiltered row order. It is cleared and refilled rather than replaced, so
     * filteredContact can point at this same object.
     */
    private LinkedList<FavoriteContact> merged = new LinkedList<>();
    private List<FavoriteContact> emergencyContacts;
    /**
     * The rows actually shown. This is either merged itself (after updateList or an empty query)
     * or a new list built by the filter.
     */
    private List<FavoriteContact> filteredContact;
    private List<FavoriteContact> contacts;
    private Context context;
    private Boolean buttonAddFavorite = false;
    private CallBack callback;
    private Boolean call = false;
    private Boolean fromCoppel = false;

    /**
     * contacts must not be null, because updateList passes it to addAll. emergencyContacts may be
     * null, and it is sorted in place, which reorders the caller's list.
     */
    public ListContactsAdapter(Context context, CallBack callback, List<FavoriteContact> emergencyContacts, List<FavoriteContact> contacts, Boolean buttonAddFavorite, Boolean call, Boolean fromCoppel) {
        this.context = context;
        this.callback = callback;
        this.emergencyContacts = emergencyContacts;
        this.contacts = contacts;
        this.buttonAddFavorite = buttonAddFavorite;
        this.call = call;
        this.fromCoppel = fromCoppel;
        this.sharedPreferences = context.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        updateList();
    }

    /**
     * Example: emergency [Zoe, ana] and contacts [Bob, Al] give merged [ana, Zoe, Bob, Al]. Only
     * the emergency part is sorted, and the contacts keep their given order.
     */
    private void updateList() {
        merged.clear();

        if (emergencyContacts != null) {
            Collections.sort(emergencyContacts, (p1, p2) ->
                    p1.getName().compareToIgnoreCase(p2.getName())
            );
            merged.addAll(emergencyContacts);
        }
        merged.addAll(contacts);

        filteredContact = merged;
        if (callback != null) {
            // This notifies the external callback, not the adapter itself. When called from the
            // constructor, the callback is notified before the adapter has any rows displayed.
            callback.notifyDataSetChanged();
        }
    }

    private Map<String, String> favoriteContact = new HashMap<>();

    public Map<String, String> getFavoriteContact() {
        return favoriteContact;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_calls, viewGroup, false);
        return new ViewHolder(view);
    }


    //ADAPTER
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // sendCalls reads this field; the constructor sets it too.
        sharedPreferences = context.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // position indexes the filtered list, so while a search is active, positions refer to
        // search results and not to merged.
        FavoriteContact contact = filteredContact.get(position);

        holder.tvName.setText(contact.getName());
        holder.tvPhone.setText(contact.getNumber());

        if (contact.getImagen() != null) {
            holder.ivPhoto.setVisibility(View.VISIBLE);
            holder.tvLetterName.setVisibility(View.GONE);
            holder.ivPhoto.setImageBitmap(contact.getImagen());
        } else {
            holder.ivPhoto.setVisibility(View.GONE);
            holder.tvLetterName.setVisibility(View.VISIBLE);

            // The initial is the first character of the name, so every contact shown without a
            // photo needs a non-empty name.
            holder.tvLetterName.setText(contact.getName().substring(0, 1));
            Drawable buttonDrawable = holder.tvLetterName.getBackground();
            // Wrapping makes the background accept setTint on all API levels. The tint comes from
            // the contact's color string, which Color.parseColor must accept (for example
            // "#RRGGBB") or it throws IllegalArgumentException.
            buttonDrawable = DrawableCompat.wrap(buttonDrawable);
            DrawableCompat.setTint(buttonDrawable, Color.parseColor(contact.getColor()));
            holder.tvLetterName.setBackground(buttonDrawable);
        }

        // The lambda captures the contact bound at this moment. Rebinding the holder replaces the
        // listener, so a tap always refers to the row's current contact.
        holder.ivFavorite.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            final View customLayout = LayoutInflater.from(context).inflate(R.layout.layout_custom_alert, null);
            ImageView imgCustomAlertIcon = customLayout.findViewById(R.id.ivCustomAlertIcon);
            imgCustomAlertIcon.setImageResource(R.drawable.ic_coppel_dashboard_mobile);
            TextView tvCustomAlertTitle = customLayout.findViewById(R.id.tvCustomAlertTitle);
            tvCustomAlertTitle.setText("¿Estás seguro/a de que deseas realizar una llamada a " + contact.getName() + "?");
            TextView tvCustomAlertDesc = customLayout.findViewById(R.id.tvCustomAlertDesc);
            tvCustomAlertDesc.setText("En menos de 10 segundos, recibirás una llamada que te conectará instantáneamente.");

            builder.setView(customLayout);
            final AlertDialog alertDialog = builder.create();

            customLayout.findViewById(R.id.txtLlamar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String to_phone_number = contact.getNumber();
                    //PARTE DE GUARDAR CONTACTS RECENTS
                    ArrayList<FavoriteContact> savedContacts = new ArrayList<>();

                    // The string "null" is the default that marks that no recent list has been
                    // saved yet.
                    String jsonRecentContacts = sharedPreferences.getString("RecentContacts", "null");

                    Gson gson = new GsonBuilder().setPrettyPrinting().create();

                    if (jsonRecentContacts != "null"){
                        // An anonymous TypeToken subclass keeps the generic element type so that
                        // Gson can rebuild FavoriteContact objects.
                        Type type = new TypeToken<ArrayList<FavoriteContact>>(){}.getType();
                        savedContacts = gson.fromJson(jsonRecentContacts, type);
                    }

                    // The newest call goes first. Each confirmed call adds one entry, and repeated
                    // contacts are kept.
                    savedContacts.add(0, contact);
                    JsonArray jsonArray = new JsonArray();

                    // Each contact becomes an object with name, number, color and favorite. When
                    // the contact has a photo, it also gets "imagen" holding the PNG bytes as
                    // Base64.
                    for(FavoriteContact person: savedContacts) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("name", person.getName());
                        jsonObject.addProperty("number", person.getNumber());
                        if (person.getImagen() != null) {
                            Bitmap bitmap = person.getImagen();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            byte[] byteArray = outputStream.toByteArray();
                            String encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            jsonObject.addProperty("imagen", encodedString);
                        }
                        jsonObject.addProperty("color", person.getColor());
                        jsonObject.addProperty("favorite", person.getFavorite());
                        jsonArray.add(jsonObject);
                    }

                    String jsonContacts = gson.toJson(jsonArray);
                    // apply() writes to disk in the background. The call below does not wait for
                    // the save to finish.
                    sharedPreferences.edit().putString("RecentContacts", jsonContacts).apply();

                    // The call request is sent after the recent list is saved, and the dialog
                    // closes afterwards.
                    sendCalls(to_phone_number);

                    alertDialog.dismiss();
                }
            });

            customLayout.findViewById(R.id.txtCancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();

        });

    }

    /**
     * Requires context to be an Activity because of the cast. The coupon defaults to "". Latitude
     * and longitude are stored as strings and default to "0.0". A stored value that is not
     * numeric makes Double.valueOf throw NumberFormatException.
     */
    public void sendCalls(String phone_number) {
        VozWebServices.MakeCallParams params = new VozWebServices.MakeCallParams();
        params.coupon = sharedPreferences.getString("couponCode", "");
        Log.e("Phone_number coupon: ",params.coupon);
        Log.e("contact.getNumber",phone_number);
        params.destinationNumber = phone_number;
        Log.e("Phone_number: ",params.destinationNumber);
        params.lat = Double.valueOf(sharedPreferences.getString("latitude","0.0"));
        params.lng = Double.valueOf(sharedPreferences.getString("longitude","0.0"));
        VozWebServices wsClient = new VozWebServices((Activity)context);
        // With this adapter as makeCallDelegate, the server's reply arrives in onMakeCallResponse.
        wsClient.makeCallDelegate = this;
        wsClient.makeCall(params, null);
    }

    @Override
    public void onMakeCallResponse(JSONObject response) {

    }


    /**
     * Within this class, only notifyDataSetChanged is invoked on the callback, from updateList.
     */
    public interface CallBack {
        void showPopupMenu(View view, String to_phone_number);

        void notifyDataSetChanged();

        void call(FavoriteContact contact);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, not merged.
        return filteredContact.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                //If there's nothing to filter on, return the original data for your list
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = merged.size();
                    // An empty query hands back merged itself, so after publishing,
                    // filteredContact points at merged again.
                    filterResults.values = merged;
                } else {
                    // Example: the query "An" becomes "an", which matches "Ana" and "Juan" but not
                    // "Bob".
                    String searchChr = charSequence.toString().toLowerCase();

                    List<FavoriteContact> resultData = new ArrayList<>();

                    for (FavoriteContact userModel : merged) {
                        if (userModel.getName().toLowerCase().contains(searchChr)) {
                            resultData.add(userModel);
                        }
                    }

                    filterResults.count = resultData.size();
                    filterResults.values = resultData;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever stores a List of
                // FavoriteContact in values.
                filteredContact = (List<FavoriteContact>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
