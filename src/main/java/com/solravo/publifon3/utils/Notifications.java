/*
 * Shows text as a long-duration Toast with one static call from any Context.
 */
package com.solravo.publifon3.utils;

import android.content.Context;
import android.widget.Toast;

public class Notifications {

    public static void showToast(Context context, String text){
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }
}
