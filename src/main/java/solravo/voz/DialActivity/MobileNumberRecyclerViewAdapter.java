/*
 * Lists a contact's phone numbers with a radio button each and lets the user pick one. The adapter
 * keeps the single-choice state itself. lastCheckedPos remembers the picked position across view
 * recycling, and lastChecked holds the button showing it, so a new pick can uncheck the old one.
 * Each pick is reported through OnPhoneSelected with the number and type text from the row.
 * Optional SharedStyles are applied once per view holder when it is created.
 */
package solravo.voz.DialActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.cordova.payjoy.R;

import java.util.List;

import solravo.DynamicStyles.SharedStyles;
import solravo.voz.Model.MobileNumberModel;

public class MobileNumberRecyclerViewAdapter extends RecyclerView.Adapter<MobileNumberRecyclerViewAdapter.ViewHolder> {
    private final List<MobileNumberModel> phoneNumbers;
    private OnPhoneSelected onPhoneSelected;
    private SharedStyles sharedStyles;
    /**
     * A value of -1 means no number has been picked yet, so no row binds as checked.
     */
    private int lastCheckedPos = -1;
    private RadioButton lastChecked;

    public MobileNumberRecyclerViewAdapter(List<MobileNumberModel> phoneNumbers, OnPhoneSelected onPhoneSelected, SharedStyles sharedStyles) {
        this.phoneNumbers = phoneNumbers;
        this.onPhoneSelected = onPhoneSelected;
        this.sharedStyles = sharedStyles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_phone_number, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.phoneNumber.setText(phoneNumbers.get(position).getNumber());
        viewHolder.phoneType.setText(phoneNumbers.get(position).getType());
        // A recycled button is cleared first, then checked only if it is the remembered position.
        // The previous binding's listener is dropped first, so these changes report nothing.
        viewHolder.radioButton.setOnCheckedChangeListener(null);
        viewHolder.radioButton.setChecked(false);
        viewHolder.radioButton.setChecked(position == lastCheckedPos);
        if (position == lastCheckedPos) lastChecked = viewHolder.radioButton;
        // Tapping anywhere on the row toggles the radio button, and that change then goes through
        // the listener set below.
        viewHolder.mView.setOnClickListener(v -> viewHolder.radioButton.toggle());
        viewHolder.radioButton.setOnCheckedChangeListener((button, isChecked) -> {
            // Only a check is acted on. Unchecking reports nothing and leaves lastCheckedPos
            // unchanged.
            if (isChecked) {
                if (position != lastCheckedPos) {
                    if (lastChecked != null) {
                        // Unchecking the earlier button fires its own listener with isChecked
                        // false, which does nothing.
                        lastChecked.setChecked(false);
                    }
                }
                lastChecked = viewHolder.radioButton;
                lastCheckedPos = position;
                // The reported values are read back from the row's text views, which were filled
                // from the model above.
                onPhoneSelected.onPhoneSelected(viewHolder.phoneNumber.getText().toString(),
                        viewHolder.phoneType.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return phoneNumbers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView phoneNumber;
        private final TextView phoneType;
        private final RadioButton radioButton;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            phoneNumber = (TextView) view.findViewById(R.id.phone_number);
            phoneType = (TextView) view.findViewById(R.id.phone_type);
            // Styling runs once per holder rather than on each bind, and it is skipped when no
            // SharedStyles was given.
            if (sharedStyles != null) {
                styleViewHolder();
            }
        }

        private void styleViewHolder() {
            sharedStyles.layoutBackgroud(mView);
            sharedStyles.commonRadioButton(radioButton);
            sharedStyles.commonText(phoneNumber);
            sharedStyles.commonText(phoneType);
        }

        @Override
        public String toString() {
            return "MobileNumberViewHolder: " + phoneNumber.getText();
        }
    }

    public interface OnPhoneSelected {
        void onPhoneSelected(String phoneNumber, String phoneType);
    }
}
