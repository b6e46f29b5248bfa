/*
 * Gathers shared constants and static helpers for coupons that carry VPN data and calling details:
 * preference keys, Spanish messages and FAQ text, JSON field names and server endpoints, plus
 * connectivity checks, coupon JSON parsing, expiry arithmetic, date formatting, phone cleanup and
 * version comparison. Endpoints come from the mutable ENVIROMENT through getDatosBaseUrl and
 * getVozBaseUrl; final ones are fixed at class load, and non-final ones are rebuilt by reloadURLs.
 * getCouponObject builds a RedeemedCouponModel whose applications feed getTotalCouponHrs and
 * getApplicationValidHours. Expiry helpers read the SharedPreferences file named PACKAGE_NAME, and
 * most date helpers share one Spanish-locale pattern, so their strings round-trip.
 */
package solravo.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import io.cordova.payjoy.R;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import solravo.model.RedeemedCouponModel.Applications;
import solravo.model.RedeemedCouponModel.Campaign;
import solravo.model.RedeemedCouponModel.Company;
import solravo.model.RedeemedCouponModel.DataVPN;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.model.RedeemedCouponModel.Servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and reads no instance field, so callers reach it through the class name.
 * The mutable shared state lives in static fields such as ENVIROMENT and the non-final endpoint
 * strings, and any caller can reassign these.
 */
public class Utils {

    // Must be initialized before any URL built with getDatosBaseUrl()/getVozBaseUrl()
    public static Enviroments ENVIROMENT = Enviroments.PRODUCTION;

    // ESTATICOS
    public static final String IS_VPN_PERMISSION_GRANTED = "isVpnPermissionGranted";
    /**
     * These values are storage keys and status words. Where a value serves as a SharedPreferences
     * key, as HOURS_VALID and CAMPAIGN_EXPIRE_DATE do below, changing the string makes data
     * already stored under the old text unreachable, so rename the constant rather than its value.
     */
    public static final String IS_TOAST_BLOCKED = "isToastBlocked";
    public static final String HAS_ACCPETED_TERMS = "hasAcceptedTerms";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String API_TOKEN = "apiToken";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String IS_FIRST_TIME = "IsFirstTime";
    public static final String IS_SWITCH_CHECKED = "isSwitchChecked";
    public static final String IS_WAITING_FOR_SUSPENSION = "isWaitingForSuspension";
    public static final String VPN_DISCONNECTION_COUNTER = "vpnDisconectionCounter";
    public static final String IS_USER_NOTIFIED_OF_COUPON_EXPIRATION = "isUserNotifiedOfCouponExpiration";
    /**
     * Used as the title of the update dialog in openPlaystore.
     */
    public static final String AVISO = "Aviso";
    public static final String PUBLIFON_DATOS = "Zentra Beneficios Datos";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String TIMEOUT = "timeout.";
    public static final String EXPIRED = "expirado";
    public static final String FAILED = "failed";
    public static final String SUSPENDED = "suspendido";
    /**
     * SUSPEND and EXPIRE are past-tense phrases shaped to fill couponFinishedAt:
     * couponFinishedAt(EXPIRE) yields "El cupón expiró el ", which ends in a space ready for a
     * date.
     */
    public static final String SUSPEND = "se suspendió";
    public static final String EXPIRE = "expiró";
    public static final String CAMPAIGN_ID = "campaignId";
    public static final String COUPON_EXPIRE_DATE = "couponExpireDate";
    /**
     * Key for the data campaign end, stored as text in the dd-MMM-yyyy pattern with Spanish month
     * names. getExpireDate and getApplicationValidHours both parse it and treat the named day as
     * fully included, and both fall back to a far-future day when the key is missing.
     */
    public static final String CAMPAIGN_EXPIRE_DATE = "campaignExpireDate";
    /**
     * Key for an int number of hours that getExpireDate adds to the current time as the Voz coupon
     * bound; a missing key reads as 0, which leaves that bound at the current moment.
     */
    public static final String HOURS_VALID = "Hours_Valid";
    public static final String IS_COUPON_ACTIVATED = "couponIsActivated";
    public static final String SPONSOR_LOGO_IMAGE = "sponsorLogoImage";
    public static final String IS_LINKED = "isLinked";
    public static final String COUPON_CODE = "couponCode";
    public static final String COUPON_STATE = "couponState";
    public static final String COUPON_TYPE = "couponType";
    /**
     * Key for the redemption moment as text in the d-MMMM-yyyy HH:mm:ss Spanish pattern, the shape
     * getCouponDateAndTimeRedemption produces. getApplicationValidHours turns it back into
     * milliseconds with formatToMilis, which gives 0 for the empty default used when the key is
     * missing.
     */
    public static final String COUPON_DATE_AND_TIME_REDEMPTION = "couponDateAndTimeRedemption";
    public static final String ACTIVE_COUPON = "Activo";
    public static final String DISABLED_COUPON = "Inactivo";
    public static final String TUTORIAL = "tutorial";
    public static final String SWITCH_TUTORIAL = "switchTutorial";
    public static final String IS_PERMISSION_GRANTED = "isPermissionGranted";
    /**
     * The ANSWER_ and QUESTION_ strings pair up by series letter and number, so QUESTION_V_3 is
     * answered by ANSWER_V_3. The V series has eleven pairs and the W series nine, and editing one
     * side of a pair without the other leaves them out of step.
     */
    public static final String ANSWER_V_1 = "Debes descargar la APP Acme desde la librería que " +
            "te corresponda, ya sea GOOGLE PLAY o APP STORE. Al abrir la APP deberás ingresar el " +
            "código de tu promoción y posteriormente tu número celular. Al validar tu cupón, serás " +
            "beneficiado con llamadas ilimitadas gratuias y en tu pantalla principal tendrás dos " +
            "opciones de marcado “LLAMAR” y “CONTACTOS”.\n" +
            "Si quieres marcar desde tus contactos, solo debes presionar el nombre de la persona a " +
            "la que le quieres marcar, si eliges marcar manualmente, en el teclado debes marcar a 10 " +
            "dígitos si el número es celular o fijo NACIONAL, pero si tu llamada es al extranjero, " +
            "deberás marcar 00 + clave de país + clave de ciudad + número. Al marcar, cualquiera que " +
            "sea la forma que elijas, recibirás una llamada, al contestarla se enlazará a la persona que " +
            "le marcaste.\n*Asegúrate de aceptar que la aplicación tenga acceso a tu libreta telefónica.";
    public static final String ANSWER_V_2 = "Dentro de la pantalla principal deberás ir al menú de opciones (parte superior derecha de la " +
            "pantalla), encontrarás una opción llamada “Tutorial” y en ella podrás encontrar, entre otra " +
            "información, la forma de marcar.";
    public static final String ANSWER_V_3 = "Desde cualquier SMARTPHONE con sistema operativo IOS o " +
            "ANDROID, con línea celular mexicana activa, con Telcel, Movistar o AT&T, sin importar si el " +
            "plan es de prepago o de post pago.";
    public static final String ANSWER_V_4 = "No, no es necesario contar con SALDO, WIFI o DATOS " +
            "MÓVILES, solo necesita WIFI, DATOS o saldo suficiente para descargar la app, y podrás hacer " +
            "uso del beneficio siempre y cuando tu código esté vigente.";
    public static final String ANSWER_V_5 = "A celulares y fijos en México, EUA, Canadá, Alemania, " +
            "Corea Del Sur, Francia, Italia, Puerto Rico, Argentina, Croacia, Grecia, Japón, R. Checa," +
            " Austria, Dinamarca, Holanda, Latvia, Rumania, Brasil, Eslovaquia, Hong Kong, Luxemburgo," +
            " Rusia, Canadá, Eslovenia, Hungría, Malta, Singapur, Chile, España, India, N. Zelanda, " +
            "Suecia, China, Estonia, Inglaterra, Perú, Suiza, Cd. Vaticano, Irlanda, Polonia, Tailandia, " +
            "Colombia, Finlandia, Israel, Portugal, Venezuela.";
    public static final String ANSWER_V_6 = "El beneficio de llamadas ilimitadas está programado " +
            "para funcionar de esta forma, pero puedes volver a llamar cuantas veces quieras siempre y " +
            "cuando tu código esté vigente.";
    public static final String ANSWER_V_7 = "Depende de las condiciones de tu promoción, las cuáles " +
            "las podrás consultar en los Términos y Condiciones que se encuentran en el menú de la APP.";
    public static final String ANSWER_V_8 = "Deberás ingresar otro código premiado de alguna " +
            "promoción en curso.";
    public static final String ANSWER_V_9 = "No, el servicio solamente se puede usar dentro de la " +
            "República Mexicana.";
    public static final String ANSWER_V_10 = "No, el código deberá expirar o suspenderse de " +
            "manera manual para poder ingresar un nuevo código.";
    public static final String ANSWER_V_11 = "Consultar en Términos y Condiciones.";
    public static final String ANSWER_W_1 = "Debes descargar la APP Acme desde la librería que " +
            "te corresponda, ya sea GOOGLE PLAY o APP STORE. Al abrir la APP deberás ingresar el " +
            "código de tu promoción y posteriormente tu número celular. Al validar tu " +
            "cupón, si tienes el beneficio de WHATSAPP, se abrirá una " +
            "pantalla personalizada donde se muestra tu beneficio de WhatsApp. Puedes ingresar a " +
            "whatsapp desde la APP ACME o directamente desde la APP WHATSAPP, solo debes " +
            "asegurarte de que el switch que se encuentra en la parte superior de la pantalla " +
            "mencionada\n" +
            "anteriormente, se encuentre activo. Este switch se desactiva cada 10 minutos, así que " +
            "deberás asegurarte que esté activo cada vez que quieras hacer uso de tu servicio.\n" +
            "Nota: Cuando el usuario tenga iPhone, además de seguir los pasos anteriores, deberá " +
            "descargar la aplicación Acme Connect, y activar desde aquí el servicio de datos, " +
            "deberás mantener ambas aplicaciones descargadas.";
    public static final String ANSWER_W_2 = "Los servicios incluidos dependen de cada promoción, " +
            "esto lo podrás checar en los Términos y Condiciones.";
    public static final String ANSWER_W_3 = "Los servicios incluidos dependen de cada promoción, " +
            "esto lo podrás checar en los Términos y Condiciones.";
    public static final String ANSWER_W_4 = "Deberás ingresar un nuevo código, de alguna promoción " +
            "vigente.";
    public static final String ANSWER_W_5 = "Dentro de la pantalla principal deberás ir al menú " +
            "(parte superior derecha de la pantalla), encontrarás una opción llamada “Tutorial” y " +
            "en ella podrás ver la forma de utilizar el servicio.";
    public static final String ANSWER_W_6 = "No, no es necesario contar con SALDO, WIFI o DATOS " +
            "MÓVILES, solo necesita WIFI, DATOS o SALDO SUFICIENTE para descargar la app, " +
            "siempre y cuando tu código esté vigente.";
    public static final String ANSWER_W_7 = "Deberá estar activado para que puedan ser transmitidos " +
            "los datos a tu celular, de esta forma puedas hacer uso del servicio, es importante señalar " +
            "que esto no consume datos de tu saldo, asegúrate siempre que quieras usar el servicio, de " +
            "activar el switch que viene en la parte superior de la pantalla principal, de " +
            "esta forma el beneficio será totalmente gratis.";
    public static final String ANSWER_W_8 = "No, el servicio solamente se puede usar dentro de la " +
            "República Mexicana.";
    public static final String ANSWER_W_9 = "No, el código únicamente es para utilizar la " +
            "aplicación de WhatsApp.";
    /**
     * Each question carries its own visible number prefix, so inserting or reordering a question
     * also means renumbering the text of the ones after it.
     */
    public static final String QUESTION_V_1 = "1. ¿Cómo puedo hacer una llamada gratuita?";
    public static final String QUESTION_V_2 = "2. ¿Dónde encuentro las instrucciones de marcado?";
    public static final String QUESTION_V_3 = "3. ¿Desde qué celular puedo realizar las llamadas gratuitas?";
    public static final String QUESTION_V_4 = "4. ¿Debo tener saldo en mi celular para realizar una llamada?";
    public static final String QUESTION_V_5 = "5. ¿A dónde puedo llamar con este beneficio?";
    public static final String QUESTION_V_6 = "6. ¿Por qué se corta la llamada a los 10 minutos?";
    public static final String QUESTION_V_7 = "7. ¿Cuánto tiempo tengo para hacer llamadas ilimitadas?";
    public static final String QUESTION_V_8 = "8. ¿Qué puedo hacer para seguir hablando si mi código ya expiró?";
    public static final String QUESTION_V_9 = "9. ¿Puedo hacer llamadas fuera de México?";
    public static final String QUESTION_V_10 = "10. ¿Puedo acumular los códigos de llamadas ilimitadas?";
    public static final String QUESTION_V_11 = "11. ¿Qué vigencia tiene esta promoción?";
    public static final String QUESTION_W_1 = "1. ¿Cómo puedo tener whatsapp gratis?";
    public static final String QUESTION_W_2 = "2. ¿Puedo hacer llamadas por whatsapp?";
    public static final String QUESTION_W_3 = "3. ¿Puedo mandar videos?";
    public static final String QUESTION_W_4 = "4. ¿Qué puedo hacer para seguir usando whatsapp gratis si mi código ya expiró?";
    public static final String QUESTION_W_5 = "5. ¿Dónde encuentro las instrucciones del servicio?";
    public static final String QUESTION_W_6 = "6. ¿Debo tener saldo en mi celular para usar WhatsApp?";
    public static final String QUESTION_W_7 = "7. ¿Por qué debo tener activado el botón/servicio de datos de mi celular?";
    public static final String QUESTION_W_8 = "8. ¿Puedo utilizar el servicio de WhatsApp fuera de México?";
    public static final String QUESTION_W_9 = "9. ¿Al ingresar un código de WhatsApp, tengo datos para navegar en otras aplicaciones o internet?";
    public static final String SAVE_CERTIFICATE_LOCK = "saveCertificateLock";
    public static final double DEFAULT_LATITUDE = 17.408601;
    public static final double DEFAULT_LONGITUDE = -97.3518286;
    public static final String KEEP_ALIVE_GPS = "keepAlive";
    public static final String VPN_SERVICE_SUSPENDED = "Servicio suspendido";
    public static final String VPN_SERVICE_ACTIVE = "Servicio activo, recuerda que tu switch se desactiva cada 10 minutos";
    public static final String VPN_SERVICE_DISCONNECTED = "Servicio desconectado";
    /**
     * Name of the private SharedPreferences file that getExpireDate and getApplicationValidHours
     * open; COM_MOVO_APP holds the same text.
     */
    public static final String PACKAGE_NAME = "com.solravo";
    public static final String LAST_IMAGE_CHECK = "LastImageUpdate";
    /**
     * Key for the Voz campaign end date in the yyyy-MM-dd pattern. When it is missing,
     * getExpireDate defaults it to a very early date so that it loses to the data campaign date,
     * while getApplicationValidHours defaults it to a far-future day.
     */
    public static final String ENDING_DATE = "EndingDate";
    public static final String HOME_IMAGE_URL = "HomeUrl";
    public static final String CONGRATULATIONS = "Felicidades!!";
    public static final String COMBO_SUCCESS_EXTRA = "y llamadas gratis";
    public static final String FORCE_TURN_OFF_VPN = "Tu servicio de datos ha sido desactivado para poder realizar llamadas, para volver a usar datos tendrás que activarlo de nuevo.";
    public static final String VPN_STATUS_BROADCAST_ID = "vpn_status_broadcast";
    public static final String VPN_STATUS_UPDATE = "vpn_status_update";
    public static final String TO_SUPEND_COUPON_DISABLE_VPN_CONNECTION = "Para desvincular el cupón debes desactivar el switch de conexión";
    public static final String GROUP_ID = "group_id";
    /**
     * Static fields initialize in textual order and ENVIROMENT is declared above, so this and
     * every other endpoint built at class load use ENVIROMENT's declared initial value. Being
     * final, this field keeps that host even after ENVIROMENT changes and reloadURLs runs.
     */
    public static final String VALIDATION_URL = getDatosBaseUrl() + "/api/validate/";
    /**
     * The JSON_ keys mirror the redemption response that getCouponObject reads. Several share the
     * literals "name", "id" or "logo" because each is looked up on a different nested object:
     * company, campaign, servers or an application.
     */
    public static final String JSON_STATUS = "status";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_RESPONSE = "jsonResponse";
    public static final String JSON_PASSWORD = "password";
    public static final String JSON_USERNAME = "username";
    public static final String JSON_DATA_VPN = "data_vpn";
    public static final String JSON_COMPANY = "company";
    public static final String JSON_COMPANY_NAME = "name";
    public static final String JSON_COMPANY_LOGO_URL = "logo";
    public static final String JSON_CAMPAIGN = "campaign";
    public static final String JSON_CAMPAIGN_ID = "id";
    public static final String JSON_CAMPAIGN_NAME = "name";
    public static final String JSON_CAMPAIGN_START_DATE = "start_date";
    public static final String JSON_CAMPAIGN_END_DATE = "end_date";
    public static final String JSON_CAMPAIGN_START_DATE_ES = "start_date_es";
    public static final String JSON_CAMPAIGN_END_DATE_ES = "end_date_es";
    public static final String JSON_CAMPAIGN_MB_MAXIMUM = "mb_maximum";
    public static final String JSON_CAMPAIGN_MEDIA_TYPE = "media_type";
    public static final String JSON_CAMPAIGN_MEDIA_URL = "media";
    public static final String JSON_CAMPAIGN_BACKGROUND_COLOR = "background_color";
    public static final String JSON_CAMPAIGN_TEXT_COLOR = "text_color";
    public static final String JSON_CAMPAIGN_ACCENTUATION_COLOR = "accentuation_color";
    public static final String JSON_CAMPAIGN_TERMS_CONDITIONS = "terms_conditions";
    public static final String JSON_SERVERS = "servers";
    public static final String JSON_SERVERS_NAME = "name";
    public static final String JSON_SERVERS_REMOTE = "remote";
    public static final String JSON_SERVERS_PORT = "port";
    public static final String JSON_SERVERS_CA_CERT = "ca_cert";
    public static final String JSON_APPLICATIONS = "applications";
    public static final String JSON_APPLICATIONS_ID = "id";
    public static final String JSON_APPLICATIONS_NAME = "name";
    public static final String JSON_APPLICATIONS_HOURS = "hours";
    public static final String JSON_APPLICATIONS_MB_MAX = "mb_max";
    public static final String JSON_APPLICATIONS_LOGO_URL = "logo";
    public static final String JSON_APPLICATIONS_ANDROID_OS = "android";
    /**
     * Names the field that holds one comma-separated string of Android package names, which
     * getApplicationPackages splits into an array.
     */
    public static final String JSON_APPLICATIONS_ANDROID_PACKAGES = "android_package_names";
    public static final String JSON_APPLICATIONS_URLS = "urls";
    public static final String JSON_APPLICATIONS_PACKAGES = "package_names";

    public static final String NETWORK_ISSUES = "Problemas de conexión";
    public static final String REDEMPTION_WIFI_ALERT = "Para redimir tu cupón debes desactivar el servicio de Wi-fi.";
    /**
     * A bare host name with no scheme, which networkCheck hands to NetTask.
     */
    public static final String PING_URL = "www.google.com";

    //Utils
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * openPlaystore appends the app's package name to this market scheme first, and falls back to
     * GOOGLE_PLAY_URL when no installed app handles it.
     */
    public static final String MARKET_DETAILS = "market://details?id=";
    public static final String EXPIRED_COUPON = "El cupón ha expirado";
    public static final String USUARIO_YA_LOGGEADO = "usuario-ya-logueado-ERROR-REVISAR";

    public static final String ALERT_TITLE = "Para validar tu cupón...";
    public static final String VPN_ALERT_TITLE = "Para utilizar el servicio...";
    public static final String PROM_VALID_UNTIL = "Cupón válido hasta el ";
    public static final String SUSPENDED_COUPON = "El cupón se ha suspendido";
    /**
     * Unlike the final endpoints, these six Datos URLs and the Voz URLs further down are
     * non-final, so reloadURLs can rebuild them after ENVIROMENT changes. Code that copied a value
     * before the reload keeps the old host.
     */
    public static String REDEEM_BASE_URL = getDatosBaseUrl() + "/api/coupon/redeem/";
    public static String EXPIRE_BASE_URL = getDatosBaseUrl() + "/api/coupon/expire/";
    public static String SUSPEND_BASE_URL = getDatosBaseUrl() + "/api/coupon/suspend/";
    public static String CREATE_API_TOKEN = getDatosBaseUrl() + "/api/coupon/token/create";
    public static String VERIFY_COUPON_TYPE_URL = getDatosBaseUrl() + "/api/coupon/check/";
    public static String DOWNLOAD_LOGO_URL = getDatosBaseUrl() + "/download/campaigns/";
    /**
     * Final, so it stays on the host chosen at class load; reloadURLs does not rebuild it.
     */
    public static final String UpdateUserCupon_URL = getDatosBaseUrl() + "/api/set/coupon/";
    public static final String NEED_TO_INTRODUCE_A_COUPON = "Debes introducir un cupón válido";
    public static final String OLD_COUPON = "El cupón introducido no es válido para esta versión de la aplicación";
    public static final String CUPON_DOESNT_EXIST = "El cupón no existe, favor de verificarlo";
    public static final String COULD_NOT_UNLINK_COUPON = "No se ha podido suspender el cupón, problemas de enlace, verifica tu conexión de internet";
    public static final String ERROR_VALIDATING_COUPON = "Ocurrió un error al validar el cupón, verifica tu conexión de internet";
    public static final String NEED_TO_ACTIVATE_VPN = "Necesitas habilitar el servicio de VPN";
    public static final String NEED_TO_ACTIVATE_LOCATION = "Para poder hacer uso del servicio deberás tener activada la geolocalización";
    public static boolean isConnected = true;
    public static final String VPN_AUTH_FAILURE = "auth-failure";
    public static final String VPN_USER_NOT_FOUND = "user-not-found";
    public static final String VPN_COUPON_OUT_OF_USE = "cupon-fuera-de-uso";
    public static final String VPN_SUCCESS_CONNECTION = "SUCCESS";

    /**
     * Chooses the hosts in getDatosBaseUrl and getVozBaseUrl and the key in
     * getKeyDispatcherSingle. A value with no explicit case in one of those switches gets that
     * switch's default: the sandbox Datos host, the sandbox Voz host or an empty key.
     */
    public enum Enviroments {
        DEBUG,
        PRE_PRODUCTION,
        PRODUCTION,
        PRE_DATOS_LIBRES
    }

    /**
     * Also final and fixed at class load, even though it is declared after the enum.
     */
    public static final String CREATE_USER_URL = getDatosBaseUrl() + "/api/create/users";
    /**
     * Source text for CONST_UUID. leastSig and mostSig must stay declared above CONST_UUID,
     * because CONST_UUID is built from them during static initialization.
     */
    private static String uuidString = "0123456789ABCEF00FECBA9876543210";
    /**
     * Each half of the 32-digit hex string is read as a base-16 long: characters 0 to 15 give
     * mostSig and characters 16 to 31 give leastSig, matching the UUID(mostSigBits, leastSigBits)
     * argument order. A half whose first hex digit is 8 or higher would make parseLong throw and
     * fail class loading.
     */
    private static long leastSig = Long.parseLong(uuidString.substring(16, 32), 16);
    private static long mostSig = Long.parseLong(uuidString.substring(0, 16), 16);

    /**
     * Maps ENVIROMENT to a key string. DEBUG has its own key, PRODUCTION and PRE_DATOS_LIBRES
     * share one, and PRE_PRODUCTION falls to the default, an empty string.
     */
    public static String getKeyDispatcherSingle() {
        switch (ENVIROMENT) {
            case DEBUG:
                return "YOUR_DISPATCHER_KEY_DEBUG";
            case PRODUCTION:
            case PRE_DATOS_LIBRES:
                return "YOUR_DISPATCHER_KEY_PRODUCTION";
            default:
                return "";
        }
    }

    /**
     * Returns the Datos scheme and host with no trailing slash, because every concatenation here
     * appends a path that starts with "/". Each current enum value has its own case, so the
     * default branch is reached only by a value added later.
     */
    public static String getDatosBaseUrl() {
        switch (ENVIROMENT) {
            case DEBUG:
                return "https://crm.sandbox.service.example";

            case PRE_PRODUCTION:
                return "http://preprod.service.example";

            case PRODUCTION:
                return "https://crm.service.example";
            case PRE_DATOS_LIBRES:
                return "https://pre.crm.service.example";
            default:
                return "https://crm.sandbox.service.example";
        }
    }


    public static String getVozBaseUrl() {
        switch (ENVIROMENT) {
            case PRODUCTION:
            case PRE_DATOS_LIBRES:
                return "voice.example";
            default:
                return "sandbox.voice.example";
        }
    }

    /**
     * This block of final endpoints is built once at class load and reloadURLs does not refresh
     * it, so it always carries the Datos host of ENVIROMENT's initial value.
     */
    public static final String CHECK_BLACKLIST = getDatosBaseUrl() + "/api/payjoy/validate/service";
    public static final String SEND_BLACKLIST = getDatosBaseUrl() + "/api/payjoy/store/phone_number";
    public static final String CHECK_TAG = getDatosBaseUrl() + "/api/payjoy/validate/status/devicetag";
    public static final String DISPATCH_SINGLE = getDatosBaseUrl() + "/api/dispatchSingle";
    public static final String WALLIA_URL = getDatosBaseUrl() + "/api/wallia/redeem";
    public static final String CHECK_QR_URL = getDatosBaseUrl() + "/api/coupon/check_new";
    public static final String SET_PHONES_URL = getDatosBaseUrl() + "/api/emergency/set-phones";
    public static final String GET_PRODUCTS = getDatosBaseUrl() + "/api/ticket/products";
    public static final String DISPATCH_COUPON = getDatosBaseUrl() + "/api/ticket/validate";
    public static final String LOG_TICKET = getDatosBaseUrl() + "/api/logTickets";
    public static final String SEND_WHATSAPP = getDatosBaseUrl() + "/api/emergency/send-message";
    public static final String STATUS_BE = getDatosBaseUrl() + "/api/emergency/getStatusBE/";
    public static final String EMERGENCY_SERVICE = getDatosBaseUrl() + "/api/emergency/services/";
    public static String LOGIN_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/POST_ValidateCouponV2.php";
    public static String CHECK_IMAGE_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/POST_getImageFromCoupon.php";
    public static String MAKE_CALL_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/POST_MakeCall.php";
    /**
     * This endpoint puts an "api." subdomain in front of the Voz host.
     */
    public static String CHECK_COUPON_VOZ = "https://api."+ getVozBaseUrl() + "/api/check-coupon/";
    public static String GET_IMAGE_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/home/";
    public static final String PLAYSTORE_COUPON = "developer@google.com";
    public static final String DISABLE_WIFI = "Para utilizar el servicio por favor desactiva tu conexión de WiFi";
    public static final String VOZ_SPONSOR_MESSAGE = "Tu servicio de llamadas ilimitadas ha sido activado, cuentas con ";
    public static final String SELECCION_VOZ_SPONSOR_MESSAGE = "Te regala llamadas ilimitadas";
    public static final String DATOS_SPONSOR_MESSAGE = "Te regala datos ilimitados";

    public static final String CUPON_EN_USO = "Este cupón ya fue utilizado previamente";
    public static final String CUPON_EXPIRADO = "Este cupón ya ha expirado";
    public static final String CUPON_SUSPENDIDO = "Este cupón ya fue suspendido";
    public static final String ERROR_LOGIN_VOZ = "Error al verificar el cupón";
    public static final String CAMAPAÑA_EXPIRADA_VOZ = "La campaña de tu cupon expiró";
    public static final String EXPIRED_TIME = "expiredTime";
    public static final String HAS_API_EXPIRATION = "hasAPIExpiration";
    /**
     * Key for a long holding the redemption moment in epoch milliseconds. getApplicationValidHours
     * reads it only for the application whose id is 33, and a missing key reads as 0.
     */
    public static final String REDEMPTION_TIMESTAMP = "redemptionTimestamp";
    /**
     * Default text that getTimeLeftUntilExpire returns when either date is null.
     */
    public static final String NO_AVAILABLE_DATES = "No has activado este cupón";
    public static final String SERVICE_HAS_EXPIRED = "El servicio ha expirado";
    public static final String TIME_EXPIRED_TO_REDEEM_COUPON = "Verifica que tu GPS este encendido o prueba en un espacio abierto";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String DATOS_SUCCESS = "success";
    public static final String VOZ_SUCCESS = "Success";

    public static final String CHECK_INTERNET_CONNECTION = "Verifica tu conexión de internet";
    public static final String CHECK_GPS_PERMISSION = "No se han encontrado permisos para hacer uso del GPS.";
    public static final String LOCATION_NOT_FOUND = "Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.";

    public static final String SERVER_MAINTENANCE = "Estamos dando mantenimiento a nuestros servidores, intente acceder más tarde.";
    public static final String OLD_APP_VERSION_MESSAGE = "Posiblemente estés usando una versión anterior de la aplicación, te recomendamos actualizar a la última versión.";
    public static final String TEN_DIGITS = "El número debe contener 10 digitos: Lada + Teléfono";

    public static final String LOCATION_UPDATE = "location_update";
    public static final String APP_NOT_INSTALLED = "La aplicación no esta instalada";
    public static final String WAITING_FOR_COORDINATES = "Estamos esperando a que tu GPS obtenga coordenadas.";
    public static final String NO_COORDINATES = "No hay coordenadas.";
    /**
     * Used by getApplicationValidHours. The other date helpers build an equal Locale("es", "ES")
     * on each call, so Spanish month names parse the same way in all of them.
     */
    public static final Locale SPANISH_LOCALE = new Locale("es", "ES");
    /**
     * Built once from mostSig and leastSig, so it is the same value on every run and every device.
     */
    public static final UUID CONST_UUID = new UUID(mostSig, leastSig);
    private WifiManager wifiManager;
    public static final String COUPON_HAS_EXPIRED = "Tu Servicio de Zentra Datos ha expirado";
    public static final String CLICK_TO_CONTINUE = "Haz click aquí para continuar";
    public static final String COM_MOVO_APP = "com.solravo";
    /**
     * PEM markers that bound the Base64 body of a certificate.
     */
    public static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    public static final String END_CERTIFICATE = "-----END CERTIFICATE-----";
    /**
     * Closes the <ca> block that getRemoteFileData leaves open; the leading newline separates the
     * tag from the certificate text before it.
     */
    public static final String CERTIFICATE_END_TAG = "\n</ca>";
    /**
     * Has the same widthxheight shape that getScreenResolution returns, so the two can be compared
     * as strings.
     */
    public static final String screenSize = "240x320";
    /**
     * Lower-case, with manufacturer and model joined by a space, which is the shape getDeviceName
     * returns.
     */
    public static final String smallPhoneModel = "micromax q301";
    public static String fileData = "";

    public static final String CONNECTION_STATUS = "LEVEL_CONNECTED";

    public static String couponFinishedAt(String finishedState) {
        return "El cupón " + finishedState + " el ";
    }

    /**
     * Revisa de que el campo no esté vació, si está vacío mostrará un mensaje.
     *
     * @param coupon campo a verificar si está vacío.
     * @return si está bien el campo de texto o no.
     */
    public static boolean couponFieldCheck(Context context, String coupon) {
        // Only the empty string is rejected: a coupon made of spaces passes, and a null coupon
        // throws NullPointerException.
        if (coupon.isEmpty()) {
            Toast.makeText(context, NEED_TO_INTRODUCE_A_COUPON, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Reports whether NetTask succeeds against PING_URL. timeOutError acts only as a switch: any
     * non-zero value adds a toast on failure, and 0 keeps the check silent.
     */
    public static boolean networkCheck(int timeOutError, Context context) {
        boolean result = false;
        try {
            // execute(...).get() makes this call wait for the task's result. If get() throws for
            // any reason, the catch leaves result false, so a failure of the task and an
            // unreachable host look the same to the caller.
            result = new NetTask().execute(PING_URL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("networkCheck", "result: " + result);
        if (!result && timeOutError != 0)
            Toast.makeText(context, CHECK_INTERNET_CONNECTION, Toast.LENGTH_SHORT).show();
        return result;
    }

    /**
     * Function used to check internet connection using wifi
     *
     * @param context context
     * @return true if connected, false if not
     */
    public static boolean isConnectingToInternet(Context context, boolean showAlert) {
        // Returns true only when some network whose type name is "WIFI" is connected. A phone on
        // mobile data alone gets false, and gets the toast as well when showAlert is set.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    // WiFi entries that are not in the CONNECTED state are skipped, and the loop
                    // returns at the first connected one; a null manager or null list also leads
                    // to false.
                    if (netInfo[i].getTypeName().equals("WIFI") && netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        // The toast is shown only on the false path, and only when showAlert is set.
        if (showAlert) {
            Toast.makeText(context, CHECK_INTERNET_CONNECTION, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Function used to check if the active network is available at the moment
     *
     * @param context context
     * @return true if connected, false if not
     */
    public static boolean isNetworkAvailable(Context context) {
        // Unlike isConnectingToInternet, this counts any transport: it returns true when the
        // system's active network exists and is connected, whether that network is WiFi or mobile.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        Log.i("isNetworkAvailable", "networkInfo != null && networkInfo.isConnected() " + String.valueOf(networkInfo != null && networkInfo.isConnected()));
        return networkInfo != null && networkInfo.isConnected();
    }

    /*
     *
     * Check for wifi is enabled
     *
     */
    public static boolean checkOnlineState(Context context) {
        // Tells only whether the WiFi radio is switched on, so it can return true while no network
        // is joined.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();//return false when wifi is turned off
    }

    public static boolean isWifiConnected(Context context) {

        // Every environment except PRODUCTION reports WiFi as not connected, whatever the real
        // state. In PRODUCTION it asks for the WiFi-type network and requires it to be present and
        // connected.
        if (ENVIROMENT != Enviroments.PRODUCTION) {
            return false;
        } else {
            ConnectivityManager connManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            return (mWifi != null && mWifi.isConnected());
        }


    }

    /**
     * Parses the redemption response into a RedeemedCouponModel, filling status and message, then
     * VPN credentials, company, campaign, server and applications, in that order. A missing key or
     * a wrong JSON type throws JSONException, which is caught and logged, so the returned model
     * keeps only the parts set before the failure. A non-numeric id, mb value, hours or port
     * throws NumberFormatException instead; that exception is not caught and reaches the caller.
     */
    public static RedeemedCouponModel getCouponObject(String input) {

        // isEmpty is called first, so a null input throws instead of returning an empty model.
        if (input.isEmpty())
            return new RedeemedCouponModel();

        RedeemedCouponModel couponObject = new RedeemedCouponModel();
        try {
            JSONObject jsonObject = new JSONObject(input);

            String status = jsonObject.getString(Utils.JSON_STATUS);
            String message = jsonObject.getString(Utils.JSON_MESSAGE);

            // Boolean.valueOf returns true only for "true" in any letter case, so "1" or "yes"
            // become false.
            couponObject.setStatus(Boolean.valueOf(status));
            couponObject.setMessage(message);

            //Data VPN
            JSONObject dataVpnJsonObject = jsonObject.getJSONObject(Utils.JSON_DATA_VPN);

            String username = dataVpnJsonObject.getString(Utils.JSON_USERNAME);
            String password = dataVpnJsonObject.getString(Utils.JSON_PASSWORD);

            couponObject.setDataVPN(new DataVPN(username, password));

            //Company
            JSONObject companyJsonObject = jsonObject.getJSONObject(Utils.JSON_COMPANY);

            String companyName = companyJsonObject.getString(Utils.JSON_COMPANY_NAME);
            String companyLogoURL = companyJsonObject.getString(Utils.JSON_COMPANY_LOGO_URL);

            couponObject.setCompany(new Company(companyName, companyLogoURL));

            //Campaign
            JSONObject campaignJsonObject = jsonObject.getJSONObject(Utils.JSON_CAMPAIGN);

            int id = Integer.valueOf(campaignJsonObject.getString(Utils.JSON_CAMPAIGN_ID));
            String name = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_NAME);
            String startDate = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_START_DATE);
            String endDate = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_END_DATE);
            String startDateEs = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_START_DATE_ES);
            String endDateEs = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_END_DATE_ES);
            // The campaign's mb_maximum is parsed as a long, while an application's mb_max below
            // is parsed as an int, so only the campaign value can go beyond the int range.
            long mbMaximum = Long.valueOf(campaignJsonObject.getString(Utils.JSON_CAMPAIGN_MB_MAXIMUM));
            String mediaType = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_MEDIA_TYPE);
            String mediaURL = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_MEDIA_URL);
            String backgroundColor = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_BACKGROUND_COLOR);
            String textColor = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_TEXT_COLOR);
            String accentuationColor = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_ACCENTUATION_COLOR);
            String termsConditions = campaignJsonObject.getString(Utils.JSON_CAMPAIGN_TERMS_CONDITIONS);

            couponObject.setCampaign(new Campaign(id, name, startDate, endDate, startDateEs,
                    endDateEs, mbMaximum, mediaType, mediaURL, backgroundColor, textColor,
                    accentuationColor, termsConditions));

            // Servers
            JSONObject serversJsonObject = jsonObject.getJSONObject(Utils.JSON_SERVERS);

            // The local variable name is reused here for the server name; reassigning it does not
            // alter the Campaign built above.
            name = serversJsonObject.getString(Utils.JSON_SERVERS_NAME);
            String remote = serversJsonObject.getString(Utils.JSON_SERVERS_REMOTE);
            int port = Integer.parseInt(serversJsonObject.getString(Utils.JSON_SERVERS_PORT));
            String caCert = serversJsonObject.getString(Utils.JSON_SERVERS_CA_CERT);

            couponObject.setServer(new Servers(name, remote, port, caCert));

            JSONArray applicationsJsonArray;
            // When application_groups is present, only the first group's applications are read and
            // any later groups are ignored. An empty groups array throws JSONException and leaves
            // the model without applications. Without that key, the top-level applications array
            // is read instead.
            if(jsonObject.has("application_groups")) {
                JSONObject redeemed_package = jsonObject.getJSONArray("application_groups").getJSONObject(0);
                applicationsJsonArray = redeemed_package.getJSONArray(Utils.JSON_APPLICATIONS);
            }
            else{
                applicationsJsonArray = jsonObject.getJSONArray(Utils.JSON_APPLICATIONS);
            }
            ArrayList<Applications> applications = new ArrayList<>();

            // Applications are parsed in order, and the list is attached only after the loop, so
            // one bad entry makes the model keep none of them.
            for (int i = 0; i < applicationsJsonArray.length(); i++) {
                JSONObject applicationJsonObject = applicationsJsonArray.getJSONObject(i);

                int applicationsId = Integer.valueOf(applicationJsonObject.getString(Utils.JSON_APPLICATIONS_ID));
                String applicationsName = applicationJsonObject.getString(Utils.JSON_APPLICATIONS_NAME);
                int hours = Integer.valueOf(applicationJsonObject.getString(Utils.JSON_APPLICATIONS_HOURS));
                int mbMax = Integer.valueOf(applicationJsonObject.getString(Utils.JSON_APPLICATIONS_MB_MAX));
                String logoURL = applicationJsonObject.getString(Utils.JSON_APPLICATIONS_LOGO_URL);
                // Package names arrive as one comma-separated string and become an array through
                // getApplicationPackages.
                String applicationPackages = applicationJsonObject.getString(Utils.JSON_APPLICATIONS_ANDROID_PACKAGES);

                applications.add(new Applications(applicationsId, applicationsName, hours,
                        mbMax, logoURL, getApplicationPackages(applicationPackages)));
            }
            couponObject.setApplications(applications);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponObject;
    }

    /**
     * Splits on commas without trimming, so "a,b" gives ["a","b"] but "a, b" gives ["a"," b"]. An
     * empty string gives an empty array rather than [""], and because String.split drops trailing
     * empty entries, "a,b," gives two items.
     */
    public static String[] getApplicationPackages(String s) {

        if (!s.isEmpty()) {
            return s.split(",");
        }
        return new String[]{};
    }

    /**
     * Returns the largest hours value among the applications, not their sum: hours of 24, 72 and
     * 48 give 72. An empty list gives 0, as does a list whose hours are all 0 or negative.
     */
    public static int getTotalCouponHrs(RedeemedCouponModel couponObject) {
        int higher = 0;
        for (int i = 0; i < couponObject.getApplications().size(); i++) {
            if (couponObject.getApplications().get(i).getHours() > higher) {
                higher = couponObject.getApplications().get(i).getHours();
            }
        }
        return higher;
    }

    /**
     * Logs each section of the model. It calls getters on company, VPN data, campaign and server
     * directly, so all of these must already be set, as they are after a getCouponObject that
     * completed.
     */
    public static void printCouponInfo(RedeemedCouponModel couponObject) {
        Log.i("COUPON ", "status: " + couponObject.isStatus());
        Log.i("COUPON ", "message: " + couponObject.getMessage());

        Log.i("COUPON ", "company name: " + couponObject.getCompany().getName());
        Log.i("COUPON ", "company logoURL: " + couponObject.getCompany().getLogoURL());

        Log.i("COUPON ", "Data vpn username: " + couponObject.getDataVPN().getUsername());
        // Only the VPN password is masked; every other field is written to the log as it is.
        Log.i("COUPON ", "Data vpn password: ****");

        Log.i("COUPON ", "Data vpn company name: " + couponObject.getCompany().getName());
        Log.i("COUPON ", "Data vpn company logo: " + couponObject.getCompany().getLogoURL());

        Log.i("COUPON ", "Campaign id: " + couponObject.getCampaign().getId());
        Log.i("COUPON ", "Campaign name: " + couponObject.getCampaign().getName());
        Log.i("COUPON ", "Campaign start date: " + couponObject.getCampaign().getStartDate());
        Log.i("COUPON ", "Campaign end date: " + couponObject.getCampaign().getEndDate());
        Log.i("COUPON ", "Campaign start date es: " + couponObject.getCampaign().getStartDateEs());
        Log.i("COUPON ", "Campaign end date es: " + couponObject.getCampaign().getEndDateEs());
        Log.i("COUPON ", "Campaign mb max: " + couponObject.getCampaign().getMbMaximum());
        Log.i("COUPON ", "Campaign media type: " + couponObject.getCampaign().getMediaType());
        Log.i("COUPON ", "Campaign mediaURL: " + couponObject.getCampaign().getMediaURL());
        Log.i("COUPON ", "Campaign backgroundColor: " + couponObject.getCampaign().getBackgrounColor());
        Log.i("COUPON ", "Campaign textColor: " + couponObject.getCampaign().getTextColor());
        Log.i("COUPON ", "Campaign accentuationColor: " + couponObject.getCampaign().getAccentuationColor());

        Log.i("COUPON ", "Servers server name: " + couponObject.getServer().getName());
        Log.i("COUPON ", "Servers server remote: " + couponObject.getServer().getRemote());
        Log.i("COUPON ", "Servers server port: " + couponObject.getServer().getPort());
        Log.i("COUPON ", "Servers server ca cert: " + couponObject.getServer().getCaCert());

        for (Applications application : couponObject.getApplications()) {
            Log.i("COUPON ", "Application id: " + application.getId());
            Log.i("COUPON ", "Application name: " + application.getName());
            Log.i("COUPON ", "Application hours: " + application.getHours());
            Log.i("COUPON ", "Application mb max: " + application.getMbMax());
            Log.i("COUPON ", "Application logoURL: " + application.getLogoURL());
            for (String app : application.getApplicationPackages()) {
                Log.i("COUPON", "Application applicationPackages: " + app);
            }
        }
    }

    /**
     * Set color of switch compat
     *
     * @param sw     switch instance
     * @param color1 color used for the checked thumb and the unchecked track
     * @param color2 color used for the unchecked thumb
     */
    public static void setSwitchColor(SwitchCompat sw,
                                      int color1, int color2) {
        // The checked track uses color1 at alpha 77 of 255, about 30 percent opacity. Color.argb
        // rebuilds the color from its red, green and blue parts, so any alpha that color1 carried
        // is replaced.
        int trackColor = Color.argb(77, Color.red(color1), Color.green(color1), Color.blue(color1));
        // In a ColorStateList the first matching state set wins, and the empty set matches every
        // state, so the checked entry must come first. The thumb is color1 when checked and color2
        // otherwise.
        DrawableCompat.setTintList(sw.getThumbDrawable(),
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{}
                                },
                        new int[]
                                {
                                        color1,
                                        color2
                                }
                )
        );

        // The track follows the same ordering rule: translucent color1 when checked, and color1
        // with its own alpha when unchecked.
        DrawableCompat.setTintList(sw.getTrackDrawable(),
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{}
                                },
                        new int[]
                                {
                                        trackColor,
                                        color1
                                }
                )
        );


    }


    /**
     * Returns NO_AVAILABLE_DATES when either date is null, and the expiry message when
     * redemptionDate is after endDate. Otherwise it returns "Te quedan " followed by TimeUtils'
     * rendering of endDate minus redemptionDate in milliseconds; equal dates land in this last
     * case with a difference of 0.
     */
    public static String getTimeLeftUntilExpire(Date redemptionDate, Date endDate) {
        String timeLeft = NO_AVAILABLE_DATES;

        if (redemptionDate != null && endDate != null) {
            long difference = endDate.getTime() - redemptionDate.getTime();
            timeLeft = "Te quedan " + TimeUtils.toYYYYHHmmssS(difference);
            // This check runs after the text is built, so for a negative difference the formatted
            // value is computed and then replaced.
            if (redemptionDate.after(endDate)) {
                timeLeft = "El servicio ha expirado";
            }
        }
        return timeLeft;
    }

    /**
     * The test is strictly after: a redemption date equal to endDate is not expired, and a null on
     * either side counts as not expired.
     */
    public static boolean isCouponExpired(Date redemptionDate, Date endDate) {
        if (redemptionDate != null && endDate != null) {
            return redemptionDate.after(endDate);
        }
        return false;
    }

    /**
     * Uses the same logic as isCouponExpired, as a separate copy, so changing one method does not
     * change the other.
     */
    public static boolean isAppExpired(Date redemptionDate, Date endDate) {
        if (redemptionDate != null && endDate != null) {
            return redemptionDate.after(endDate);
        }
        return false;
    }

    /**
     * Parses the shared d-MMMM-yyyy HH:mm:ss pattern with full Spanish month names, the shape
     * getCurrentDateAndTime writes. Empty or unparsable text returns null, and a null argument
     * throws.
     */
    public static Date getDateFromString(String dateString) {

        if (!dateString.isEmpty()) {
            Locale locale = new Locale("es", "ES");
            // A new SimpleDateFormat is created on each call because that class is not
            // thread-safe, so one instance cannot be shared across threads.
            DateFormat format = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);

            try {
                return format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Formats the current moment in the shared pattern, in the device's default time zone.
     */
    public static String getCurrentDateAndTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();

        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);
        String timeStamp = sdf.format(date);
        return timeStamp;
    }

    /**
     * Produces exactly the same string as getCurrentDateAndTime; this is the shape that
     * formatToMilis and getDateFromString parse back.
     */
    public static String getCouponDateAndTimeRedemption() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();

        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);
        String timeStamp = sdf.format(date);
        return timeStamp;
    }

    /**
     * Computes the expiry string as the earlier of two bounds. The coupon bound is the later of
     * now plus days and hrs, and now plus HOURS_VALID hours. The campaign bound is the later of
     * the day after the stored data campaign date and the day after the stored Voz date. Example:
     * hrs 24 with HOURS_VALID 72 gives now plus 72 hours; a data campaign ending tomorrow gives
     * the midnight after tomorrow, less than 48 hours away, so that midnight is returned.
     */
    public static String getExpireDate(int days, int hrs, Context context) {
        SharedPreferences spref = context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        Date date = new Date();
        Locale locale = new Locale("es", "ES");

        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);
        //Calculate maximum expirations (coupon, campaign)
        Calendar calDatos = Calendar.getInstance();
        Calendar calVoz = Calendar.getInstance();


        //1. CALCULATE COUPON DURATION
        calDatos.setTime(date);
        // Calendar.add rolls hours past midnight into the following day, so hrs may be larger than
        // 24.
        calDatos.add(Calendar.DATE, days);
        calDatos.add(Calendar.HOUR_OF_DAY, hrs);

        //2. CALCULATE MAXIMUM VOZ DURATION
        int hours_valid = spref.getInt(Utils.HOURS_VALID, 0);

        calVoz.setTime(date);
        // HOURS_VALID defaults to 0, which puts calVoz at the current moment and lets the data
        // bound win whenever days or hrs is positive.
        calVoz.add(Calendar.HOUR_OF_DAY, hours_valid);

        //3. TAKE THE MAXIMUM CALENDAR
        Calendar couponMaxExpire = (calDatos.compareTo(calVoz) <= 0) ? calVoz : calDatos;

        //4. CALCULATE MAXIMUM CAMPAIGN EXPIRE DATE
        //DATOS
        Calendar campDatos = Calendar.getInstance();
        SimpleDateFormat datosSdf = new SimpleDateFormat("dd-MMM-yyyy", locale);
        // With this far-future default, a missing data campaign date wins the later-of-two choice,
        // so the coupon bound alone decides the result.
        String datosCamp = spref.getString(CAMPAIGN_EXPIRE_DATE, "01-enero-2999");

        //VOZ
        Calendar campVoz = Calendar.getInstance();
        SimpleDateFormat vozSdf = new SimpleDateFormat("yyyy-MM-dd", locale);
        // This very early default for a missing Voz date always loses the later-of-two choice to
        // the data campaign date.
        String campString = spref.getString(ENDING_DATE, "1970-01-01");

        // Both parses share one try block. If the Voz date fails to parse, the data date is never
        // parsed, both calendars stay near the moment they were created, and the result is about
        // the current time. If only the data date fails, its calendar stays at about now.
        try {
            campVoz.setTime(vozSdf.parse(campString));
            // Adding one day moves the bound to the midnight that ends the stored day, so the
            // whole of that day counts as valid.
            campVoz.add(Calendar.DATE, 1);

            campDatos.setTime(datosSdf.parse(datosCamp));
            campDatos.add(Calendar.DATE, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Whatever its name, this holds the later of the two campaign bounds, and a tie picks the
        // Voz calendar.
        Calendar campaignMinExpire = ((campDatos.compareTo(campVoz)) <= 0) ? campVoz : campDatos;

        //5. AVAILABLE EXPIRATION DATE
        Calendar realExp = campaignMinExpire.compareTo(couponMaxExpire) <= 0 ? campaignMinExpire : couponMaxExpire;

        //6-. LOGS
        Log.d("Expirations", "Campaña datos: " + campDatos.toString());
        Log.d("Expirations", "Campaña voz: " + campVoz.toString());
        Log.d("Expirations", "Campaña max: " + campaignMinExpire.toString());
        Log.d("Expirations", "Coupon datos: " + calDatos.toString());
        Log.d("Expirations", "Coupon voz: " + calVoz.toString());
        Log.d("Expirations", "Coupon max: " + couponMaxExpire.toString());
        Log.d("Expirations", "MIN: " + realExp.toString());
        // realExp is the earlier of the campaign and coupon bounds, and a tie picks the campaign.
        // It is formatted in the shared pattern, so getDateFromString and formatToMilis can read
        // it back.
        String result = sdf.format(realExp.getTime());
        Log.d("Expirations", result);

        return result;
    }

    /**
     * Adds days and then hrs to date and formats the result in the shared pattern; a null date
     * returns an empty string instead of throwing. Example: days 1 and hrs 6 from a 10:00 start
     * give 16:00 on the following day.
     */
    public static String getApplicationExpireDate(Date date, int days, int hrs) {

        if (date == null)
            return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.HOUR_OF_DAY, hrs);

        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);
        SimpleDateFormat sdf2 = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);

        return sdf.format(calendar.getTime());
    }

    /**
     * Turns epoch milliseconds into the shared pattern in the default time zone. It reverses
     * formatToMilis, except that the milliseconds within the second are dropped.
     */
    public static String timestampToFormat(long timestamp) {

        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return sdf.format(calendar.getTime());
    }

    /**
     * Returns epoch milliseconds for text in the shared pattern, or 0 when parsing fails, an empty
     * string included, so 0 doubles as the failure value.
     */
    public static long formatToMilis(String dateStr) {
        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", locale);
        try {
            Date date = sdf.parse(dateStr);
            Timestamp timestamp = new Timestamp(date.getTime());
            return timestamp.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the same arithmetic as getApplicationExpireDate, but returns the day part without the
     * time, then " a las ", then the time as HH:mm:ss; a null date returns an empty string.
     */
    public static String getApplicationFormattedExpireDate(Date date, int days, int hrs) {
        if (date == null)
            return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.HOUR_OF_DAY, hrs);

        Locale locale = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy", locale);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", locale);

        return sdf.format(calendar.getTime()) + " a las " + sdf2.format(calendar.getTime());
    }

    /**
     * Renders a count of hours as Spanish days and hours. Examples: 24 gives "1 día", 30 gives "1
     * día y 6 hrs", 48 gives "2 días" and 50 gives "2 días y 2 hrs". Anything under 24, 0
     * included, gives "N hrs", such as "5 hrs".
     */
    public static String getFormatedTotalTime(int totalHrs) {
        String formatedFreeHrs;

        // 24 needs its own branch because it is the only whole-day count that takes the singular
        // "día"; 48, 72 and higher multiples of 24 reach the plural branch.
        if (totalHrs == 24) {
            formatedFreeHrs = String.valueOf(totalHrs / 24) + " día";
        } else {
            if (((totalHrs / 24) == 1) && ((totalHrs % 24) != 0)) {
                formatedFreeHrs = String.valueOf(totalHrs / 24) + " día y " + String.valueOf(totalHrs % 24 + " hrs");
            } else {
                if ((totalHrs / 24 != 0) && (totalHrs % 24 == 0)) {
                    formatedFreeHrs = String.valueOf((totalHrs / 24) + " días");
                } else {
                    if ((totalHrs / 24 != 0) && (totalHrs % 24 != 0)) {
                        formatedFreeHrs = String.valueOf(totalHrs / 24) + " días y " + String.valueOf(totalHrs % 24 + " hrs");
                    } else {
                        formatedFreeHrs = totalHrs + " hrs";
                    }
                }
            }
        }

        return formatedFreeHrs;
    }

    /**
     * Returns how many whole hours the application really lasts from its redemption: the earlier
     * of redemption plus app.getHours() and the last millisecond of the campaign end day, minus
     * the redemption moment, truncated. Example: 72 hours redeemed at 12:00, with the campaign
     * ending the next day, gives an end of 23:59:59.999 that day. That end is 35h59m59.999s after
     * redemption, so the result is 35.
     */
    public static int getApplicationValidHours(Applications app, Context context) {
        SharedPreferences spref = context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        long milisExpirationDate;
        long milisRedemptionTimestamp;
        long milisEndingDate = 0;
        // The long literals make this multiplication 64-bit. In int arithmetic, any value above
        // 596 hours would overflow 2147483647 milliseconds.
        long milisValid = (app.getHours()) * 60L * 60L * 1000L;
        String endingDate;
        SimpleDateFormat sdf;

        // Application id 33 takes its redemption time and campaign end from the Voz keys,
        // REDEMPTION_TIMESTAMP and ENDING_DATE in yyyy-MM-dd. Every other id uses the Datos keys,
        // whose end date is in dd-MMM-yyyy.
        if (app.getId() == 33) {
            milisRedemptionTimestamp = spref.getLong(REDEMPTION_TIMESTAMP, 0);
            endingDate = spref.getString(ENDING_DATE, "2999-12-31");
            sdf = new SimpleDateFormat("yyyy-MM-dd", SPANISH_LOCALE);
        } else {
            // A missing redemption string parses to 0 in formatToMilis, so in that case redemption
            // is measured from the epoch.
            String redemptionDate = spref.getString(COUPON_DATE_AND_TIME_REDEMPTION, "");
            milisRedemptionTimestamp = formatToMilis(redemptionDate);
            endingDate = spref.getString(CAMPAIGN_EXPIRE_DATE, "01-enero-2999");
            sdf = new SimpleDateFormat("dd-MMM-yyyy", SPANISH_LOCALE);
        }

        milisExpirationDate = milisRedemptionTimestamp + milisValid;

        try {
            Date date = sdf.parse(endingDate);
            Timestamp timestamp = new Timestamp(date.getTime());
            // 86400000 is one day in milliseconds, and subtracting 1 gives the last millisecond of
            // the end day. If parsing fails this stays 0, so the minimum below becomes 0 and the
            // result is a negative number of hours for any redemption after the epoch.
            milisEndingDate = timestamp.getTime() + 86400000 - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both values are absolute epoch times, so the smaller one is the earlier bound; a tie
        // picks the ending-date value.
        long result = milisExpirationDate < milisEndingDate ? milisExpirationDate : milisEndingDate;
        long restMilis = result - milisRedemptionTimestamp;

        // Integer division truncates toward zero, so partial hours are dropped; the int divisor
        // 3600000 cannot overflow.
        return (int) (restMilis / (1000 * 60 * 60));
    }

    /**
     * Encodes image into base64
     *
     * @param image value to encode
     * @return base64 String
     */
    public static String encodeTobase64(Bitmap image) {

        // Compresses the bitmap to PNG in memory and returns the result as Base64 text. PNG is
        // lossless, so the quality argument 100 has no effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Base64.DEFAULT inserts line breaks into the output, so any code that reads this text
        // must accept embedded newlines.
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // The whole encoded image is written to the debug log, which makes a very long entry for a
        // large bitmap.
        Log.d("Image Log: ", imageEncoded);
        return imageEncoded;
    }

    /**
     * Decodes image from value
     *
     * @param input base64 value to decode
     * @return decoded Bitmap
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.DEFAULT matches encodeTobase64. Malformed Base64 throws
        // IllegalArgumentException, and bytes that are not an image make BitmapFactory return
        // null.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    /**
     * Returns the head of a VPN client configuration: client mode over a tun device and TCP, the
     * given remote, password authentication, renegotiation every 432000 seconds (5 days), endless
     * name-resolution retries and low verbosity. The text ends inside an open <ca> block, so the
     * certificate text and CERTIFICATE_END_TAG must follow before the configuration is complete.
     */
    public static String getRemoteFileData(String remote) {
        return "client" +
                "\ndev tun" +
                "\nproto tcp" +
                "\nremote " + remote +
                "\nnobind" +
                "\nauth-user-pass" +
                "\nreneg-sec 432000" +
                "\nresolv-retry infinite" +
                "\n#ca ca.crt" +
                "\nverb 1" +
                "\n<ca>\n";
    }

    /**
     * Formats a phone number
     **/
    public static String cleanPhoneNumber(String phone) {
        // Reduces a phone string to digits and then decides by length. Examples: "55 1234 5678"
        // becomes "5512345678", which has 10 digits and returns "5215512345678". "04412345678" has
        // 11 digits and starts with 044, so it returns "12345678". Results of 1, 2 or 5 to 9
        // digits return an empty string.
        Log.d("CleanNumber", "Original: " + phone);
        // \\D removes every character that is not a digit, spaces and plus signs included, so from
        // this point the string holds only digits.
        String cleanedPhone = phone.replaceAll("\\D", "").replaceAll("\\s+", "");

        //Remove beginning +
        if (!cleanedPhone.isEmpty() && cleanedPhone.substring(0, 1).equals("+")) {
            cleanedPhone = cleanedPhone.substring(1);
        }

        // Lengths 0, 3, 4 and anything above 14 reach the default and come back unchanged, so an
        // empty result or a three-digit result is possible.
        switch (cleanedPhone.length()) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 1:
            case 2:
                return "";

            // A 10-digit number gets the fixed prefix 521 added in front.
            case 10: //First Reference: 521
                Log.d("CleanNumber", "New: " + "521" + cleanedPhone);
                return "521" + cleanedPhone;

            case 11:
            case 12:
            case 13:
            case 14:
                // No break follows this if. An 11- to 14-digit number that does not start with 044
                // or 045 falls through into default and is returned unchanged.
                if (cleanedPhone.substring(0, 3).equals("044") ||
                        cleanedPhone.substring(0, 3).equals("045")) {
                    Log.d("CleanNumber", "New: " + cleanedPhone.substring(3));
                    return cleanedPhone.substring(3);
                }

            default:
                Log.d("CleanNumber", "New: " + cleanedPhone);
                return cleanedPhone;
        }
    }

    /**
     * Compares the installed app version with latestVersion
     *
     * @return true if the installed version is not older than latestVersion, false otherwise
     */

    public static boolean isLatestAppVersion(String latestVersion, Context context) {
        // Compares the installed versionName with latestVersion part by part as integers, so 1.10
        // counts as newer than 1.9. The first differing part decides. If all shared parts are
        // equal, the app counts as current when latestVersion has no more parts, so app 1.2
        // against latest 1.2.1 returns false, and 1.2.1 against 1.2 returns true. A part that is
        // not a number, such as 2-beta, throws NumberFormatException.
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appVersion = pInfo.versionName;

        // A latestVersion of 0.0.0 is replaced by the app's own version, so the check returns true
        // for any numeric version.
        if ("0.0.0".equals(latestVersion)) {
            latestVersion = appVersion;
        }

        Log.d("AppVersion", "Server:" + latestVersion + " - App: " + appVersion);
        // Pattern.quote is needed because split takes a regular expression, in which a bare dot
        // matches any character.
        String[] appVersionList = appVersion.split(Pattern.quote("."));
        String[] latestVersionList = latestVersion.split(Pattern.quote("."));
        int minLength = (latestVersionList.length < appVersionList.length) ? latestVersionList.length : appVersionList.length;

        for (int i = 0; i < minLength; i++) {
            if (Integer.valueOf(appVersionList[i]) < Integer.valueOf(latestVersionList[i])) {
                return false;
            } else {
                if (Integer.valueOf(appVersionList[i]) > Integer.valueOf(latestVersionList[i])) {
                    return true;
                }
            }
        }

        return latestVersionList.length <= appVersionList.length ? true : false;
    }

    /**
     * Opens playstore when user needs to update
     */

    public static void openPlaystore(Activity activity) {
        // Posts to the UI thread, so a worker thread may call this. The single accept button opens
        // the store page for this app's package name, and the dialog has no negative button.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder
                    .setTitle(Utils.AVISO)
                    .setMessage(Utils.OLD_APP_VERSION_MESSAGE)
                    .setPositiveButton(R.string.accept, (dialogInterface, id) -> {
                        String appPackageName = activity.getPackageName();
                        try {
                            // The market: scheme targets an installed store app. If no app can
                            // handle it, ActivityNotFoundException triggers the fallback to the
                            // web page.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_DETAILS + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URL + appPackageName)));
                        }
                    });
            dialogBuilder.show();
        });
    }

    /**
     * Reload urls when enviroment is changed
     */

    public static final void reloadURLs() {
        // Rebuilds the six non-final Datos URLs and the five Voz URLs from the current ENVIROMENT,
        // using the same expressions as their declarations; call it after every ENVIROMENT change.
        // Final endpoints such as VALIDATION_URL and CHECK_BLACKLIST are left unchanged.
        Utils.SUSPEND_BASE_URL = getDatosBaseUrl() + "/api/coupon/suspend/";
        Utils.EXPIRE_BASE_URL = getDatosBaseUrl() + "/api/coupon/expire/";
        Utils.REDEEM_BASE_URL = getDatosBaseUrl() + "/api/coupon/redeem/";
        Utils.CREATE_API_TOKEN = getDatosBaseUrl() + "/api/coupon/token/create";
        Utils.VERIFY_COUPON_TYPE_URL = getDatosBaseUrl() + "/api/coupon/check/";
        Utils.DOWNLOAD_LOGO_URL = getDatosBaseUrl() + "/download/campaigns/";
        Utils.LOGIN_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/POST_ValidateCouponV2.php";
        Utils.CHECK_IMAGE_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/POST_getImageFromCoupon.php";
        Utils.MAKE_CALL_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/POST_MakeCall.php";
        Utils.CHECK_COUPON_VOZ = "https://api."+ getVozBaseUrl() + "/api/check-coupon/";
        Utils.GET_IMAGE_VOZ = "https://" + getVozBaseUrl() + "/v3_beta/secciones/home/";
    }

    public static void showWifiDialog(Activity activity) {

        // Inflates dialog_wifi_off with a null parent, because the Dialog supplies the window, and
        // the accept button only dismisses it. Unlike openPlaystore, this method does not switch
        // threads, so it must be called on the UI thread.
        Dialog dialog = new Dialog(activity, R.style.AlertDialogStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_wifi_off, null);
        Button button = (Button) view.findViewById(R.id.accept_button);

        button.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Check if airplane mode is ON
     */

    public static boolean isAirplaneModeOn(Context context) {
        // Reads the airplane-mode flag as an integer with default 0, so a missing setting counts
        // as off and any non-zero value counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Function used to get device screen resolution
     *
     * @return resolution as "widthxheight"
     */

    public static String getScreenResolution(Context context) {
        // Returns the default display's width and height in pixels joined by "x", for example
        // "720x1280", which is the shape screenSize uses.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "x" + height;
    }

    /**
     * Function used to get model and manufacturer of the device
     *
     * @return lower-case device name
     */

    public static String getDeviceName() {
        // Returns the model in lower case, prefixed by the manufacturer unless the model already
        // starts with it. The startsWith test is case-sensitive: manufacturer "Foo" with model
        // "Foo Q1" gives "foo q1", but with model "foo q1" it gives "foo foo q1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model.toLowerCase();
        } else {
            return manufacturer.toLowerCase() + " " + model.toLowerCase();
        }
    }
}
