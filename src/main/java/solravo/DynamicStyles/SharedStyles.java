/*
 * Applies a campaign's colour scheme to views that are built elsewhere. The constructor parses the
 * campaign's accent, background and text colour strings once into ints. Each instance method then
 * paints a given widget, dialog or snackbar with those cached values, or with fixed white and
 * black resources. The Activity is kept only to reach resources and to scope Glide image loads,
 * and adapters receive an instance to style their rows.
 */
package solravo.DynamicStyles;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import io.cordova.payjoy.R;

import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class SharedStyles {

    private Activity activity;
    private int accentuationColor;
    private int backgroundColor;
    private int textColor;
    private RedeemedCouponModel couponObject;

    /**
     * Each campaign colour string must be in a form Color.parseColor accepts, such as "#RRGGBB" or
     * "#AARRGGBB". Otherwise parseColor throws IllegalArgumentException and no instance is made.
     * The coupon is kept for the header background and the company logo in slideMenu.
     */
    public SharedStyles(Activity oAct, RedeemedCouponModel oCoupon) {
        this.activity = oAct;
        this.couponObject = oCoupon;
        this.accentuationColor = Color.parseColor(oCoupon.getCampaign().getAccentuationColor());
        this.backgroundColor = Color.parseColor(couponObject.getCampaign().getBackgrounColor());
        this.textColor = Color.parseColor(couponObject.getCampaign().getTextColor());
    }

    public void slideMenu(NavigationView navigationViewMenu) {
        navigationViewMenu.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        // All five colours are black, so menu item text is black in every listed state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] {-android.R.attr.state_pressed},  // unpressed
                new int[] { android.R.attr.state_pressed} // pressed
        };
        int[] colors = new int[] {
                Color.BLACK,
                Color.BLACK,
                Color.BLACK,
                Color.BLACK,
                Color.BLACK
        };
        ColorStateList myList = new ColorStateList(states, colors);
        navigationViewMenu.setItemTextColor(myList) ;
        //set the menu header
        View hView = navigationViewMenu.inflateHeaderView(R.layout.menu_header);
        // Reads the background colour string again from the campaign; it resolves to the same
        // value as the cached backgroundColor.
        hView.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
        ImageView imgView = hView.findViewById(R.id.headerImageView);
        TextView txtView = hView.findViewById(R.id.headerTextView);

        txtView.setBackgroundColor(backgroundColor);
        txtView.setTextColor(textColor);

        // Glide ties this logo request to the Activity's lifecycle, so the load is dropped if the
        // Activity is destroyed first.
        Glide.with(this.activity).load(couponObject.getCompany().getLogoURL()).into(imgView);
    }

    /**
     * Paints the coupon detail dialog: the card gets the campaign background, each detail line
     * gets the text colour, and the accept button gets the outlined style from commonButton. The
     * dialog's content must already be set, because an id that is not found yields null and the
     * next setter call throws.
     */
    public void couponInfoDialog(Dialog couponInfoDialog) {
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        CardView acceptUserCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);
        acceptUserCardView.setCardBackgroundColor(backgroundColor);

        TextView tvText = couponInfoDialog.findViewById(R.id.detailTextView);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.expireDateTextView);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.couponCodeTextView);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        tvText.setTextColor(textColor);

        tvText = couponInfoDialog.findViewById(R.id.expireDateTextView);
        tvText.setTextColor(textColor);

        Button bActionBtn = couponInfoDialog.findViewById(R.id.acceptUserButton);
        commonButton(bActionBtn);

        // This second window background replaces the one set at the start, so the window ends
        // transparent and only the card's own background is visible.
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * With MULTIPLY, white pixels of the icon take the text colour, black pixels stay black, and
     * transparent areas stay transparent.
     */
    public void tintVozIcon(ImageView oImg) {
        oImg.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
    }

    public void commonButton(Button bActionBtn) {
        // The button_borderline resource must be a shape drawable, because it is cast to
        // GradientDrawable. Its stroke is set to 1 pixel wide in the text colour.
        GradientDrawable button_backgroud = (GradientDrawable)this.activity.getResources().getDrawable(R.drawable.button_borderline);
        button_backgroud.setStroke(1, textColor);

        // setBackground exists only from API 16; older releases have only the
        // setBackgroundDrawable form.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            bActionBtn.setBackground(button_backgroud);
        } else {
            bActionBtn.setBackgroundDrawable(button_backgroud);
        }

        bActionBtn.setTextColor(textColor);
    }

    /**
     * Tolerates null, unlike accentuationText, so callers may pass the result of a lookup that can
     * miss.
     */
    public void commonText(TextView oText) {
        if (oText != null) {
            oText.setTextColor(textColor);
        }
    }

    public void accentuationText(TextView oText) {
        oText.setTextColor(accentuationColor);
    }

    public void commonCard(CardView cardView) {
        cardView.setCardBackgroundColor(backgroundColor);
    }

    public void layoutBackgroud(View oView) {
        // Same cast rule as commonButton: backgroud_rounded_w must be a shape drawable, and its
        // fill is replaced with the campaign background.
        GradientDrawable layout_backgroud = (GradientDrawable)this.activity.getResources().getDrawable(R.drawable.backgroud_rounded_w);
        layout_backgroud.setColor(backgroundColor);

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            oView.setBackground(layout_backgroud);
        } else {
            oView.setBackgroundDrawable(layout_backgroud);
        }
    }


    /**
     * Uses fixed white and black resource colours rather than the campaign colours, so snackbars
     * look the same in every campaign. snackbar_text is the id of the message TextView in the
     * Material library.
     */
    public void commonSnackBar(Snackbar snackbar) {
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(this.activity.getResources().getColor(R.color.white));

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(this.activity.getResources().getColor(R.color.black));
        snackbar.setActionTextColor(this.activity.getResources().getColor(R.color.black));
    }

    public void commonRadioButton(RadioButton oRadioBtn) {
        // setButtonTintList exists only from API 21, so on older releases the radio button keeps
        // its default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            oRadioBtn.setButtonTintList( ColorStateList.valueOf(accentuationColor));
        }
    }

    public void vectorImageTint(ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(accentuationColor);
        }
    }

    /**
     * Static because it uses no campaign colour, so it can be called without an instance.
     */
    public static void vectorImageTransparent(ImageView imageView) {
        imageView.setColorFilter(Color.parseColor("#00000000"));
    }

    /**
     * Unlike couponInfoDialog, this leaves the window with the opaque campaign background.
     */
    public void commonDialog(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

}
