/*
 * Loads a web form in a WebView at the "url" extra with "?id=" and the "idCoupon" extra appended.
 * The progress bar is hidden when each page finishes, and the screen closes itself once the
 * WebView's current URL equals the "endUrl" extra. Back does the default handling and then starts
 * InsertCodeActivity in a fresh task, with "fromWebForm" set.
 */
package com.solravo.publifon3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.InsertCodeActivity;

import io.cordova.payjoy.R;

public class WebviewFormulario extends AppCompatActivity {
    private static final String TAG = WebviewFormulario.class.getSimpleName();
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.view_formulario );

        ProgressBar progressBarWeb = findViewById(R.id.progressBarWeb);


        // Get the Intent that started this activity and extract the strings
        Intent intent = getIntent();
        String idCoupon = intent.getStringExtra( "idCoupon" );
        String url = intent.getStringExtra( "url" );
        // Set up the WebView that shows the form
        WebView webView = findViewById( R.id.webView );
        // Compared by exact string equality, so a URL differing only by a trailing slash or a
        // query part keeps the form open.
        final String endUrl = getIntent().getStringExtra("endUrl");
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        webView.setWebViewClient( new WebViewClient() {
           @Override
           public void onPageFinished(WebView view, String url) {
               progressBarWeb.setVisibility(View.INVISIBLE);
               super.onPageFinished(view, url);

               // Reads the WebView's current URL rather than the url argument of this callback.
               String webUrl = webView.getUrl();
               if (webUrl.equals(endUrl)) {
                   WebviewFormulario.this.finish();
               }
           }
        } );
        Log.i( TAG, "URL= " + url + "?id=" + idCoupon );
        // For example, url "form" and idCoupon "42" load "form?id=42".
        webView.loadUrl( url + "?id=" + idCoupon );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent nextPage = new Intent( this, InsertCodeActivity.class );
        nextPage.putExtra( "fromWebForm", true );
        // NEW_TASK together with CLEAR_TASK empties the existing task, so InsertCodeActivity
        // becomes its only activity.
        nextPage.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( nextPage );
    }

}
