/*
 * Shows emergency contacts followed by the other contacts, each group sorted by name, in a
 * searchable RecyclerView. It lets the user mark at most five favorites or pick a contact to call.
 * Constructor flags choose the row mode. In call mode, a row tap goes to CallBack.call. In
 * favorite mode, the icon toggles a check and moves the contact between the two lists, then
 * updateList rebuilds merged. Otherwise, the icon opens the callback's popup menu. favoriteContact
 * maps number to name for the marked contacts and is read through getFavoriteContact.
 */
package com.solravo.emergencyContact.ListAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.emergencyContact.Models.FavoriteContact;

import de.hdodenhof.circleimageview.CircleImageView;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListFavoriteContactsAdapter extends RecyclerView.Adapter<ListFavoriteContactsAdapter.ViewHolder> implements Filterable {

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

    private LinkedList<FavoriteContact> merged = new LinkedList<>();
    private List<FavoriteContact> emergencyContacts;
    private List<FavoriteContact> filteredContact;
    private List<FavoriteContact> contacts;
    private Context context;
    private Boolean buttonAddFavorite = false;
    private CallBack callback;
    private Boolean call = false;
    private Boolean fromCoppel = false;

    public ListFavoriteContactsAdapter(Context context, CallBack callback, List<FavoriteContact> emergencyContacts, List<FavoriteContact> contacts, Boolean buttonAddFavorite, Boolean call, Boolean fromCoppel) {
        this.context = context;
        this.callback = callback;
        // A null list is replaced with an empty ArrayList, so the click handler can add to and
        // remove from it.
        this.emergencyContacts = emergencyContacts != null ? emergencyContacts : new ArrayList<>();
        this.contacts = contacts;
        this.buttonAddFavorite = buttonAddFavorite;
        this.call = call;
        this.fromCoppel = fromCoppel;

        updateList();
    }

    private void updateList() {
        merged.clear();

        if (emergencyContacts != null) {
            Collections.sort(emergencyContacts, (p1, p2) ->
                    p1.getName().compareToIgnoreCase(p2.getName())
            );
            merged.addAll(emergencyContacts);
        }

        // contacts is sorted in place as well and must not be null.
        Collections.sort(contacts, (p1, p2) ->
                p1.getName().compareToIgnoreCase(p2.getName())
        );
        merged.addAll(contacts);

        filteredContact = merged;
        if (callback != null) {
            callback.notifyDataSetChanged();
        }
    }

    /**
     * Keyed by phone number, so two contacts with the same number take up one slot toward the
     * limit of five.
     */
    private Map<String, String> favoriteContact = new HashMap<>();

    public Map<String, String> getFavoriteContact() {
        return favoriteContact;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_favorite_contact, viewGroup, false);
        return new ViewHolder(view);
    }


    //ADAPTER
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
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

            holder.tvLetterName.setText(contact.getName().substring(0, 1));
            Drawable buttonDrawable = holder.tvLetterName.getBackground();
            buttonDrawable = DrawableCompat.wrap(buttonDrawable);
            DrawableCompat.setTint(buttonDrawable, Color.parseColor(contact.getColor()));
            holder.tvLetterName.setBackground(buttonDrawable);
        }

        // Call mode takes precedence: the icon becomes a phone and the whole row reports the
        // contact through callback.call.
        if (call) {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_black));
            holder.itemContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.call(contact);
                }
            });
        } else {
            if (buttonAddFavorite) {
                if (contact.getFavorite()) {
                    holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_select));
                    // Contacts already marked as favorite enter the map only when their row is
                    // bound.
                    favoriteContact.put(contact.getNumber(), contact.getName());
                } else {
                    holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_default));
                }
            } else {
                // Without call or favorite mode, the icon shows a menu glyph, and tapping it opens
                // the popup below.
                holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_vert));
            }
        }

        holder.ivFavorite.setOnClickListener(v -> {
            // In call mode, icon taps do nothing, because the row listener set above handles
            // calling.
            if (!call) {
                if (buttonAddFavorite) {
                    // The flag is toggled first and then checked, so the branches below see the
                    // new state.
                    contact.setFavorite(!contact.getFavorite());

                    if (contact.getFavorite()) {
                        favoriteContact.put(contact.getNumber(), contact.getName());
                        // The entry is added first and the size checked afterwards. Example: with
                        // five favorites, a sixth makes the size 6, so the flag, the icon and the
                        // map entry are reverted and the contact stays in contacts.
                        if (favoriteContact.size() > 5) {
                            contact.setFavorite(false);
                            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_default));
                            favoriteContact.remove(contact.getNumber());
                        } else {
                            // The contact moves to the emergency list. Both list moves depend on
                            // FavoriteContact equality for remove.
                            emergencyContacts.add(contact);
                            contacts.remove(contact);
                        }
                    } else {
                        favoriteContact.remove(contact.getNumber());
                        emergencyContacts.remove(contact);
                        contacts.add(contact);
                    }

                    // Rebuilding re-sorts both groups, resets filteredContact to merged (dropping
                    // any active search), and notifies the callback rather than this adapter.
                    updateList();

                } else {
                    // The icon is passed as the menu's anchor, together with the contact's number.
                    callback.showPopupMenu(holder.ivFavorite, contact.getNumber());
                }
            }
        });

    }

    public interface CallBack {
        void showPopupMenu(View view, String to_phone_number);

        void notifyDataSetChanged();

        void call(FavoriteContact contact);
    }

    @Override
    public int getItemCount() {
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
                    // Same as the other adapter: an empty query returns merged itself, and a
                    // non-empty one matches names by lowercase substring.
                    filterResults.values = merged;
                } else {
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
                // The rows shown switch to the filter result, and a full refresh redraws them.
                filteredContact = (List<FavoriteContact>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
