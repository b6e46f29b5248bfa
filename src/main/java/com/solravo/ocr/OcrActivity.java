/*
 * Photographs a purchase ticket, reads its text and barcode, and when the ticket matches the store
 * RFC, a known product alias and a ticket id, dispatches it for a coupon. onCreate starts
 * OcrRequestProducts, whose productsResult fills rfcTienda and productsModels. The scan button
 * opens the camera into a FileProvider file, and onActivityResult calls tryReloadAndDetectInImage,
 * which sets idTicket from a barcode and starts text recognition. Its callback onSuccessTicket
 * validates and runs OcrRequestdispatcher; dispatcherResult then runs QRCheckAPI, and
 * processQRCheckResult opens the next screen. The dialog field covers the product and coupon loads
 * and is dismissed by their callbacks.
 */
package com.solravo.ocr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.solravo.ExtendedValidationActivity;
import com.solravo.ocr.api.OcrRequestLog;
import com.solravo.ocr.api.OcrRequestProducts;
import com.solravo.ocr.api.OcrRequestdispatcher;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.api.QRCheckAPI;

import io.cordova.payjoy.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrActivity extends AppCompatActivity implements CallbackTicketData, OcrRequestProducts.OcrResult, OcrRequestdispatcher.OcrDispatherResult, QRCheckAPI.OnQRCheckResult {

    /**
     * Request code that onActivityResult checks to recognize the camera result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1001;

    /**
     * Size of the root view, captured once after first layout; the photo is scaled to fit inside
     * it.
     */
    private int imageMaxWidth;
    private int imageMaxHeight;

    private ImageView preview;
    private TextView tvProductoEncontrado;

    private ProgressDialog dialog;

    private Uri imageUri;

    /**
     * Store RFC and product list from productsResult; until that arrives productsModels is null.
     */
    private String rfcTienda = "";
    /**
     * Ticket id from the barcode or, failing that, from the last 20 characters of the recognized
     * text.
     */
    private String idTicket = "";

    private List<ProductsModel> productsModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);

        preview = findViewById(R.id.preview);
        tvProductoEncontrado = findViewById(R.id.tvProductoEncontrado);

        imageUri = null;
        preview.setImageResource(R.drawable.img_scan_ticket);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Clearing idTicket first keeps a barcode from a previous photo from being reused for this
        // one.
        findViewById(R.id.btnScan).setOnClickListener(view -> {
            idTicket = "";
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                // The camera writes the full-size photo to this URI, which
                // tryReloadAndDetectInImage later reads.
                imageUri = createFile();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        });

        final View rootView = findViewById(R.id.root);

        // The listener removes itself, so root dimensions are read only once; at that point
        // imageUri is still null and the reload returns at once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        imageMaxWidth = rootView.getWidth();
                        imageMaxHeight = rootView.getHeight();

                        tryReloadAndDetectInImage();
                    }
                });

        // Kept until productsResult dismisses it, whether or not products loaded.
        dialog = ProgressDialog.show(this, "Obteniendo productos", "Espere un momento...", true);
        dialog.show();

        OcrRequestProducts ocrRequestProducts = new OcrRequestProducts(this);
        ocrRequestProducts.execute();

        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }

    /**
     * Every scan reuses the same image.jpg in internal storage, overwriting the previous photo;
     * the authority must match a FileProvider declared for the app with a path covering
     * getFilesDir(), or getUriForFile throws.
     */
    private Uri createFile() {
        File imagePath = new File(getFilesDir(), "image.jpg");
        return FileProvider.getUriForFile(this, "io.cordova.coppel.fileprovider", imagePath);
    }

    private void tryReloadAndDetectInImage() {
        try {
            // Null before the first capture, so the layout-time call does nothing.
            if (imageUri == null) {
                return;
            }

            Bitmap selectedImage = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);

            if (selectedImage == null) {
                return;
            }

            Pair<Integer, Integer> targetedSize = getTargetedWidthHeight();

            // The larger ratio shrinks the bitmap to fit both bounds while keeping its aspect: a
            // 4000x3000 photo in a 1080x1920 root gives max(3.70, 1.56) = 3.70 and a 1080x810
            // preview.
            float scaleFactor = Math.max(
                    (float) selectedImage.getWidth() / (float) targetedSize.first,
                    (float) selectedImage.getHeight() / (float) targetedSize.second);

            final Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                    selectedImage,
                    (int) (selectedImage.getWidth() / scaleFactor),
                    (int) (selectedImage.getHeight() / scaleFactor),
                    true);

            preview.setImageBitmap(resizedBitmap);


            TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

            // Recognition runs on the full-size file, not the resized preview.
            InputImage imageRec = InputImage.fromFilePath(this, imageUri);
            // The task completes asynchronously and its listeners run on the main thread after
            // this method returns, so the barcode id set below is already in idTicket when
            // onSuccessTicket reads it.
            recognizer.process(imageRec)
                    .addOnSuccessListener(
                            visionText -> {
                                System.out.println("====> TEXT: " + visionText.getText());
                                onSuccessTicket(visionText.getText());
                            })
                    .addOnFailureListener(
                            e -> {
                                // A recognition failure is only printed; no alert is shown and
                                // nothing is sent.
                                System.out.println("====> FAILURE: " + e.getMessage());
                            });

            // Detect a barcode of any format in the ticket
            final BarcodeDetector detector = new BarcodeDetector.Builder(this.getApplicationContext())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
            Frame frame = new Frame.Builder().setBitmap(resizedBitmap).build();

            SparseArray<Barcode> barCodes = detector.detect(frame);

            // Only the first detected code is used when several are found.
            if (barCodes.size() >= 1) {
                Barcode thisCode = barCodes.valueAt(0);
                String code = thisCode.rawValue;
                idTicket = code;
                System.out.println("===> CODE: " + code);
            }

        } catch (IOException e) {
            // An unreadable photo stops before barcode detection and sends no text to
            // onSuccessTicket.
            e.printStackTrace();
            imageUri = null;
        }
    }

    /**
     * Returns the root view size recorded by the layout listener; both are 0 before first layout.
     */
    private Pair<Integer, Integer> getTargetedWidthHeight() {
        int targetWidth = imageMaxWidth;
        int targetHeight = imageMaxHeight;

        return new Pair<>(targetWidth, targetHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture keeps the earlier preview and goes to the superclass.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            tryReloadAndDetectInImage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccessTicket(final String data) {
        try {

            boolean rfc = false;
            boolean product = false;
            boolean idTicketFlag = false;

            // The store RFC only has to appear somewhere in the text.
            if (data.contains(rfcTienda)) {
                rfc = true;
            }

            String productName = "";
            int productId = 0;
            // Products and their aliases are scanned in list order and the search stops at the
            // first alias contained in the text; with productsModels still null the loop throws
            // and the outer catch shows the connection toast.
            outerloop:
            for (int i = 0; i < productsModels.size(); i++) {
                for (int j = 0; j < productsModels.get(i).getAliasses().size(); j++) {
                    if (data.contains(productsModels.get(i).getAliasses().get(j).getAlias())) {
                        productName = productsModels.get(i).getAliasses().get(j).getAlias();
                        productId = productsModels.get(i).getId();
                        product = true;
                        break outerloop; // the first matching alias is used
                    }
                }
            }

            if (product) {
                tvProductoEncontrado.setText("Producto encontrado: " + productName);
            }

            System.out.println("====> RFC: " + rfc);
            System.out.println("====> PRODUCT: " + product);

            // A barcode id takes precedence; otherwise the text must end in exactly 20 digits,
            // e.g. "...TOTAL 12345678901234567890" yields that number, while text shorter than 20
            // characters throws in substring and leaves the flag false.
            if (idTicket.isEmpty()) {
                try {
                    String code = data.substring(data.length() - 20);
                    if (code.matches("\\d+") && code.length() == 20) {
                        System.out.println("===> CODE: " + code);
                        idTicket = code;
                        idTicketFlag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                idTicketFlag = true;
            }

            // Every recognized text is logged, pass or fail, with newlines flattened to spaces and
            // the RFC sent as null when it was not found.
            OcrRequestLog ocrRequestLog = new OcrRequestLog(rfc ? rfcTienda : null, data.replace("\n", " "), idTicket);
            ocrRequestLog.execute();

            if (rfc && product && idTicketFlag) {
                OcrRequestdispatcher ocrRequestdispatcher = new OcrRequestdispatcher(idTicket,
                        productId, this);
                ocrRequestdispatcher.execute();
            } else {
                // Only one alert is shown, checked in order RFC, ticket id, product: with a valid
                // RFC and id but no alias the generic data alert appears.
                if (!rfc) {
                    showAlert(getString(R.string.ticket_error_rfc_title), getString(R.string.ticket_error_rfc_desc));
                } else if (!idTicketFlag) {
                    showAlert(getString(R.string.ticket_error_idTicket_title), getString(R.string.ticket_error_idTicket_desc));
                } else {
                    showAlert(getString(R.string.ticket_error_data_title), getString(R.string.ticket_error_data_desc));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Verifica tu conexión de internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Failure shows a non-cancelable alert whose button closes the activity, since scanning cannot
     * proceed without the product list.
     */
    @Override
    public void productsResult(boolean success, String rfc, List<ProductsModel> products, String message) {
        if (success) {
            rfcTienda = rfc;
            this.productsModels = products;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setCancelable(false);
            View v = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert_ocr, null);
            builder.setView(v);
            TextView tvTitle = v.findViewById(R.id.tvTitle);
            tvTitle.setText("Atención");
            TextView tvDescription = v.findViewById(R.id.tvDescription);
            tvDescription.setText(message);
            final AlertDialog alertDialog = builder.create();
            v.findViewById(R.id.btnAccept).setOnClickListener(view -> {
                alertDialog.dismiss();
                finish();
            });

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        // The loading dialog from onCreate is dismissed on both paths.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void dispatcherResult(boolean success, String message, final long coupon_id, final String coupon) {
        if (success) {
            // The coupon string from the dispatcher is checked next; the new progress dialog
            // replaces the field and is dismissed in processQRCheckResult.
            QRCheckAPI checkQR = new QRCheckAPI(coupon);
            checkQR.delegate = this::processQRCheckResult;
            checkQR.execute();
            dialog = ProgressDialog.show(this, "", "Espere un momento...", true);
            dialog.show();
        } else {
            // This exact server message selects the localized already-registered text; any other
            // message is shown as sent.
            if (message.equals("Este ticket ya fue registrado")) {
                showAlert(
                        getString(R.string.ticket_error_ticket_registrado_title),
                        getString(R.string.ticket_error_ticket_registrado_desc));
            } else {
                showAlert("Atención", message);
            }
        }
    }

    @Override
    public void processQRCheckResult(String result, String qrValue) {
        JSONObject jsonObject;
        String endUrl = "";
        String url = "";
        try {
            // The coupon and campaign objects must be present even when success is false; a
            // missing key throws JSONException and shows the invalid-coupon toast.
            jsonObject = new JSONObject(result);
            boolean success = jsonObject.getBoolean("success");
            String message = jsonObject.getString("message");
            String idCoupon = jsonObject.getJSONObject("coupon").getString("id");

            int showForm = jsonObject.getJSONObject("campaign").getInt("show_form");

            // Form URLs are only read when show_form is positive, so they may be absent otherwise.
            if (showForm > 0) {
                endUrl = jsonObject.getJSONObject("campaign").getString("form_url_end");
                url = jsonObject.getString("form_url");
            }

            if (success) {
                if (showForm > 0) {
                    Intent openWebView = new Intent(this, WebviewFormulario.class);
                    // finish() below removes this activity so going back does not return to the
                    // scanner.
                    openWebView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openWebView.putExtra("url", url);
                    openWebView.putExtra("endUrl", endUrl);
                    openWebView.putExtra("idCoupon", idCoupon);
                    startActivity(openWebView);
                    finish();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, ExtendedValidationActivity.class);
                    intent.putExtra("couponValue", qrValue);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Cupón no valido", Toast.LENGTH_LONG).show();
        }
        // Runs after every handled outcome, including the finish() paths, closing the dialog shown
        // in dispatcherResult.
        dialog.dismiss();
    }

    /**
     * Non-cancelable alert dismissed only by its accept button; the transparent window background
     * lets the inflated layout supply the dialog's look.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setCancelable(false);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert_ocr, null);
        builder.setView(v);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvDescription = v.findViewById(R.id.tvDescription);
        tvDescription.setText(message);
        final AlertDialog alertDialog = builder.create();
        v.findViewById(R.id.btnAccept).setOnClickListener(view -> alertDialog.dismiss());

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
