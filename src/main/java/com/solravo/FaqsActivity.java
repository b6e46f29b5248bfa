/*
 * Shows a screen of frequently asked questions, in Spanish, about free calls and free WhatsApp
 * use, as an expandable list where each question opens to its answer. onCreate reads the stored
 * coupon JSON and coupon type from shared preferences. It then builds an ordered list of twenty
 * question strings and a map from each question to its answer, and hands both to FaqsAdapter with
 * a text colour. For VOZ coupons the text is black and no campaign styling runs; for any other
 * type, styleView colours the card, title and button from the coupon's campaign before the adapter
 * is built. The accept button closes the screen.
 */
package com.solravo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import com.solravo.ExtendedValidationActivity.CouponType;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.FaqsAdapter;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class FaqsActivity extends AppCompatActivity {

    /**
     * Group order for the list: the eleven voice questions first, then the nine WhatsApp
     * questions, in the order they are added in onCreate.
     */
    private ArrayList<String> questionsList = new ArrayList<>();
    /**
     * Keyed by the exact question text from questionsList; each value is a one-element list
     * holding that question's answer.
     */
    private HashMap<String, ArrayList<String>> answersList = new HashMap<>();
    private FaqsAdapter faqsAdapter;
    private RedeemedCouponModel couponObject;
    /**
     * Read from preferences as an ordinal; decides both whether sharedStyles exists and how
     * colours are chosen.
     */
    private CouponType couponType;
    /**
     * Package-private and 0 until set; backgroundColor is only assigned in styleView, so it stays
     * 0 for VOZ coupons.
     */
    int backgroundColor, textColor;
    private SharedStyles sharedStyles;
    private CardView cardView;
    private TextView title;
    private Button acceptButton;
    private ExpandableListView faqsList;


    /**
     * Everything is built here in one pass: read stored state, look up views, fill questions and
     * answers, pick colours, then create and attach the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        // This activity only reads these keys; jsonResponse falls back to an empty string when it
        // has not been stored.
        SharedPreferences sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        String couponObjLocal = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(couponObjLocal);

        // The stored int must be a valid CouponType ordinal, since it indexes values() directly;
        // with the default -1 the lookup throws. Ordinals follow declaration order, so reordering
        // the enum constants changes which type a stored number means.
        couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];

        // sharedStyles is created only for non-VOZ coupons and stays null for VOZ. Any use of it
        // must sit behind the same check, as styleView does.
        if (couponType != CouponType.VOZ) {
            sharedStyles = new SharedStyles(this, couponObject);
        }
        // The layout ids differ from the field names: phone_confirmation is the card, contact_name
        // the title and call_button the accept button.
        cardView = findViewById(R.id.phone_confirmation);
        title = findViewById(R.id.contact_name);
        acceptButton = findViewById(R.id.call_button);
        faqsList = findViewById(R.id.faqs_list);

        /*** VOICE QUESTIONS **/

        questionsList.add("1. ¿Cómo puedo hacer una llamada gratuita?");

        // Each question string also serves as its key in answersList below, so the text, including
        // the number prefix and accents, must match the put call exactly. If only one side is
        // edited, that question is left with no entry in the map.
        questionsList.add("2. ¿Dónde encuentro las instrucciones de marcado?");

        questionsList.add("3. ¿Desde qué celular puedo realizar las llamadas gratuitas?");

        questionsList.add("4. ¿Debo tener saldo en mi celular para realizar una llamada?");

        questionsList.add("5. ¿A dónde puedo llamar con este beneficio?");

        questionsList.add("6. ¿Por qué se corta la llamada a los 10 minutos?");

        questionsList.add("7. ¿Cuánto tiempo tengo para hacer llamadas ilimitadas?");

        questionsList.add("8. ¿Qué puedo hacer para seguir hablando si mi código ya expiró?");

        questionsList.add("9. ¿Puedo hacer llamadas fuera de México?");

        questionsList.add("10. ¿Puedo acumular los códigos de llamadas ilimitadas?");

        questionsList.add("11. ¿Qué vigencia tiene esta promoción?");


        /*** WHATSAPP QUESTIONS ***/

        questionsList.add("1. ¿Cómo puedo tener whatsapp gratis?");

        // WhatsApp questions restart their numbering at 1 but remain distinct keys because their
        // full text differs from every voice question. If two questions had identical text, they
        // would share one map entry, and the later put would replace the earlier answer.
        questionsList.add("2. ¿Puedo hacer llamadas por whatsapp?");

        questionsList.add("3. ¿Puedo mandar videos?");

        questionsList.add("4. ¿Qué puedo hacer para seguir usando whatsapp gratis si mi código ya expiró?");

        questionsList.add("5. ¿Dónde encuentro las instrucciones del servicio?");

        questionsList.add("6. ¿Debo tener saldo en mi celular para usar WhatsApp?");

        questionsList.add("7. ¿Por qué debo tener activado el botón/servicio de datos de mi celular?");

        questionsList.add("8. ¿Puedo utilizar el servicio de WhatsApp fuera de México?");

        questionsList.add("9. ¿Al ingresar un código de WhatsApp, tengo datos para navegar en otras aplicaciones o internet?");


        /*** VOICE ANSWERS **/

        answersList.put(("1. ¿Cómo puedo hacer una llamada gratuita?"), new ArrayList<>(Arrays.asList("Debes descargar la APP Publifon desde la librería que te corresponda, ya sea GOOGLE PLAY o APP STORE. " +
                "Al abrir la APP deberás ingresar el código de tu promoción y posteriormente tu número celular. " +
                "Al validar tu cupón, serás beneficiado con llamadas ilimitadas gratuias y en tu pantalla principal tendrás dos opciones de marcado “LLAMAR” y “CONTACTOS”.\n" +
                "Si quieres marcar desde tus contactos, solo debes presionar el nombre de la persona a la que le quieres marcar, si eliges marcar manualmente," +
                " en el teclado debes marcar a 10 dígitos si el número es celular o fijo NACIONAL, pero si tu llamada es al extranjero, deberás marcar 00 + " +
                "clave de país + clave de ciudad + número. Al marcar, cualquiera que sea la forma que elijas, recibirás una llamada, al contestarla se " +
                "enlazará a la persona que le marcaste.\n" +
                "*Asegúrate de aceptar que la aplicación tenga acceso a tu libreta telefónica.")));

        // Every answer is wrapped in a new ArrayList holding a single string; the first entry uses
        // Arrays.asList with one argument, which gives the same one-element shape.
        answersList.put(("2. ¿Dónde encuentro las instrucciones de marcado?"), new ArrayList<>(Collections.singletonList(
                "Dentro de la pantalla principal deberás ir al menú de opciones (parte superior derecha de la pantalla)," +
                        " encontrarás una opción llamada “Tutorial” y en ella podrás encontrar, entre otra información, la forma de marcar.")));

        answersList.put(("3. ¿Desde qué celular puedo realizar las llamadas gratuitas?"), new ArrayList<>(Collections.singletonList(
                "Desde cualquier SMARTPHONE con sistema operativo IOS o ANDROID, con línea celular mexicana activa, con Telcel, Movistar o AT&T, " +
                        "sin importar si el plan es de prepago o de post pago.")));

        answersList.put("4. ¿Debo tener saldo en mi celular para realizar una llamada?", new ArrayList<>(Collections.singletonList(
                "No, no es necesario contar con SALDO, WIFI o DATOS MÓVILES, solo necesita WIFI, DATOS o saldo suficiente para descargar la app," +
                        " y podrás hacer uso del beneficio siempre y cuando tu código esté vigente.")));

        answersList.put("5. ¿A dónde puedo llamar con este beneficio?", new ArrayList<>
                (Collections.singletonList("A celulares y fijos en México, EUA, Canadá, Alemania, Corea Del Sur, Francia, Italia, Puerto Rico, Argentina, " +
                        "Croacia, Grecia, Japón, R. Checa, Austria, Dinamarca, Holanda, Latvia, Rumania, Brasil, Eslovaquia, Hong Kong, Luxemburgo, " +
                        "Rusia, Canadá, Eslovenia, Hungría, Malta, Singapur, Chile, España, India, N. Zelanda, Suecia, China, Estonia, Inglaterra, " +
                        "Perú, Suiza, Cd. Vaticano, Irlanda, Polonia, Tailandia, Colombia, Finlandia, Israel, Portugal, Venezuela.")));

        answersList.put("6. ¿Por qué se corta la llamada a los 10 minutos?", new ArrayList<>
                (Collections.singletonList("El beneficio de llamadas ilimitadas está programado para funcionar de esta forma, pero puedes volver a " +
                        "llamar cuantas veces quieras siempre y cuando tu código esté vigente.")));

        answersList.put("7. ¿Cuánto tiempo tengo para hacer llamadas ilimitadas?", new ArrayList<>
                (Collections.singletonList("Depende de las condiciones de tu promoción, las cuáles las podrás consultar en los " +
                        "Términos y Condiciones que se encuentran en el menú de la APP.")));

        answersList.put("8. ¿Qué puedo hacer para seguir hablando si mi código ya expiró?", new ArrayList<>
                (Collections.singletonList("Deberás ingresar otro código premiado de alguna promoción en curso.")));

        answersList.put("9. ¿Puedo hacer llamadas fuera de México?", new ArrayList<>
                (Collections.singletonList("No, el servicio solamente se puede usar dentro de la República Mexicana.")));

        answersList.put("10. ¿Puedo acumular los códigos de llamadas ilimitadas?", new ArrayList<>
                (Collections.singletonList("No, el código deberá expirar o suspenderse de manera manual para poder ingresar un nuevo código.")));

        answersList.put("11. ¿Qué vigencia tiene esta promoción?", new ArrayList<>
                (Collections.singletonList("Consultar en Términos y Condiciones.")));


/*** WHATSAPP ANSWERS ***/

        answersList.put(("1. ¿Cómo puedo tener whatsapp gratis?"), new ArrayList<>(Collections.singletonList(
                "Debes descargar la APP Publifon desde la librería que te corresponda, ya sea GOOGLE PLAY o APP STORE. Al abrir la APP deberás ingresar el código de tu " +
                        "promoción y posteriormente tu número celular. Al validar tu cupón, si tienes el beneficio de WHATSAPP, se abrirá una pantalla personalizada donde se muestra tu beneficio de WhatsApp. " +
                        "Puedes ingresar a whatsapp desde la APP PUBLIFON o directamente desde la APP WHATSAPP, solo debes asegurarte de que el switch que se encuentra en la parte superior de la pantalla mencionada" +
                        "\nanteriormente, se encuentre activo. Este switch se desactiva cada 10 minutos, así que deberás asegurarte que esté activo cada vez que quieras hacer uso de tu servicio.\n" +
                        "Nota: Cuando el usuario tenga iPhone, además de seguir los pasos anteriores, deberá descargar la aplicación Publifon Connect, y activar desde aquí el servicio de datos, deberás mantener ambas aplicaciones descargadas.")));

        // Answers 2 and 3 carry the same text but stay separate entries, since their keys differ.
        answersList.put(("2. ¿Puedo hacer llamadas por whatsapp?"), new ArrayList<>(Collections.singletonList("Los servicios incluidos dependen de cada promoción, esto lo podrás checar en los Términos y Condiciones.")));

        answersList.put(("3. ¿Puedo mandar videos?"), new ArrayList<>(Collections.singletonList("Los servicios incluidos dependen de cada promoción, esto lo podrás checar en los Términos y Condiciones.")));

        answersList.put(("4. ¿Qué puedo hacer para seguir usando whatsapp gratis si mi código ya expiró?"), new ArrayList<>(Collections.singletonList("Deberás ingresar un nuevo código, de alguna promoción vigente.")));

        answersList.put(("5. ¿Dónde encuentro las instrucciones del servicio?"), new ArrayList<>(Collections.singletonList(
                "Dentro de la pantalla principal deberás ir al menú (parte superior derecha de la pantalla), encontrarás una opción llamada “Tutorial” y en ella podrás ver la forma de utilizar el servicio.")));

        answersList.put(("6. ¿Debo tener saldo en mi celular para usar WhatsApp?"), new ArrayList<>(Collections.singletonList(
                "No, no es necesario contar con SALDO, WIFI o DATOS MÓVILES, solo necesita WIFI, DATOS o SALDO SUFICIENTE para descargar la app, siempre y cuando tu código esté vigente.")));

        answersList.put(("7. ¿Por qué debo tener activado el botón/servicio de datos de mi celular?"), new ArrayList<>(Collections.singletonList(
                "Deberá estar activado para que puedan ser transmitidos los datos a tu celular, de esta forma puedas hacer uso del servicio, " +
                        "es importante señalar que esto no consume datos de tu saldo, asegúrate siempre que quieras usar el servicio, de activar el switch que viene en la parte" +
                        " superior de la pantalla principal, de esta forma el beneficio será totalmente gratis.")));

        answersList.put(("8. ¿Puedo utilizar el servicio de WhatsApp fuera de México?"), new ArrayList<>(Collections.singletonList("No, el servicio solamente se puede usar dentro de la República Mexicana.")));

        answersList.put(("9. ¿Al ingresar un código de WhatsApp, tengo datos para navegar en otras aplicaciones o internet?"), new ArrayList<>(Collections.singletonList("No, el código únicamente es para utilizar la aplicación de WhatsApp.")));

        // Colours must be settled here, before the adapter is built, because textColor is passed
        // to FaqsAdapter as a plain int value. Changing it after construction would not reach the
        // adapter.
        if (couponType != CouponType.VOZ) {
            styleView();
        } else {
            // VOZ coupons get no campaign styling, so the list text falls back to opaque black and
            // the card, title and button keep their layout defaults.
            textColor = Color.parseColor("#000000");
        }

        // The same questionsList order drives the groups, and answersList supplies each group's
        // children by matching text.
        faqsAdapter = new FaqsAdapter(questionsList, answersList, this, textColor);

        // Closing the activity is the only action the screen offers; nothing is saved or returned.
        acceptButton.setOnClickListener(v -> finish());

        faqsList.setAdapter(faqsAdapter);
    }

    /**
     * Must only be called for non-VOZ coupons, because it relies on sharedStyles, which is created
     * only in that case. It also needs couponObject and its campaign to be present.
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
     * value missing the leading # in a hex form.
     */
    private void styleView() {

        // Both colours come from the campaign as strings such as "#RRGGBB" or "#AARRGGBB", which
        // parseColor turns into packed ARGB ints.
        backgroundColor = Color.parseColor(couponObject.getCampaign().getBackgrounColor());
        textColor = Color.parseColor(couponObject.getCampaign().getTextColor());
        // Only the card uses backgroundColor; the title and button are styled by SharedStyles
        // rather than by these two fields.
        cardView.setCardBackgroundColor(backgroundColor);
        sharedStyles.commonText(title);
        sharedStyles.commonButton(acceptButton);

    }
}
