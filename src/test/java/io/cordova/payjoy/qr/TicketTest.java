/*
 * Covers the three ticket paths to a coupon: a typed code, a scanned code and a photographed
 * purchase ticket, each ending on ExtendedValidationActivity with the code in "couponValue". It
 * also feeds one canned check reply to processQRCheckResult on the manual, OCR and QR screens. In
 * each case that reply must start the form activity alone. For the photo path, photograph draws a
 * ticket bitmap with text lines and a CODE_128 barcode and writes it to the URI the app gave the
 * camera intent. It then returns RESULT_OK to the OCR screen.
 */
package io.cordova.payjoy.qr;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.solravo.ExtendedValidationActivity;
import com.solravo.ocr.OcrActivity;
import com.solravo.ocr.ProductAliasses;
import com.solravo.ocr.ProductsModel;
import com.solravo.ocr.api.OcrRequestProducts;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.ticket.ManualTicketActivity;
import com.solravo.publifon3.ticket.ScanTicketActivity;
import com.solravo.publifon3.ticket.TicketSelectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tickets: a typed code, a scanned code and a photographed purchase ticket, each to its coupon. */
public class TicketTest extends AppTest {

    /**
     * An unknown code shows "El cupón no existe" and keeps the screen, so a second code can be
     * typed into the same field.
     */
    @Test
    public void typedTicketCodeGivesCoupon() throws Exception {
        click(open(TicketSelectionActivity.class), R.id.enterManualButton);
        ManualTicketActivity manual = follow(ManualTicketActivity.class, 20);
        type(manual, R.id.answerEditText, "TICKET-9999");
        click(manual, R.id.validateButton);
        assertTrue(waitUntil(20, () -> toast().equals("El cupón no existe")));
        type(manual, R.id.answerEditText, "TICKET-0001");
        click(manual, R.id.validateButton);
        assertEquals("TICKET-0001", follow(ExtendedValidationActivity.class, 20).getIntent().getStringExtra("couponValue"));
    }

    @Test
    public void scannedTicketCodeGivesCoupon() throws Exception {
        click(open(TicketSelectionActivity.class), R.id.scanTicketButton);
        ScanTicketActivity scanner = follow(ScanTicketActivity.class, 20);
        scanner.handleResult(new Result("TICKET-0002", null, null, BarcodeFormat.QR_CODE));
        assertEquals("TICKET-0002", follow(ExtendedValidationActivity.class, 20).getIntent().getStringExtra("couponValue"));
    }

    /** A campaign that asks for a form: a checked code opens the form alone, as the scan screen does. */
    @Test
    public void formCampaignOpensOnlyTheForm() throws Exception {
        // The reply has show_form set to 1 with a form URL and end URL, which is what sends each
        // screen to the form.
        String reply = "{\"success\": true, \"message\": \"Cupón válido\", \"form_url\": \"https://app.example/formulario/7\","
                + " \"coupon\": {\"id\": \"701\"}, \"campaign\": {\"show_form\": 1, \"form_url_end\": \"https://app.example/formulario/fin\"}}";
        ManualTicketActivity manual = open(ManualTicketActivity.class);
        type(manual, R.id.answerEditText, "TICKET-9999");
        click(manual, R.id.validateButton);
        // The screen's own failed check is awaited first, so its request has ended before the
        // canned reply is handed in.
        assertTrue(waitUntil(20, () -> toast().equals("El cupón no existe")));
        manual.processQRCheckResult(reply, "TICKET-0001");
        assertOnlyFormStarted();

        // The OCR screen is only used once its "Obteniendo productos" loading dialog is gone.
        OcrActivity ocr = open(OcrActivity.class);
        assertTrue(waitUntil(20, () -> !dialogText().contains("Obteniendo productos")));
        ocr.processQRCheckResult(reply, "TICKET-0001");
        assertOnlyFormStarted();

        // An unknown "dynamic" code makes the QR screen finish, yet it still handles the reply
        // passed in afterwards.
        QRActivity qr = open(QRActivity.class, new Intent().putExtra("dynamic", "TICKET-9999"));
        assertTrue(waitUntil(20, qr::isFinishing));
        qr.processQRCheckResult(reply, "TICKET-0001");
        assertOnlyFormStarted();
    }

    @Test
    public void storeProductsHaveEachAliasOnce() {
        List<ProductsModel> loaded = new ArrayList<>();
        // The callback collects the products, and the test polls until the asynchronous request
        // has filled the list.
        new OcrRequestProducts((success, rfc, products, message) -> loaded.addAll(products)).execute();
        assertTrue(waitUntil(20, () -> !loaded.isEmpty()));
        // Each product's aliases must come back in order with no repeats.
        assertEquals(Arrays.asList("LECHE ENTERA", "LECHE 1L"), aliases(loaded.get(0)));
        assertEquals(Arrays.asList("CEREAL MAIZ", "CEREAL 500G"), aliases(loaded.get(1)));
    }

    @Test
    public void deniedCameraStartsNoScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanTicketActivity scanner = open(ScanTicketActivity.class);
        // Denying the camera with request code 100 must leave the content view without children,
        // meaning no scanner view was added.
        scanner.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Native graphics mode makes the canvas really draw text and barcode pixels for recognition.
     * The qualifiers fix the screen size and density.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void ticketPhotoGivesCoupon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering a camera activity lets the image capture intent resolve, so the scan button
        // can start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        click(open(TicketSelectionActivity.class), R.id.scanTicketSoriana);
        OcrActivity ocr = follow(OcrActivity.class, 20);
        assertTrue(waitUntil(20, () -> !dialogText().contains("Obteniendo productos")));

        // Without an RFC line, the ticket is refused with the RFC error dialog, and accepting it
        // allows a second photo.
        photograph(ocr, "SORIANA\nLECHE ENTERA 1L   25.50\nTOTAL 25.50");
        assertTrue(waitUntil(30, () -> dialogText().contains(ocr.getString(R.string.ticket_error_rfc_title))));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();

        photograph(ocr, "SORIANA\nRFC SOR810511HN9\nLECHE ENTERA 1L   25.50\nTOTAL 25.50");
        Activity redeem = follow(ExtendedValidationActivity.class, 40);
        assertEquals("TICKET-0001", redeem.getIntent().getStringExtra("couponValue"));
        // The found-product label names the product matched from the photographed "LECHE ENTERA"
        // line.
        assertEquals("Producto encontrado: LECHE ENTERA", ((TextView) ocr.findViewById(R.id.tvProductoEncontrado)).getText().toString());
    }

    /**
     * nextStarted returns null once no started activity is left, so this checks that the form was
     * the only one started.
     */
    private static void assertOnlyFormStarted() {
        assertEquals(WebviewFormulario.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    private static List<String> aliases(ProductsModel product) {
        return product.getAliasses().stream().map(ProductAliasses::getAlias).collect(Collectors.toList());
    }

    /** Taps the scan button; the host's camera writes a photo of a ticket with these lines and a barcode. */
    private static void photograph(OcrActivity ocr, String lines) throws Exception {
        click(ocr, R.id.btnScan);
        Intent capture = shadowOf(ocr).getNextStartedActivityForResult().intent;
        // The photo has to go to the output URI the app put in the capture intent, since the
        // result carries no data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // On the 900 by 1200 white bitmap, text lines start at y 120 and are 90 pixels apart. Four
        // lines end at y 390, well above the barcode.
        Bitmap photo = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        String[] text = lines.split("\n");
        for (int i = 0; i < text.length; i++) canvas.drawText(text[i], 60, 120 + i * 90, paint);
        // The 780 by 220 barcode is copied pixel by pixel at x 60 and y 860. That fills x 60 to
        // 839 and y 860 to 1079, inside the bitmap.
        BitMatrix code = new MultiFormatWriter().encode("98765432109876543210", BarcodeFormat.CODE_128, 780, 220);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) photo.setPixel(60 + x, 860 + y, Color.BLACK);
        try (OutputStream out = ocr.getContentResolver().openOutputStream(output)) {
            // PNG is lossless, so the quality value 100 does not change the pixels.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered with null data, matching a camera that only writes to the given
        // URI.
        shadowOf(ocr).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
