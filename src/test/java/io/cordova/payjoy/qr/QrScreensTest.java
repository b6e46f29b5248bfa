/*
 * Checks the campaign form WebView and two screens opened directly with their extras. The form
 * activity loads its "url" extra with the "idCoupon" extra appended as an id query. It stays open
 * until its WebView client sees a page at the "endUrl" extra finish. The shadow WebView only
 * records loads, so the test calls onPageFinished itself. It also fetches the loaded page and
 * posts its form over HTTP, as a browser would.
 */
package io.cordova.payjoy.qr;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.solravo.publifon3.ConfirmationActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.ticket.TicketQuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campaign form, and the two screens nothing starts: they open with their layouts. */
public class QrScreensTest extends AppTest {

    /**
     * A finished load of the start page must not close the form. Only the end URL does.
     */
    @Test
    public void campaignFormClosesAtItsEndUrl() throws Exception {
        String end = "https://app.example/formulario/fin";
        WebviewFormulario form = open(WebviewFormulario.class, new Intent().putExtra("url", "https://app.example/formulario/7")
                .putExtra("endUrl", end).putExtra("idCoupon", "701"));
        WebView web = form.findViewById(R.id.webView);
        assertEquals("https://app.example/formulario/7?id=701", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(form.isFinishing());

        // The page's form, sent as a browser does: its action is where the WebView lands.
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The pattern needs the action attribute directly followed by method="post". Without that
        // form, the assertion prints the whole page.
        Matcher sent = Pattern.compile("<form action=\"([^\"]+)\" method=\"post\">").matcher(page);
        assertTrue(page, sent.find());
        assertEquals(end, sent.group(1));
        HttpURLConnection post = (HttpURLConnection) new URL(sent.group(1)).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("id=701&nombre=Ana".getBytes(StandardCharsets.UTF_8));
        }
        // The end URL must accept the posted fields with status 200 before the WebView is sent
        // there.
        assertEquals(200, post.getResponseCode());
        web.loadUrl(end);
        shadowOf(web).getWebViewClient().onPageFinished(web, end);
        assertTrue(form.isFinishing());
    }

    /**
     * Both screens open with only their layouts and extras, and each closes from its back control.
     */
    @Test
    public void confirmationAndTicketQuestionScreensOpen() throws Exception {
        ConfirmationActivity confirmation = open(ConfirmationActivity.class, new Intent().putExtra("email", "ana@correo.mx"));
        assertTrue(screenText(confirmation).contains("Hemos enviado un correo\n\nana@correo.mx"));
        click(confirmation, R.id.boton_regresar_button);
        assertTrue(confirmation.isFinishing());

        TicketQuestionActivity question = open(TicketQuestionActivity.class);
        click(question, R.id.backButton);
        // Back on the ticket question shows a cancel dialog, and its positive button finishes the
        // screen, which is polled for.
        assertTrue(dialogText().contains("cancelar el proceso de redención"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(5, question::isFinishing));
    }
}
