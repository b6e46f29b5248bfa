/*
 * Fetches a product catalog from the GET_PRODUCTS endpoint in the background and turns the JSON
 * reply into ProductsModel objects for the OcrResult callback. doInBackground sends a blocking
 * POST through OkHttp and returns the raw body, and onPostExecute parses that body on the main
 * thread. A network failure yields an empty string, which then fails to parse, so network errors
 * also reach the callback as failures.
 */
package com.solravo.ocr.api;

import android.os.AsyncTask;
import android.util.Log;

import com.solravo.ocr.ProductAliasses;
import com.solravo.ocr.ProductsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import solravo.Utils.Utils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrRequestProducts extends AsyncTask<String, Void, String> {
    /**
     * Receives the result of this task; both the success and the failure branch call it, so it
     * must not be null.
     */
    private OcrResult ocrResult;

    public OcrRequestProducts(OcrResult ocrResult) {
        this.ocrResult = ocrResult;
    }

    @Override
    protected String doInBackground(String... strings) {
        return getProducts();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d("JSON", "OnPostExecute: " + s);

        try {
            JSONObject json = new JSONObject(s);
            json = json.getJSONObject("data");
            JSONArray products = json.getJSONArray("products");
            // rfc is read from the same data object that holds the products array, so a reply
            // missing either key goes to the failure branch.
            String rfc = json.getString("rfc");
            List<ProductsModel> productsModels = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                List<ProductAliasses> productAliasses = new ArrayList<>();
                // Each product has one "aliasses" object, so it is read once.
                for (int j = 0; j < 1; j++) {
                    JSONObject aliasses = product.getJSONObject("aliasses");
                    String alias = aliasses.getString("alias");
                    // Pattern.quote is needed because split takes a regex and a bare | would match
                    // the empty string; "a|b" gives two aliases and "a" gives one.
                    String[] aliasArray = alias.split(Pattern.quote("|"));
                    for (int k = 0; k < aliasArray.length; k++) {
                        productAliasses.add(new ProductAliasses(aliasArray[k], ""));
                    }
                }
                productsModels.add(new ProductsModel(product.getInt("id"),
                        product.getInt("store_id"), product.getString("name"),
                        product.getInt("status"), productAliasses));
            }
            // An empty message marks success.
            ocrResult.productsResult(true, rfc, productsModels, "");
        } catch (Exception e) {
            e.printStackTrace();
            ocrResult.productsResult(false, "", null, e.getMessage());
        }
    }

    private String getProducts() {
        String s = "";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("application/json");
        // The body carries only a fixed key, so every call sends the same request.
        RequestBody body = RequestBody.create(mediaType, "{    \"key\": \"SORIANA\"}");
        Request request = new Request.Builder()
                .url(Utils.GET_PRODUCTS)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();
        Log.d("JSON", "Request: " + request);

        try {
            Response response = client.newCall(request).execute();
            String res = response.body().string();
            Log.d("JSON", "Result: " + res);
            response.body().close();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            // JSONObject throws on this empty string in onPostExecute, which reports the failure.
            return s;
        }

    }

    public interface OcrResult {
        void productsResult(boolean success, String rfc, List<ProductsModel> productsModels, String message);
    }
}
