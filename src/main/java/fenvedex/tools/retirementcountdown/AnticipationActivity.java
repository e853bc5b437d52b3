/*
 * Shows a quote and its author for today or one of the three days before it, over a background
 * picked from the saved theme. The quotes come as JSON fetched with Volley at most once per
 * calendar day; the success handler saves the response in preferences under "allreasons" with the
 * fetch date, then recreates the activity so onCreate reads the new list. The previous and next
 * buttons move a shared Calendar and the quote index in step. The send button asks for storage
 * permission, and only a grant leads to startSharing, which saves a screenshot and opens a share
 * chooser.
 */
package fenvedex.tools.retirementcountdown;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnticipationActivity extends Activity {
    Context context;
    /**
     * Sent as the lang query parameter of the fetch URL; nothing here assigns another value, so
     * quotes are always requested in this language.
     */
    String lang = "en";
    int index;
    TextView quote;
    String quoteStr;
    String authorStr;
    SharedPreferences sP;
    ProgressDialog progressDialog;
    ProgressDialog shareWaitDialog;
    Resources res;
    Locale currentLocale;
    String allreasons;
    LinearLayout adContainerView;
    AdView adView;
    boolean adsRemoved;
    TextView todayDate;
    SimpleDateFormat dateformat;
    Calendar c;
    /**
     * dateposition counts days back from today as 0, -1, -2 or -3, and qindex is its negation,
     * used as the index into the JSON quotes array.
     */
    int dateposition=0, qindex=0;
    ImageButton next, prev;
    RelativeLayout relbg;
    boolean hasPremium;
    int themeID;
    int screenWidth,screenHeight;

    ImageView bgImage;
    TextView author;
    /**
     * Drawable resource id of the theme background; it is set on the image view at start and on
     * the captured layout before each screenshot.
     */
    int bg;
    Button send;
    int month;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.anticipation);
        context = this;
        res = getResources();
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept from start so onResume can hide it and startSharing can cancel it.
        shareWaitDialog = new ProgressDialog(context, 0);
        // When nothing is stored, the default "null" is not valid JSON. getQuote then hits its
        // catch and returns an empty string, so no quote is shown.
        allreasons = sP.getString("allreasons", "null");
        adsRemoved = sP.getBoolean("removeads2022", false);
        Log.d("pinguin","Anticipation -contextset");
        themeID = sP.getInt("theme",0);

        quote = findViewById(R.id.reason);
        author = findViewById(R.id.author);
        send = findViewById(R.id.send);
        currentLocale = getCurrentLocale(this);
        adContainerView = findViewById(R.id.adContainerAnt);
        prev = findViewById(R.id.previousButton);
        next = findViewById(R.id.nextButton);
        todayDate = findViewById(R.id.datetoday);
        relbg = findViewById(R.id.relmain);
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();

        bgImage = findViewById(R.id.bgimage);

        // setUserTheme returns the drawable id for the stored theme number (0 when unset); bg
        // keeps it for the background image and for the screenshot.
        Misc.setImgReferences();
        bg = Misc.setUserTheme(themeID);
        bgImage.setImageResource(bg);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Both buttons shift this shared Calendar one calendar day at a time, so after any tap it
        // holds the shown date rather than the current time.
        c = Calendar.getInstance();
        // The same pattern builds the daily fetch key and the dates the buttons write, so the
        // stored "lastCheckedA" string can be compared directly with today's formatted date.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String _todaydate = dateformat.format(c.getTime());
        String _datelastchecked = sP.getString("lastCheckedA", "2020-01-01");
        Log.d("pinguin","Anticipation -datelastchecked"+ _datelastchecked);
        // Quotes are fetched once per calendar day. "lastCheckedA" holds the date of the last
        // successful fetch as yyyy-MM-dd, and the default "2020-01-01" makes the first launch
        // fetch. When offline only a toast is shown, and when the fetch fails nothing is shown;
        // either way "lastCheckedA" is left as it was, so the next launch tries again.
        if (!_datelastchecked.equals(_todaydate)) {
            if (isOnline()) {
                Log.d("pinguin","Anticipation -getquotes");
                getQuotesfromServer(_todaydate, lang);
            } else {
                Toast errortoast;
                errortoast = Toast.makeText(this, "You aren't connected to the internet.", Toast.LENGTH_LONG);
                errortoast.setGravity(Gravity.CENTER, 0, 0);
                errortoast.show();
            }

        }
        // The screen starts on today (dateposition 0), so there is no later day to step to.
        next.setVisibility(View.INVISIBLE);
        // On a day that triggers a fetch this still shows index 0 of the list read above; the new
        // list appears only after the response handler recreates the activity.
        displayQuote(qindex);

        // The starting label uses month-day-year, while the button handlers write dates with the
        // year-month-day dateformat.
        SimpleDateFormat _dateformat = new SimpleDateFormat("MM-dd-yyyy");
        String todaysdate = _dateformat.format(c.getTime());
        todayDate.setText(todaysdate);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });



        // The flag is read once in onCreate, so a change to "removeads2022" takes effect the next
        // time the activity is created.
        if (!adsRemoved) {
            loadBanner();
        }


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForPermission();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                Steps one day into the past, at most three days back.
                The date position keeps track of how far back we are so the "next" button
                knows how far to go.
                */
                dateposition--;
                // qindex always equals -dateposition. Index 0 is today's quote and index 3 is
                // three days back; after three taps the date is three days earlier.
                qindex++;
                next.setVisibility(View.VISIBLE);
                // Trace from today: the first tap gives dateposition -1, qindex 1 and the day
                // before; the third tap gives -3 and qindex 3, moves the date three days back and
                // hides prev below. The date only moves while dateposition stays above -4.
                if (dateposition>-4) {
                    c.add(Calendar.DATE, -1);
                    String nextdate = dateformat.format(c.getTime());
                    todayDate.setText(nextdate);
                    displayQuote(qindex);

                }
                if (dateposition==-3) {
                    prev.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);
                }

                if (dateposition==0) {
                    next.setVisibility(View.GONE);
                }

            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateposition++;
                qindex--;
                // Reverse of the prev handler: from -3 a tap gives -2 and qindex 2 and moves the
                // date one day later; the tap that reaches 0 shows quote 0 for today and hides
                // next.
                if (dateposition<=0) {
                    next.setVisibility(View.VISIBLE);
                    c.add(Calendar.DATE, 1);
                    String nextdate = dateformat.format(c.getTime());
                    displayQuote(qindex);
                    todayDate.setText(nextdate);
                }
                if (dateposition==0){
                    next.setVisibility(View.GONE);
                    // prev was made GONE at -3 and is only made visible again here, once the date
                    // is back at today.
                    prev.setVisibility(View.VISIBLE);

                }


            }
        });


    }



    /**
     * Request code 77 is matched in onRequestPermissionsResult; a denial falls through there and
     * nothing is shared.
     */
    private void askForPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
    }

    private void getQuotesfromServer(String todaydate, String lang) {
        if (isOnline()) {
            // The base address comes from the "quotesServer" preference with a built-in default,
            // and the app, language and date go in the query string, so each day maps to its own
            // request.
            final String url = sP.getString("quotesServer", "https://apps.quotes-api.example") + "/quotes/api/1.0/get_quotes.php?app=retirement_anticipation&lang=" + lang + "&date="+todaydate;
            Log.d("pinguin", "url is " + url);
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any body returned on success is stored as it is; if it is not the
                            // expected JSON, getQuote and getAuthor return empty strings until the
                            // next day's fetch, because the date is saved as well.
                            savePreferences("allreasons", response);
                            savePreferences("lastCheckedA", todaydate);
                            // displayQuote reads the allreasons field, which still holds the value
                            // read in onCreate; recreate then rebuilds the activity, and the new
                            // onCreate reads the saved response and finds the date already
                            // current, so it does not fetch again.
                            displayQuote(0);
                            recreate();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // A new Volley queue is created on each call; this method runs at most once per
            // onCreate.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Expects {"quotes":[{"quote":..., "author":...}]}. Bad JSON, a missing key or an index past
     * the end of the array all throw JSONException, and the method then returns "".
     */
    private String getQuote(String jsonResponse, int index) {
        String quotestr="";
        try {
            JSONObject itemsObject = new JSONObject(jsonResponse);
            JSONArray mArray = itemsObject.getJSONArray("quotes");

            Log.d("12821", "index is "+ index);
            JSONObject quote = mArray.getJSONObject(index);
            quotestr = quote.getString("quote");



        } catch (JSONException e) {
            // do nothing
        }
        return quotestr;
    }

    /**
     * Parses the whole response again on every call, like getQuote, and gives "" for bad JSON, a
     * missing "author" key or an index past the end of the array.
     */
    private String getAuthor(String jsonResponse, int index) {
        String authorstr="";
        try {
            JSONObject itemsObject = new JSONObject(jsonResponse);
            JSONArray mArray = itemsObject.getJSONArray("quotes");
            JSONObject quote = mArray.getJSONObject(index);
            authorstr = quote.getString("author");
        } catch (JSONException e) {
            // do nothing
        }
        return authorstr;
    }

    /**
     * Turns on the view's drawing cache and returns a bitmap created from it, so the image shows
     * the view as currently drawn, including the background set just before in startSharing.
     */
    private Bitmap getScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 77:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startSharing();

                }
                break;
            default:
        }
    }

    private void startSharing(){
        // Puts the theme drawable on the captured layout's own background so the screenshot
        // carries it.
        relbg.setBackgroundResource(bg);
        Bitmap screenShot = getScreenshot(relbg);
        File file = new File(context.getExternalCacheDir() + "MyCountdown.png");
        try {
            // If opening or writing the file fails, the stack trace is printed and the method
            // returns before any share intent is built.
            FileOutputStream fileOutputStream = new FileOutputStream(String.valueOf(file));
            screenShot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // getUriForFile takes the authority as the package name plus ".provider" and returns a
        // content URI, which the receiving app can read because of the grant flag added below.
        Uri uriToImage =
                FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", file);
        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("image/*");
        shareintent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        // The extra text carries the app name from resources and a fixed link, sent alongside the
        // image.
        shareintent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " " + Uri.parse("https://www.app-home.example"));
        shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareintent, "Share with"));
        shareWaitDialog.cancel();

    }

    //Some Helper function

    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adIDadaptive));
        // Clearing first keeps a single AdView in the container if this runs again.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Get adaptive ad size and return for setting on the ad view.
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Ad width in density-independent pixels: for example, 1080 px at density 2.75 gives
        // 392.7, cut to 392 by the int cast.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AnticipationActivity.this, adWidth);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after, as in the recreated onCreate, already sees the value.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * Both size helpers report raw pixels of the default display; onCreate stores them in
     * screenWidth and screenHeight.
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // progressDialog is dismissed and cleared in onPause, onStop, onDestroy and onBackPressed;
        // the null check lets these run in any order and more than once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        // Hides the share wait dialog when the activity comes back to the front, for example after
        // the share chooser closes.
        if (shareWaitDialog != null && shareWaitDialog.isShowing())
            shareWaitDialog.hide();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the default back handling, and then the dialog is cleared as in the other
        // lifecycle methods.
        finish();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts, so a fetch can start before the
        // connection is fully up; with no active network the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void displayQuote(int index) {
        /*
        Shows the quote at the given index from the stored json. The buttons move
        "qindex" up and down as the shown date goes back and forth.
         */
        quoteStr = getQuote(allreasons, index);
        // An index past the end of the list, or no stored list, leaves both text views empty.
        authorStr = getAuthor(allreasons, index);
        quote.setText(quoteStr);
        author.setText(authorStr);

    }

    private Locale getCurrentLocale(Context context){
        // Takes the first, highest-priority locale from the configuration's locale list.
        return context.getResources().getConfiguration().getLocales().get(0);

    }

}
