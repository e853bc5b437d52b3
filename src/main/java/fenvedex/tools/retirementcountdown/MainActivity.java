/*
 * Drives the main countdown screen: it reads the target date, display options, theme and ad-free
 * flags from default SharedPreferences, then redraws the remaining time once a second until that
 * moment passes. onCreate wires everything in order: it binds views, chooses the modern or classic
 * unit views through setCDStyle before setTextColor and updateTextView use them, starts consent
 * and ad setup, requests notification permission, and starts the ticker thread that posts
 * updateTextView to the UI thread. The settings and quote buttons share the clickedOn field with
 * the interstitial callbacks, so the chosen screen opens either at once or after the ad is
 * dismissed. Sharing renders the countdown view to a PNG and offers it through a FileProvider URI.
 */
package fenvedex.tools.retirementcountdown;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yalantis.beamazingtoday.util.TypefaceUtil;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Holds all screen state in fields shared between onCreate, the ticker thread's UI callbacks, the
 * ad callbacks and the permission result handler.
 */
public class MainActivity extends AppCompatActivity {

    Context context;
    /**
     * Target moment, built once in onCreate from the stored year, month, day, hour and minute, and
     * read on every tick.
     */
    LocalDateTime eventDate;
    /**
     * Each flag comes from a separate stored purchase key; userHasAdFree is their OR and is only
     * consulted in onResume, while the button handlers and initializeMobileAdsSdk test the three
     * flags directly.
     */
    boolean adsRemoved,adsRemoved2017,adsRemoved2022, userHasAdFree;
    String adIDinter, TAG = "schwein";
    private InterstitialAd interstitialAd;
    AdView adView;
    /**
     * sleeptime is the tick interval in milliseconds; bg is the drawable resource returned for the
     * theme, used both for the background image and for the shared picture.
     */
    int year, month, day, hour, minute, sleeptime, bg;
    String monthname, userName;
    String name;
    /**
     * Set to "S" or "Q" by the settings and quote buttons; read later by showInterstitial and the
     * ad-dismissed callback to decide which activity to open.
     */
    String clickedOn;
    String appname;
    /**
     * Channel ID used both when the channel is created and when the thank-you notification is
     * built, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "dummy_channel";
    private NotificationManager notificationManager;
    /**
     * Request code that onRequestPermissionsResult matches to tell the notification request apart
     * from the storage request, which uses 78.
     */
    private static final int PERMISSION_REQUEST_CODE_NOTIFICATIONS = 1;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    //views
    int themeID;
    /**
     * viewtoConvert is the layout captured for sharing; viewclassic and viewmodern are the two
     * alternative countdown layouts, of which setCDStyle shows one.
     */
    RelativeLayout viewtoConvert,viewclassic, relbg, relstyle;
    TableLayout viewmodern;
    TextView names, until, congrats, eventdateTV;
    TextView days, ldays, lmonths, months, hours, lhours, minutes, lmins, seconds, lsecs,lyears, years;

    FrameLayout adContainerView;
    ImageView bgImage, infobutton, settingsbutton, sharebutton, qbutton, lbutton, ebutton ;

    // preferences
    SharedPreferences sharedPreferences;
    /**
     * Each flag hides one unit, and updateTextView also uses it to decide how the next smaller
     * unit is computed.
     */
    boolean showYears, showMonths, showDays, showHours, showMins, showSecs;
    // File variables
    File sharefile;
    // ticks the countdown every second until onDestroy interrupts it
    Thread ticker;
    //style for countdownz (0 for modern, 1 for classic)
    int countdownstyle, totalHours, totalMins, totalSecs;

    boolean toastUpdateApril2022 = false;
    ProgressBar shareProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = MainActivity.this;
        // Every setting below is read only here, so changes made in other screens take effect when
        // this activity is created again.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        appname = "retirementcountdown";
        sleeptime = 1000;
        countdownstyle = sharedPreferences.getInt("style",  0);
        showYears = sharedPreferences.getBoolean("showYears",true);
        showMonths = sharedPreferences.getBoolean("showMonths",true);
        showDays = sharedPreferences.getBoolean("showDays",true);
        showHours = sharedPreferences.getBoolean("showHours",true);
        showMins = sharedPreferences.getBoolean("showMins",true);
        showSecs = sharedPreferences.getBoolean("showSecs",true);
        userName = sharedPreferences.getString("name","");
        // With nothing stored, the target defaults to 1 January 2025 at 00:00.
        year = sharedPreferences.getInt("year", 2025);
        month = sharedPreferences.getInt("month", 1);
        day = sharedPreferences.getInt("day", 1);
        hour = sharedPreferences.getInt("hour", 0);
        minute = sharedPreferences.getInt("minute", 0);
        monthname = sharedPreferences.getString("monthname", "");
        themeID = sharedPreferences.getInt("theme",0);

        viewtoConvert = findViewById(R.id.wrapper);
        viewclassic = findViewById(R.id.relcountdown);
        viewmodern = findViewById(R.id.tablecountdown);
        bgImage = findViewById(R.id.bgimage);
        relbg = findViewById(R.id.relbg);
        relstyle = findViewById(R.id.relstylecontainer);
        infobutton = findViewById(R.id.infobutton);
        settingsbutton = findViewById(R.id.settingsbutton);
        sharebutton = findViewById(R.id.sharebutton);
        qbutton = findViewById(R.id.quotebutton);
        lbutton = findViewById(R.id.listbutton);
        ebutton = findViewById(R.id.ebutton);
        names = findViewById(R.id.name);
        until = findViewById(R.id.until);
        congrats = findViewById(R.id.congrats);
        adContainerView = findViewById(R.id.adContainerCD);
        eventdateTV = findViewById(R.id.date);
        lyears = findViewById(R.id.labelyears);
        lmonths = findViewById(R.id.labelmonths);
        ldays = findViewById(R.id.labeldays);
        lhours = findViewById(R.id.labelhours);
        lmins = findViewById(R.id.labelmins);
        lsecs = findViewById(R.id.labelseconds);

        adsRemoved2017 = sharedPreferences.getBoolean("purchased2017", false);
        adsRemoved2022 = sharedPreferences.getBoolean("removeads2022", false);
        adsRemoved = sharedPreferences.getBoolean("removeads2024", false);
        // True if any of the three purchase keys is set.
        userHasAdFree = (adsRemoved2017 || adsRemoved2022 || adsRemoved);

        names.setText(userName);
        // Builds the date line from stored parts, for example monthname "March", day 1 and year
        // 2026 give "March 1, 2026".
        eventdateTV.setText(monthname + " " + day + ", " + year);
        // Must run before setTextColor and updateTextView, because it assigns the unit TextViews
        // those methods write to.
        setCDStyle();

        adIDinter = getResources().getString(R.string.adIDinter);
        MobileAds.initialize(this, initializationStatus -> {});

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Consent status is refreshed asynchronously; the success callback shows the consent form
        // only when required and starts the ad SDK once ads may be requested.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this, formError -> {
                                if (formError != null) {Log.w(TAG,String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));}
                                // initializeMobileAdsSdk may be reached both here and from the
                                // direct check after the request, and its AtomicBoolean guard
                                // makes only the first call do any work.
                                if (consentInformation.canRequestAds()) {initializeMobileAdsSdk();}

                                boolean isGDPR;
                                // Records whether a consent form exists for this user under the
                                // "GDPRapplies" key, so other screens can read it.
                                isGDPR = consentInformation.isConsentFormAvailable();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("GDPRapplies", isGDPR);
                                editor.apply();
                            }
                    );
                },
                formError -> {Log.w(TAG,String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));});

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {initializeMobileAdsSdk();}

        // Ask for consent for Notifications
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE_NOTIFICATIONS.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE_NOTIFICATIONS);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before showThankYouNotification posts to CHANNEL_ID.
        createNotificationChannel();

        try {
            // Moves the device from the test topic to the app's push topic; any exception thrown
            // while setting this up is only logged so the screen still loads.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("test_android");
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseMessaging.getInstance().subscribeToTopic("retirement_en_android")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        Misc.setImgReferences(); //get bg ids for share function
        // The returned drawable ID is kept in bg because startSharing sets it again as the wrapper
        // background before capturing.
        bg = Misc.setUserTheme(themeID);
        bgImage.setImageResource(bg);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setTextColor();
        until.setText(sharedPreferences.getString("cdphrase","until I retire"));

        // Production settings: prompt after 5 days installed and 3 launches, without clearing
        // earlier answers.
        requestAppReview(false, 5, 3);

        eventDate = new LocalDateTime(year,month,day,hour,minute);
        // Draws once immediately so the screen isn't empty during the first second before the
        // ticker fires.
        updateTextView(eventDate); // call method to update textview

        //time starts here
        ticker = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Ends either when the flag set by interrupt is seen here or when interrupt
                    // wakes the sleep with InterruptedException, which the empty catch turns into
                    // a normal exit.
                    while (!isInterrupted())
                    {
                        Thread.sleep(sleeptime);
                        // Views may only be touched on the main thread, so each tick posts the
                        // redraw there instead of calling updateTextView from this background
                        // thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                updateTextView(eventDate);
                            }
                        });
                    }
                }
                catch (InterruptedException e)
                {
                }
            }
        };
        // onDestroy interrupts this thread; without that, it would keep posting redraws for a
        // destroyed activity.
        ticker.start();

        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("RCAMainActivity", "onclick sharebutton");

                // Shares straight away only if both storage permissions are already granted;
                // otherwise askForPermission decides per Android version.
                if(ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(MainActivity.this,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    startSharing();
                }
                else
                {
                    askForPermission();
                }
            }
        });

        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent i = new Intent(view.getContext(), Info.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
            }
        });

        ebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), Entertainment.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
            }
        });

        settingsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the ad check so the interstitial's dismiss callback knows which
                // screen to open afterwards.
                clickedOn = "S";
                // Ad-free users skip the interstitial and go directly to settings.
                if (adsRemoved2017 || adsRemoved2022|| adsRemoved) {
                    Intent i = new Intent(view.getContext(), Settings2024.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
                } else {  showInterstitial(); } // Show interstitial

            }
        });

        qbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedOn = "Q";
                if (adsRemoved2017 || adsRemoved2022|| adsRemoved) {
                    Intent i = new Intent(view.getContext(), QuoteActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
                } else { showInterstitial(); }
            }
        });

        lbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(view.getContext(), ToDoList.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
            }
        });

    }

    /**
     * Captures the countdown as an image, stores it in the app's external files folder and opens
     * the system share chooser; any exception, including a rethrown write error, ends in the catch
     * below, which logs it and shows a toast instead of sharing.
     */
    private void startSharing(){
        Log.d("RCAMainActivity", "start sharing ? ");
        try {
            //get screenshot
            viewtoConvert.setBackgroundResource(bg);
            // The background is set on the wrapper first so the captured image contains the theme
            // picture and not only the text.
            Bitmap bitmap = getScreenshot(viewtoConvert);

            // Always the same file name, so each share overwrites the previous image; onDestroy
            // deletes it through sharefile.
            File output = new File(context.getExternalFilesDir("RCAshared_images"), "MyCountdown.png");
            try {
                FileOutputStream outStream = new FileOutputStream(String.valueOf(output));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Rethrown after logging so the outer catch stops the share and shows the toast
                // rather than sending a missing or partial file.
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            sharefile = output;

            // The authority is the package name plus ".provider" and must match the provider
            // declared for the app, or getUriForFile throws and the toast is shown.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", output);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) +
                    " " + Uri.parse("https://www.share-page.example"));
            // Without this flag the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        } catch (Exception e){
            // Reached on any failure in capture, file writing, URI creation or starting the
            // chooser.
            Log.e("RCAMainActivity", "startsharing error " + e.getMessage());

            Toast.makeText(MainActivity.this, "It looks like you can't share your countdown on your device. Please email support@example.com", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows one of the two layouts and points the six unit fields at that layout's TextViews; if
     * the stored style is neither 0 nor 1, neither branch runs and the unit fields stay
     * unassigned.
     */
    private void setCDStyle(){

        if (countdownstyle==0){     //MODERN
            viewclassic.setVisibility(View.GONE);
            viewmodern.setVisibility(View.VISIBLE);
            years = findViewById(R.id.tvyears);
            months = findViewById(R.id.tvmonths);
            days = findViewById(R.id.tvdays);
            hours = findViewById(R.id.tvhours);
            minutes = findViewById(R.id.tvmins);
            seconds = findViewById(R.id.tvsecs);
        }
        else if (countdownstyle == 1){  //CLASSIC
            viewclassic.setVisibility(View.VISIBLE);
            viewmodern.setVisibility(View.GONE);
            years = findViewById(R.id.years);
            months = findViewById(R.id.months);
            days = findViewById(R.id.days);
            hours = findViewById(R.id.hours);
            minutes = findViewById(R.id.minutes);
            seconds = findViewById(R.id.seconds);
        }
    }

    /**
     * Applies the stored text colour (yellow if none is stored) and the Avenir typeface to the
     * name and phrase, and to the unit values only in the classic style; the modern layout keeps
     * the colours from its layout.
     */
    private void setTextColor(){
        int textColor = sharedPreferences.getInt("tColor", Color.YELLOW);

        until.setTextColor(textColor);
        names.setTextColor(textColor);
        names.setTypeface(TypefaceUtil.getAvenirTypeface(this));
        until.setTypeface(TypefaceUtil.getAvenirTypeface(this));

        // Depends on setCDStyle having already assigned the unit views.
        if (countdownstyle !=0) {
            years.setTextColor(textColor);
            months.setTextColor(textColor);
            days.setTextColor(textColor);
            hours.setTextColor(textColor);
            minutes.setTextColor(textColor);
            seconds.setTextColor(textColor);
            years.setTypeface(TypefaceUtil.getAvenirTypeface(this));
            months.setTypeface(TypefaceUtil.getAvenirTypeface(this));
            days.setTypeface(TypefaceUtil.getAvenirTypeface(this));
            hours.setTypeface(TypefaceUtil.getAvenirTypeface(this));
            minutes.setTypeface(TypefaceUtil.getAvenirTypeface(this));
            seconds.setTypeface(TypefaceUtil.getAvenirTypeface(this));
        }
    }

    /**
     * Both overloads write a single key with apply, which updates memory immediately and writes to
     * disk in the background.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void savePreferences(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Recomputes every visible unit from the current local time; each unit's visibility follows
     * its show flag, and the classic style adds singular or plural words while the modern style
     * shows bare numbers beside separate label views.
     */
    private void updateTextView(LocalDateTime eventDate_) {
        LocalDateTime currentTime = LocalDateTime.now();
        // Taken while now is still before the target; otherwise the else branch replaces the
        // countdown with the congratulations text.
        if (currentTime.compareTo(eventDate_)==-1){ //this means the countdown date has not passed yet.
            //Initially, set countdown to visible
            relstyle.setVisibility(View.VISIBLE);
            until.setVisibility(View.VISIBLE);
            sharebutton.setVisibility(View.VISIBLE);

            // Splits the gap into years, months, days, hours, minutes and seconds, so each field
            // holds only the remainder after the larger units.
            Period p1= new Period(currentTime,eventDate_, PeriodType.yearMonthDayTime());

            if (showYears){
                years.setVisibility(View.VISIBLE);
                lyears.setVisibility(View.VISIBLE);
                int nyears = p1.getYears();
                String stryears = "";
                // Style 1 is classic and adds the word, using the singular form only for exactly
                // 1.
                if (countdownstyle==1){
                    stryears = nyears + " years";
                    if (nyears==1){
                        stryears = nyears + " year";
                    }
                } else {
                    stryears = "" + nyears;
                }
                years.setText(stryears);
            } else {
                years.setVisibility(View.GONE);
                lyears.setVisibility(View.GONE);
            }

            if (showMonths){
                months.setVisibility(View.VISIBLE);
                lmonths.setVisibility(View.VISIBLE);

                int totalMonths;
                // When years are hidden, months show the whole gap instead of the remainder; for
                // example, from 1 Jan 2024 to 1 Mar 2025 the period gives 1 year 2 months, but
                // with years hidden this shows 14. Only the next larger unit is checked.
                if (!showYears) {
                    totalMonths = Months.monthsBetween(currentTime, eventDate_).getMonths();
                } else {
                    totalMonths = p1.getMonths();
                }
                String strmonths = "";
                if (countdownstyle==1){
                    strmonths = totalMonths + " months";
                    if (totalMonths==1){
                        strmonths = totalMonths + " month";
                    }
                } else {
                    strmonths = totalMonths + "";
                }
                months.setText(strmonths);
            } else {
                months.setVisibility(View.GONE);
                lmonths.setVisibility(View.GONE);
            }

            if (showDays){
                days.setVisibility(View.VISIBLE);
                ldays.setVisibility(View.VISIBLE);
                int totalDays;
                // Same rule one level down: with months hidden, days become the total days between
                // the two times.
                if (!showMonths) {
                    totalDays = Days.daysBetween(currentTime, eventDate_).getDays();}
                else { totalDays = p1.getDays(); }

                String strdays = "";
                if (countdownstyle==1){
                    strdays = totalDays + " days";
                    if (totalDays==1){ strdays = totalDays + " day";}
                } else { strdays = totalDays + ""; }
                days.setText(strdays);
            } else {
                days.setVisibility(View.GONE);
                ldays.setVisibility(View.GONE);
            }

            if (showHours){
                hours.setVisibility(View.VISIBLE);
                lhours.setVisibility(View.VISIBLE);
                // With days hidden, hours become the total hours between now and the target, for
                // example 49 for a gap of two days and one hour.
                if (!showDays){
                    totalHours = Hours.hoursBetween(currentTime, eventDate_).getHours();}
                else { totalHours = p1.getHours();}
                if (countdownstyle==1){
                    hours.setText(totalHours + " hours");
                    if (totalHours==1){hours.setText(totalHours + " hour");}
                } else {hours.setText(totalHours + "");}
            } else {
                hours.setVisibility(View.GONE);
                lhours.setVisibility(View.GONE);
            }

            if (showMins) {
                minutes.setVisibility(View.VISIBLE);
                lmins.setVisibility(View.VISIBLE);

                // With hours hidden, minutes become the total minutes between now and the target.
                if (!showHours){
                    totalMins = Minutes.minutesBetween(currentTime, eventDate_).getMinutes();}
                else {totalMins = p1.getMinutes();}
                if (countdownstyle == 1){
                    minutes.setText(totalMins + " minutes");
                    if (totalMins == 1) { minutes.setText(totalMins + " minute");}
                } else {minutes.setText(totalMins + "");}
            }
            else {
                minutes.setVisibility(View.GONE);
                lmins.setVisibility(View.GONE);
            }
            if (showSecs){
                seconds.setVisibility(View.VISIBLE);
                lsecs.setVisibility(View.VISIBLE);
                // Seconds are always the remainder from the period and are never turned into a
                // total.
                if (countdownstyle==1){
                    seconds.setText(p1.getSeconds() + " seconds");
                    if (p1.getSeconds()==1) {seconds.setText(p1.getSeconds() + " second");}}
                else {seconds.setText(p1.getSeconds() + "");}
            } else {
                seconds.setVisibility(View.GONE);
                lsecs.setVisibility(View.GONE);
            }
        }
        else {
            //if CD is over, show congrats message
            relstyle.setVisibility(View.INVISIBLE);
            // After the target passes, every tick takes this branch and keeps the congratulations
            // view shown and the share button hidden.
            congrats.setVisibility(View.VISIBLE);
            until.setVisibility(View.GONE);
            sharebutton.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap the size of its current layout; the banner is
     * hidden during the draw so it is left out of the image, then shown again.
     */
    private Bitmap getScreenshot(View view) {
        //hide the ad
        if(adView!=null){ adView.setVisibility(View.GONE); }
        // Bitmap.createBitmap throws when the width or height is zero, for example before layout;
        // startSharing's catch then handles it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        //show the ad again
        if(adView!=null) {adView.setVisibility(View.VISIBLE);}
        return bitmap;
    }

    /**
     * testMode first clears AppRate's stored answer so the dialog can be seen again during
     * testing; days and times are the install-day and launch-count thresholds that must be
     * reached.
     */
    public void requestAppReview(boolean testMode, int days, int times) {
        if (testMode){ AppRate.with(this).clearAgreeShowDialog(); } //testing mode. clear first

        // Registers this launch with AppRate; the dialog can offer "later", and after that choice
        // it may return once the 2-day remind interval has passed.
        AppRate.with(this)
                .setInstallDays(days)
                .setLaunchTimes(times)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }
                })
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates the banner, adds it to the ad container and loads it; called only from
     * initializeMobileAdsSdk and only for users without any ad-free purchase.
     */
    private void loadBanner(){

        adView = new AdView(this);
        String adIDbanner = getResources().getString(R.string.adIDadaptive);
        adView.setAdUnitId(adIDbanner);
        // The view is attached before its size is set and the ad is requested.
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Log.d("ADTEST","banner on main is showing");

    }

    private void activateAdsForTesting(){
        adsRemoved = true;
        adsRemoved2017 = false;
        adsRemoved2022 = false;
        adIDinter = "ca-app-pub-3940256099942544/1033173712";
    }

    /**
     * Loads one interstitial into the interstitialAd field; showInterstitial uses it if it has
     * arrived and otherwise navigates without an ad.
     */
    public void loadInterAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);
        InterstitialAd.load(this, adIDinter, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedinterstitialAd) {
                        // The callback is attached as soon as the ad loads so the dismiss handler
                        // is in place before show is called.
                        interstitialAd = loadedinterstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                            // Opens the screen recorded in clickedOn once the ad closes, so the
                            // user still reaches the screen they tapped.
                            if (clickedOn.equals("Q")) {
                                Intent i = new Intent(context, QuoteActivity.class);
                                startActivity(i);
                            } else if (clickedOn.equals("S")) {
                                Intent i = new Intent(context, Settings2024.class);
                                startActivity(i);
                            }
                            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
                            }

                            // Drops the reference so the next tap falls back to direct navigation
                            // and onResume loads a fresh ad.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // Leaving the field null makes showInterstitial navigate directly and lets
                        // onResume try loading again.
                        interstitialAd = null;
                    }

                });
    }

    /**
     * Each interstitial is shown at most once, since the dismiss and failure callbacks clear the
     * field; the navigation for the tapped screen happens here only when no ad is ready.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise open the chosen screen directly.
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
        } else {
                if (clickedOn.equals("S")) {
                    Intent i = new Intent(context, Settings2024.class);
                    startActivity(i);
                } else if (clickedOn.equals("Q")) {
                    Intent i = new Intent(MainActivity.this, QuoteActivity.class);
                    startActivity(i);
                }
                overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //If the user has not removed ads
        if (interstitialAd ==null && !userHasAdFree){
            // Reloads an ad each time the screen returns and none is held, so the next settings or
            // quote tap can show one.
            loadInterAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker so no more redraws are posted to this activity.
        ticker.interrupt();
        // sharefile stays null until a share has written the image; the empty catch absorbs the
        // resulting exception, so destroy still finishes.
        try { sharefile.delete();} catch (Exception e){}
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Below API 33 only read access is requested, with code 78, whose result restarts sharing; on
     * API 33 and above sharing starts without any storage request, since the image goes into the
     * app's own external files folder.
     */
    private void askForPermission(){
        //android 12 or below
        if (Build.VERSION.SDK_INT<33){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE} , 78);
            }else{
                startSharing();
            }
        }else {
            //startshare for android 13 and above
            startSharing();
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conman.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds a dialog from custom_dialog_layout, sets its bar and text to 0 and then 50 percent,
     * and dismisses it before returning.
     */
    private void createProgressDialog(){
        // Create an  AlertDialogBuilder
        AlertDialog.Builder builder = new  AlertDialog.Builder(context);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate and set the progress layout
        View view = inflater.inflate(R.layout.custom_dialog_layout, null);

        // Find the progress bar and text view in the layout
        builder.setView(view);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView progressText = view.findViewById(R.id.progressText);
        progressBar.setProgress(0);
        progressText.setText("0%");

        AlertDialog dialog = builder.create();
        dialog.show();

        //simulate progress
        progressBar.setProgress(50);
        progressText.setText("50%");
        dialog.dismiss();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Sends each result to its feature by request code; an empty grantResults array counts as
        // denied.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_NOTIFICATIONS:
                // A granted notification permission is confirmed with a local notification; a
                // denial only shows a Snackbar pointing to App Settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, show the local notification

                    showThankYouNotification();
                } else {
                    View root = getWindow().getDecorView().findViewById(android.R.id.content);
                    Snackbar.make(root, "Please grant Notification permission from App Settings if you want to receive notifications.", Snackbar.LENGTH_LONG).show();
                }
                break;
            // Storage result: sharing resumes if granted, otherwise a dialog explains how to
            // enable the permission in system settings.
            case 78:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSharing();
                } else {
                    showPermissionExplanation("storage");
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Registers CHANNEL_ID at high importance; it runs on every onCreate, and creating a channel
     * that already exists does not add a second one.
     */
    private void createNotificationChannel() {
        CharSequence channelName = "Important Notification Channel";
        String channelDescription = "This notification contains important announcement, etc.";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        channel.setDescription(channelDescription);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Builds a high-priority notification on CHANNEL_ID and posts it with ID 1, so a later call
     * replaces the earlier notification instead of adding one.
     */
    private void showThankYouNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Thank You! \uD83D\uDE4F")
                .setContentText("You have granted permission to receive notifications from this app.")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Checks the permission again because posting requires it on newer Android versions and
        // the grant could have changed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            NotificationManagerCompat.from(this).notify(1, builder.build()); // Use a unique ID for the notification
        }
    }

    /**
     * The positive button opens this app's details page in system Settings, built from a package
     * URI of getPackageName().
     */
    private void showPermissionExplanation(String permission){
        new AlertDialog.Builder(this)
                .setTitle("Permission Needed")
                .setMessage("You can't use this feature without granting permission! To enable permissions, go to Settings -> Apps & notifications -> See all apps -> Retirement Countdown -> Permissions, and turn on Storage.")
                .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open app details in Settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Guards initializeMobileAdsSdk, which can be reached from both the consent callback and
     * onCreate.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and continues;
        // later calls return at once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {return;}

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        Log.d("ADTEST","banner loading? " + adsRemoved);
        // Load the ads unless the user removed them.
        if (!adsRemoved2017 && !adsRemoved2022 && !adsRemoved) {loadInterAd();loadBanner();
        Log.d("ADTEST","banner loading? ");}
    }

    private  void setUpGDPR()
    {


    }

}
