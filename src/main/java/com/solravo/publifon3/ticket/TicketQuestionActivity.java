/*
 * Shows the ticket question screen and guards every way out of it behind a confirmation dialog.
 * The on-screen back button and the system back key both call showDialog. Only its positive button
 * finishes the activity, so leaving always needs an explicit yes.
 */
package com.solravo.publifon3.ticket;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.cordova.payjoy.R;

public class TicketQuestionActivity extends AppCompatActivity {

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_question);
        init();
    }

    private void init(){
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            showDialog(this, "Promociones", "Estás apunto de cancelar el proceso de redención, perderas los avances. ¿Estas seguro?");
        });
    }

    /**
     * The dialog is not cancelable, so tapping outside it or pressing back does nothing. "Si"
     * finishes the activity, while the empty "No" handler just closes the dialog and keeps the
     * user here.
     */
    public void showDialog(Context context, String title, String message){
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Si", (dialog, which) -> {
                    finish();
                })
                .setNegativeButton("No", (dialog, which) -> {
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        showDialog(this, "Promociones", "Estás apunto de cancelar el proceso de redención, perderas los avances. ¿Estas seguro?");
    }
}
