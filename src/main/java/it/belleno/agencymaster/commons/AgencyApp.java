package it.belleno.agencymaster.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.Construction;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.classes.Photo;
import it.belleno.agencymaster.services.SyncService;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The application: the state the screens share, the server URLs and small helpers. It reads the
 * server setting at start and starts the sync service.
 */
public class AgencyApp extends Application {

    public static House currentHouse = null;
    public static Construction currentConstruction = null;
    public static ArrayList<House> houses = new ArrayList<House>();
    // Null until loaded from the database; the screens load it when they find it null.
    public static ArrayList<Agency> agencies = null;
    public static ArrayList<FilterSearch> filters = null;
    public static FilterSearch currentFilter = null;
    public static ArrayList<Photo> photos = null;
    // The detail screen showing the photo strip, for the gallery's transition.
    public static Activity activity = null;
    public static boolean mTwoPane = false;
    public static boolean showConstruction = false;
    public static int currentPage = 1;
    public static int countResult = 10;
    public static int orderItem = 0;
    public static int orderList = 1;
    public static String language = Locale.getDefault().getLanguage();
    public static String api_key = "";
    // The server setting; the settings answer's endpoint replaces url_base.
    public static String url_base = "";
    public static String url_settings = "";
    public static String urlHeaderIMG = "";
    // The application's context, for the app's own resources where no screen hands one on.
    public static Context appContext = null;

    private static final List<String> PRIORITY_HOUSE = Arrays.asList("riferimento", "contratto", "prezzo",
            "mqsuperficie", "nrlocali", "nrbagni", "tipologia", "comune");
    private static final List<String> PRIORITY_CONSTRUCTION = Arrays.asList("riferimento", "prezzomin", "prezzomax",
            "mqmin", "mqmax", "nrsoluzioni", "statonuovacostruzione", "dataconsegna");
    // The construction infos shown in the "more info" rows.
    private static final List<String> VISIBLE_CONSTRUCTION = Arrays.asList("riferimento", "datamodifica",
            "datainiziolavori", "dataconsegna", "classeenergetica", "indiceprestazioneenergetica",
            "esenteclasseenergetica", "address", "quartiere", "zona", "cap", "comune", "provincia", "mqmin", "mqmax",
            "nrsoluzioni", "nrlocalimin", "nrlocalimax", "prezzomin", "prezzomax", "nrunitaresidenziali",
            "nrunitacommerciali", "pianiedificio", "ediliziaconvenzionata", "cooperativa", "statonuovacostruzione",
            "riscaldamento", "porzione");

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        url_base = getString(R.string.server_url);
        url_settings = url_base + "settings?Versione=|versionApp|&VersioneOS=|systemVersion|&Lingua=|language|";
        api_key = getString(R.string.api_key);
        if (!SyncService.isInstanceCreated()) {
            try {
                startService(new Intent(this, SyncService.class));
            } catch (IllegalStateException e) {
                // A process started in the background may not start services; the next start will.
            }
        }
    }

    public static String getUrlSearch() {
        return url_base + "immobili/ricerca?Lingua=|language|&NumRisultati=|count_result|&Pagina=|page|&Ordine=|order_list|";
    }

    public static String getUrlHighlight() {
        return url_base + "immobili/evidenza?Lingua=|language|&NumRisultati=|count_result|&Pagina=|page|&Ordine=|order_list|";
    }

    public static String getUrlConstruction() {
        return url_base + "cantieri?Lingua=|language|&NumRisultati=|count_result|&Pagina=|page|&Ordine=|order_list|";
    }

    public static String getUrlConstructionHouse() {
        return url_base + "cantieri/immobili?IDCantiere=|idcantiere|&Lingua=|language|&NumRisultati=|count_result|&Pagina=|page|&Ordine=|order_list|";
    }

    public static String getUrlTypologicCategory() {
        return url_base + "categorie?Lingua=";
    }

    public static String getUrlTypologiContract() {
        return url_base + "contratti";
    }

    public static String getUrlTypologicType() {
        return url_base + "tipologie?Lingua=";
    }

    public static String getUrlAgency() {
        return url_base + "agenzie";
    }

    public static String getUrlProvince() {
        return url_base + "province?IDCategoria=|category|&Contratto=|contract|";
    }

    public static String getUrlCity() {
        return url_base + "comuni?IDProvincia=|province|&IDCategoria=|category|&Contratto=|contract|";
    }

    public static String getUrlZone() {
        return url_base + "quartieri?IDComune=";
    }

    public static String getUrlFeaturesHouse() {
        return url_base + "immobili/caratteristiche?IDImmobile=|code|";
    }

    public static String getUrlFeaturesConstruction() {
        return url_base + "cantieri/caratteristiche?IDCantiere=|code|";
    }

    public static String getUrlImageHouse() {
        return url_base + "immobili/foto?IDImmobile=";
    }

    public static String getUrlImageConstruction() {
        return url_base + "cantieri/foto?IDCantiere=";
    }

    public static String getUrlPins() {
        return url_base + "immobili/pin";
    }

    public static String getUrlHouseList() {
        return url_base + "immobili/lista";
    }

    public static String getUrlHouseDetail() {
        return url_base + "immobili/dettaglio";
    }

    public static String getUrlAppColors() {
        return url_base + "colori";
    }

    public static String getUrlHeaderIMG() {
        return url_base + "header";
    }

    /**
     * The Token header: lower-case hex MD5 of the ApiKey header value.
     */
    public static String md5() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(api_key.toUpperCase().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores today as a yyyyMMdd number under the upper-cased key, where MainActivity and
     * SyncService read it back to tell whether a table is a week old.
     */
    public static void saveTodaySP(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        pref.edit().putLong(key.toUpperCase(), today).commit();
    }

    /**
     * Whole days from a yyyyMMdd number stored by saveTodaySP to today, rounded so that a
     * daylight-saving hour does not change the count; a value that cannot be read counts as
     * Long.MAX_VALUE days.
     */
    public static long daysSince(long yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            long today = format.parse(format.format(new Date())).getTime();
            return Math.round((today - format.parse(String.valueOf(yyyyMMdd)).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    /** Stops the web view's load if it is still under way once the given seconds have passed. */
    public static void stopLoadingAfter(final WebView web, long seconds) {
        web.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (web.getProgress() < 100) {
                    web.stopLoading();
                }
            }
        }, seconds * 1000);
    }

    /**
     * Whether a house info (key as the server spells it) is one of the main ones.
     */
    public static boolean getPriorityInfo(String key, Context ctx) {
        return PRIORITY_HOUSE.contains(key.toLowerCase());
    }

    public static boolean getPriorityInfo(String key, Context ctx, boolean construction) {
        return construction ? PRIORITY_CONSTRUCTION.contains(key.toLowerCase()) : getPriorityInfo(key, ctx);
    }

    public static boolean getInfoVisible(String key, Context ctx) {
        return VISIBLE_CONSTRUCTION.contains(key.toLowerCase());
    }

    /**
     * The raw value of the info (lower-case key), "" when the house has none.
     */
    public static String getInfoValue(String key, House house) {
        Info info = house.getInfos().get(key);
        return info == null ? "" : info.getValue();
    }

    public static void showAlertError(Activity act, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.errorTitle));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public static BitmapDescriptor BitmapDescriptorFromVector(Context ctx, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(ctx, drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Draws the layout, with the text in its tvClusterCount, into a bitmap (the cluster marker).
     */
    public static Bitmap viewToBitmapCluster(Context ctx, int layoutRes, String text) {
        View view = LayoutInflater.from(ctx).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.tvClusterCount)).setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void transitionInFromRight(Activity act) {
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void transitionOutToRight(Activity act) {
        act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void transitionInFromBottom(Activity act) {
        act.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    public static void transitionOutToBottom(Activity act) {
        act.overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public static void transitionFlip(Activity act) {
        act.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
    }
}
