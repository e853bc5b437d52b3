/*
 * Edits the countdown's settings (name, phrase, target date and time, text color, display style,
 * which time units show, and background theme) and saves each one to the default
 * SharedPreferences. Most values are written as soon as they change; the six unit flags are
 * written only by saveData, on Save or Back. An in-app billing client is connected in onCreate and
 * rebuilt in onResume after onStop or onDestroy drops it. Its purchase queries write ownership
 * flags keyed by product id, which fillThemeVector reads to mark premium themes as owned. Choosing
 * an unowned theme launches a purchase, whose result applies the theme and recreates the activity
 * so onCreate reloads from preferences.
 */
package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Settings2024 extends Activity {

    ImageButton timeImage, calIcon, editIcon, changeImg, editPhrase;
    TextView nameTV, eventdateTV, eventtimeTV, themeName, phraseTV;
    RelativeLayout relbg, reltheme;
    CheckBox showYears, showMonths, showDays, showHours, showMins, showSecs;
    /**
     * Mirrors of the checkbox states. The cascade listeners in saveShownUnits test these flags
     * rather than the boxes, and saveData persists them.
     */
    boolean bshowYears, bshowMonths, bshowDays, bshowHours, bshowMins, bshowSecs;
    Button buyButton, pick, save, inviteButton;
    Spinner style_spinner;
    DatePickerDialog mDatePickerDialog;
    TimePickerDialog mTimePickerDialog;

    /**
     * Pattern for the date label; for example, 7 July 2027 renders as "07/07/2027", the same form
     * as the stored eventDate default.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    SimpleDateFormat dateFormat;
    Calendar mCalendar;
    /**
     * Seeded from the current clock in onCreate. The time picker opens at mHour/mMin, and
     * onDateSet overwrites the date parts, with mMonth zero-based as the picker reports it.
     */
    private int mYear, mMonth, mDay, mHour, mMin;

    SharedPreferences sharedPreferences;

    // In App Purchase -------------------------------------------------
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Read once in onCreate under the skuremoveads key; getProductDetails uses it to choose
     * between the "removed" label and a priced buy button.
     */
    boolean adsAreRemoved;
    ImageView bgImage, themeImg;
    /**
     * Themes at indices below 3 are the freebies added first by fillThemeVector; showThemes
     * applies them without checking ownership.
     */
    int themeID, startPremiumBGPos = 3;
    // Themes-----------------------------------------------------------
    int position, bg;
    /**
     * Each Theme is added with an id equal to its index, so themeID, position and grid positions
     * index this vector directly.
     */
    Vector<Theme> allThemes;
    int textColor = Color.WHITE;
    ScrollView scrollView;
    Context context;
    Activity activity;

    CustomGrid adapter;
    List<String> productIds;
    Integer[] styleimages = {R.drawable.modern, R.drawable.classic};
    /**
     * Both the product id of the current remove-ads item and the preferences key under which its
     * ownership flag is stored.
     */
    String skuremoveads = "removeads2024";
    String removeAdsPrice;
    String name;
    static String cdphrase;
    String base64EncodedPublicKey;
    /**
     * One-based month, unlike mMonth: updateDisplay stores MONTH + 1 here and showDatePicker
     * subtracts 1 again.
     */
    int year, month, day;
    static String eventdate;
    String[] styles = {"modern", "classic"};
    private Handler billinghandler;

    /**
     * Set true only after a successful setup and cleared on disconnect; while true,
     * connectToGooglePlayBillingNew skips startConnection and goes straight to the queries.
     */
    private boolean isBillingClientConnected = false, isConnectingToBilling = false;
    /**
     * A single permit, so at most one startConnection call is in flight; both setup callbacks
     * release it.
     */
    private Semaphore connectionSemaphore = new Semaphore(1);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        context = this;
        activity = this;


        // The same default preferences file that every savePreferences overload writes to, so
        // values saved here are read back on recreate.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        billinghandler = new Handler(Looper.getMainLooper());

        allThemes = new Vector<Theme>();

        // Loaded before billing starts so that getProductDetails can label the buy button as
        // already removed.
        adsAreRemoved = sharedPreferences.getBoolean(skuremoveads, false);
        base64EncodedPublicKey = getResources().getString(R.string.licensekey);

        // An explicit "position" extra takes precedence; otherwise the stored position is used,
        // then 0.
        position = getIntent().getIntExtra("position", sharedPreferences.getInt("position", 0));

        // Both OK and ITEM_ALREADY_OWNED re-apply the theme at position, which recreates the
        // activity. position may just have been set by the purchases listener from the bought SKU.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    applyTheme(position);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    applyTheme(position);
                }
            }
        };

        new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult1, List<Purchase> list) {
                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        list != null) {
                    for (Purchase purchase : list) {
                    }
                } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                } else {
                }
            }
        };

        // Receives the results of launchBillingFlow. Only PURCHASED entries are handled, so
        // pending ones wait. A remove-ads id stores its flag and disables the button. Any id
        // starting with "bg", which covers every theme SKU, is mapped back to a theme index and
        // applied.
        purchasesUpdatedListener = (billingResult1, list) -> {
            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    list != null) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        for (String skus : purchase.getProducts()) {
                            if (skus.equals(skuremoveads)) {
                                savePreferences(skuremoveads, true);
                                buyButton.setText("Ads are removed");
                                buyButton.setClickable(false);
                            } else if (skus.startsWith("bg")) {
                                // A linear scan over the SKUs in which the last match wins. If
                                // nothing matches, position keeps its previous value and that
                                // theme is re-applied.
                                for (int i = 0; i < allThemes.size(); i++) {
                                    if (allThemes.get(i).getSKU().equals(skus)) {
                                        position = i;
                                    }
                                }
                                applyTheme(position);
                            }
                        }
                        // The billing service refunds purchases that stay unacknowledged, so each
                        // new purchase is acknowledged here; the response listener then re-applies
                        // the theme.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                            Log.d("lololo123", "purchase acknowledged? need to do anything? pos is " + position);
                        }
                    }
                }
            } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                //the user cancelled the purchase
                Log.d("lololo123", "user canceled");
            } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                //the item is owned already
                Log.d("lololo123", "already owned");
            } else {
                Log.d("lololo123", "other error " + billingResult1.getResponseCode());
            }
        };

        // The builder requires enablePendingPurchases. The listener set here is the one that
        // receives the outcome of every launchBillingFlow call.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // A successful connection runs getProductDetails, which reads productIds; fillThemeVector
        // on the next step is what builds that list.
        connectToGooglePlayBillingNew();

        // Must come before the views are filled, because the theme name and image below index
        // allThemes by themeID.
        fillThemeVector();

        calIcon = findViewById(R.id.date1);
        timeImage = findViewById(R.id.time1);
        editIcon = findViewById(R.id.edit);
        changeImg = findViewById(R.id.changeimg);
        editPhrase = findViewById(R.id.editphrase);
        buyButton = findViewById(R.id.buyButton);

        pick = findViewById(R.id.pick);
        save = findViewById(R.id.save);
        inviteButton = findViewById(R.id.inviteBtn);

        themeName = findViewById(R.id.themename);

        nameTV = findViewById(R.id.destination);
        phraseTV = findViewById(R.id.phrase2);

        scrollView = findViewById(R.id.scrollsettings);


        eventdateTV = findViewById(R.id.eventdatefield1);
        eventtimeTV = findViewById(R.id.eventtimefield1);

        relbg = findViewById(R.id.relbg);
        reltheme = findViewById(R.id.reltheme);
        bgImage = findViewById(R.id.bgimage);
        themeImg = findViewById(R.id.themeimg);

        showYears = findViewById(R.id.cbyears);
        showMonths = findViewById(R.id.cbmonths);
        showDays = findViewById(R.id.cbdays);
        showHours = findViewById(R.id.cbhours);
        showMins = findViewById(R.id.cbmins);
        showSecs = findViewById(R.id.cbsecs);


        mCalendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(DATE_FORMAT);

        // With nothing saved, every unit is shown.
        bshowYears = sharedPreferences.getBoolean("showYears", true);
        bshowMonths = sharedPreferences.getBoolean("showMonths", true);
        bshowDays = sharedPreferences.getBoolean("showDays", true);
        bshowHours = sharedPreferences.getBoolean("showHours", true);
        bshowMins = sharedPreferences.getBoolean("showMins", true);
        bshowSecs = sharedPreferences.getBoolean("showSecs", true);
        // Defaults to white until the color picker saves "tColor".
        textColor = sharedPreferences.getInt("tColor", textColor);
        cdphrase = sharedPreferences.getString("cdphrase", "until I retire");
        name = sharedPreferences.getString("name", "");
        // The default date (year 2027, month 7, day 7) matches the default eventDate string below.
        // updateDisplay writes the ints and the string together so they stay in step.
        year = sharedPreferences.getInt("year", 2027);
        month = sharedPreferences.getInt("month", 7);
        day = sharedPreferences.getInt("day", 7);
        eventdate = sharedPreferences.getString("eventDate", "07/07/2027");
        // Used directly as an index into the fifteen-entry theme list.
        themeID = sharedPreferences.getInt("theme", 0);

        themeName.setText(allThemes.get(themeID).getName());
        themeImg.setImageResource(allThemes.get(themeID).getImage());
        nameTV.setText(name);
        phraseTV.setText(cdphrase);
        // The stored string comes from updateTime, for example "5:05 PM"; the fallback is used
        // only before any time has been picked.
        eventtimeTV.setText(this.sharedPreferences.getString("timeStr", "5:00pm"));
        eventdateTV.setText(eventdate);

        // The boxes are set before saveShownUnits attaches its listeners, so restoring the saved
        // states does not set off the cascade rules.
        showYears.setChecked(bshowYears);
        showMonths.setChecked(bshowMonths);
        showHours.setChecked(bshowHours);
        showDays.setChecked(bshowDays);
        showMins.setChecked(bshowMins);
        showSecs.setChecked(bshowSecs);

        // Both pickers' working fields start from the current moment. The date picker opens at the
        // stored date instead, while the time picker opens at this current time.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMin = c.get(Calendar.MINUTE);

        setUserTheme(themeID);

        setUpSpinnerForStyle();
        // Only attaches the cascade listeners to the checkboxes; the flags are persisted later by
        // saveData.
        saveShownUnits();
        displayColor();

        inviteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The subject becomes the app name followed by " App".
                sendEmail(getResources().getString(R.string.app_name) + " App");
            }
        });
        editIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Utils.showDialog is given the stored name and the label it should update.
                Utils.showDialog(context, name, nameTV);
            }
        });

        // The theme row and the change-image button both open the same theme grid.
        reltheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showThemes();
            }
        });

        changeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showThemes();
            }
        });

        editPhrase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPhraseDialog();
            }
        });

        timeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker(v);
            }
        });

        pick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the color picker without an alpha slider.
                openDialog(false);
            }
        });

        calIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });


        // Only the unit flags still need saving here, since the other settings were persisted as
        // they changed; MainActivity is then started.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveData();
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        // Clicks do nothing until getProductDetails finds the remove-ads product and replaces this
        // listener with one that starts the purchase.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Posted so that it runs after layout, when scrolling to the top has an effect.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Opens the AmbilWarna color picker at the current text color. On OK, the new color is kept in
     * textColor, persisted as "tColor", and shown as the pick button's background. Cancel changes
     * nothing.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                textColor = color;
                savePreferences("tColor", color);
                displayColor();
            }
        });
        dialog.show();
    }

    /**
     * The pick button's background doubles as a swatch of the chosen text color.
     */
    void displayColor() {
        pick.setBackgroundColor(textColor);
    }

    /**
     * Connects the billing client and then queries product details and existing purchases. While
     * already connected it only re-runs the two queries.
     */
    private void connectToGooglePlayBillingNew() {
        if (isBillingClientConnected) {
            getProductDetails();
            getAllPurchases();
            return;
        }
        // tryAcquire fails while another attempt holds the permit, so overlapping calls are
        // dropped rather than queued.
        if (!connectionSemaphore.tryAcquire()) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup still releases the permit but does not retry; the queries run
                // only after a successful setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected = true;
                    getProductDetails();
                    getAllPurchases();
                }
                connectionSemaphore.release();
            }

            // Reconnects at once and again after 2000 ms. If the first attempt is still pending,
            // the delayed call is dropped by the semaphore; if it has succeeded, the delayed call
            // only re-runs the queries.
            @Override
            public void onBillingServiceDisconnected() {
                isBillingClientConnected = false;
                connectionSemaphore.release();
                connectToGooglePlayBillingNew();
                billinghandler.postDelayed(() -> connectToGooglePlayBillingNew(), 2000);
            }
        });
    }

    /**
     * Every product id queried for details: the three remove-ads ids plus each theme's SKU, 18 in
     * all with the current theme list.
     */
    private void setSKUs() {
        productIds = new ArrayList<>(16);
        productIds.add("removeads2024");
        productIds.add("removeads2022");
        productIds.add("removeads2017");

        for (int i = 0; i < allThemes.size(); i++) {
            productIds.add(allThemes.get(i).getSKU());
        }
    }

    /**
     * Queries in-app details for every id in productIds. Only the entry for the current remove-ads
     * product is used, to show its localized price and to arm the buy button with a purchase flow
     * for that product.
     */
    private void getProductDetails() {

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productIds.stream()
                        .map(productId -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build())
                        .collect(Collectors.toList()))
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // An error or an empty list leaves the button unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        !list.isEmpty()) {
                    if (adsAreRemoved) {
                        buyButton.setText(getResources().getString(R.string.adsremoved));
                        buyButton.setClickable(false);
                    }
                    for (ProductDetails productDetails : list) {
                        if (productDetails.getProductId().equals(skuremoveads)) {
                            if(!adsAreRemoved){
                                // Posted to the main looper so that the button's text and listener
                                // are changed on the UI thread.
                                findUiHandler().post(() -> {
                                            removeAdsPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                            buyButton.setText(removeAdsPrice);
                                            buyButton.setOnClickListener(v -> {
                                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build());
                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                        .build();

                                                // The outcome arrives through
                                                // purchasesUpdatedListener, which saves the
                                                // remove-ads flag and disables the button.
                                                billingClient.launchBillingFlow(activity, billingFlowParams);
                                            });
                                        }
                                );
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Queries the in-app purchases the user already owns and records each product id of a
     * PURCHASED entry as a true preference flag. For example, an owned "bgsnow" makes
     * fillThemeVector mark the Snow theme as owned. Any of the three remove-ads ids also sets the
     * current remove-ads key.
     */
    public void getAllPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult1, List<Purchase> list) {
                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                !purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        }

                        // Pending or other non-final purchases grant nothing.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }

                        for (String skus : purchase.getProducts()) {
                            savePreferences(skus, true);
                            if (skus.equals("removeads2017") || skus.equals("removeads2022") || skus.equals("removeads2024")) {
                                savePreferences(skuremoveads, true);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the fifteen themes from scratch, so repeated calls do not duplicate entries.
     * Entries 0 to 2 are free and always owned. Entries 3 to 14 are owned when the preference flag
     * named by their SKU is true, as getAllPurchases writes it. productIds is then rebuilt from
     * the new list.
     */
    private void fillThemeVector() {
        allThemes.clear();

        // freebies
        allThemes.add(new Theme(0, R.drawable.bg, "Beach", "bg", true));
        allThemes.add(new Theme(1, R.drawable.bg2, "Sunset", "bg2", true));
        allThemes.add(new Theme(2, R.drawable.bg3, "Lake", "bg3", true));


        // premium ones
        allThemes.add(new Theme(3, R.drawable.bgtsunset, "Tropical Sunset", "bgtsunset",sharedPreferences.getBoolean("bgtsunset", false)));
        allThemes.add(new Theme(4, R.drawable.bggreenhills, "Green Hills", "bggreenhills",sharedPreferences.getBoolean("bggreenhills", false)));
        allThemes.add(new Theme(5, R.drawable.bgsnow, "Snow", "bgsnow",sharedPreferences.getBoolean("bgsnow", false)));
        allThemes.add(new Theme(6, R.drawable.bgmountains, "Mountains", "bgmountains",sharedPreferences.getBoolean("bgmountains", false)));
        allThemes.add(new Theme(7, R.drawable.bgzen, "Zen", "bgzen",sharedPreferences.getBoolean("bgzen", false)));
        allThemes.add(new Theme(8, R.drawable.bgmountainlake, "Mountain Lake", "bgmountainlake",sharedPreferences.getBoolean("bgmountainlake", false)));
        allThemes.add(new Theme(9, R.drawable.bgbuddha, "Buddha", "bgbuddha",sharedPreferences.getBoolean("bgbuddha", false)));
        allThemes.add(new Theme(10, R.drawable.bgsunsetlake, "Sunset Lake", "bgsunsetlake",sharedPreferences.getBoolean("bgsunsetlake", false)));
        allThemes.add(new Theme(11, R.drawable.bgwaterfall, "Waterfall", "bgwaterfall",sharedPreferences.getBoolean("bgwaterfall", false)));
        allThemes.add(new Theme(12, R.drawable.bgforest, "Forest", "bgforest",sharedPreferences.getBoolean("bgforest", false)));
        allThemes.add(new Theme(13, R.drawable.bgbeachhammock, "Beach Hammock", "bgbeachhammock",sharedPreferences.getBoolean("bgbeachhammock", false)));
        allThemes.add(new Theme(14, R.drawable.bgcocktails, "Cocktails", "bgcocktails",sharedPreferences.getBoolean("bgcocktails", false)));

        setSKUs();

    }


    /**
     * Keeps the chosen units contiguous: checking a unit pulls in the units between it and the
     * others already shown, and unchecking a middle unit drops the ones it would strand. Calling
     * setChecked on another box fires that box's listener when its state changes, so rules chain.
     * For example, checking seconds with years on checks months; months then checks days, days
     * checks hours, and hours checks minutes. The flags change immediately but are saved only by
     * saveData.
     */
    private void saveShownUnits() {
        showYears.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Years next to any smaller shown unit needs months in between.
                if (showYears.isChecked()) {
                    bshowYears = true;
                    showYears.setChecked(true);
                    if (bshowDays || bshowMins || bshowHours || bshowSecs) {
                        showMonths.setChecked(true);
                        bshowMonths = true;
                    }
                } else if (showYears.isChecked() == false) {
                    bshowYears = false;

                }
            }
        });

        showMonths.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (showMonths.isChecked()) {
                    bshowMonths = true;
                    if (bshowHours || bshowMins || bshowSecs) {
                        bshowDays = true;
                        showDays.setChecked(true);
                    }
                } else if (showMonths.isChecked() == false) {
                    bshowMonths = false;
                    showYears.setChecked(false);
                    bshowYears = false;
                }
            }
        });
        showDays.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (showDays.isChecked()) {
                    bshowDays = true;
                    if (bshowMins || bshowSecs) {
                        bshowHours = true;
                        showHours.setChecked(true);
                    }
                } else if (showDays.isChecked() == false) {
                    bshowDays = false;
                    showMonths.setChecked(false);
                    bshowMonths = false;
                }
            }
        });
        showHours.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Hours always brings minutes and seconds with it.
                if (showHours.isChecked()) {
                    bshowHours = true;
                    bshowSecs = true;
                    showSecs.setChecked(true);
                    showMins.setChecked(true);
                    bshowMins = true;
                } else if (showHours.isChecked() == false) {
                    bshowHours = false;
                    if (bshowDays) {
                        showMins.setChecked(false);
                        showSecs.setChecked(false);
                    } else {
                        if (bshowDays) showMins.setChecked(false);
                    }
                }
            }
        });
        showMins.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (showMins.isChecked()) {
                    if (bshowDays) {
                        showHours.setChecked(true);
                        bshowHours = true;
                    }
                    bshowMins = true;
                } else if (showMins.isChecked() == false) {
                    bshowMins = false;
                    if (bshowHours) {
                        bshowSecs = false;
                        showSecs.setChecked(false);
                    }
                }
            }
        });
        showSecs.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Seconds pulls in every unit from the largest one shown down to minutes. The
                // three checks run in order, so a cascade started by an earlier check is visible
                // to the later ones.
                if (showSecs.isChecked()) {
                    bshowSecs = true;
                    if (bshowYears) {
                        bshowMonths = true;
                        showMonths.setChecked(true);
                        bshowMins = true;
                        showMins.setChecked(true);
                    }
                    if (bshowMonths) {
                        bshowDays = true;
                        showDays.setChecked(true);
                        bshowMins = true;
                        showMins.setChecked(true);
                    }
                    if (bshowDays || bshowHours) {
                        bshowHours = true;
                        showHours.setChecked(true);
                        bshowMins = true;
                        showMins.setChecked(true);
                    }
                } else if (showSecs.isChecked() == false) {
                    bshowSecs = false;
                }
            }

        });
    }

    /**
     * A non-cancelable dialog, so only Save or Cancel closes it. The text field starts with the
     * current phrase, and Save updates the static phrase, its label and the stored "cdphrase".
     */
    public void showPhraseDialog() {

        View promptUserInput = LayoutInflater.from(context).inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog1);

        alertDialogBuilder.setView(promptUserInput);
        TextView title = promptUserInput.findViewById(R.id.dialogTitle);
        title.setText("Phrase");
        final EditText userInputDialogEditText = promptUserInput
                .findViewById(R.id.userInputDialog);
        userInputDialogEditText.setText(cdphrase);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cdphrase = userInputDialogEditText.getText().toString();
                        phraseTV.setText(cdphrase);
                        savePreferences("cdphrase", cdphrase);

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Replaces the settings layout with a grid of every theme. A free or owned theme is saved and
     * applied directly; any other theme starts a purchase for its SKU, which applies the theme
     * once bought.
     */
    public void showThemes() {
        setContentView(R.layout.theme);
        adapter = new CustomGrid(this, allThemes);
        GridView grid = findViewById(R.id.grid);
        Utils.setUpThemeGrid(this, grid, adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                boolean owned = allThemes.get(pos).isOwned();
                String sku = allThemes.get(pos).getSKU();
                if (pos < startPremiumBGPos) {
                    savePreferences("theme", pos);
                    applyTheme(pos);
                } else {
                    if(owned){
                        savePreferences("theme", pos);
                        applyTheme(pos);
                    }else{
                        List<String> productIdsTmpList = new ArrayList<>();
                        productIdsTmpList.add(sku);
                        // Posted to the main looper so the purchase flow is launched from the UI
                        // thread.
                        findUiHandler().post(() -> {
                            launchBillingFlowForTheme(productIdsTmpList, pos);

                        });
                    }

                }
            }
        });
    }

    /**
     * Runs on the UI thread because billing callbacks call it too. It stores the index as both
     * "theme" and "position", then recreates the activity so onCreate rebuilds the settings screen
     * from those stored values. apply() updates the in-memory preferences at once, so the read of
     * "theme" just after the write sees the new index.
     */
    private void applyTheme(int pos) {
        runOnUiThread(() -> {
            setContentView(R.layout.settings);
            savePreferences("theme", pos);
            savePreferences("position", pos);
            themeID = sharedPreferences.getInt("theme", 0);
            themeImg.setImageResource(allThemes.get(pos).getImage());
            setUserTheme(pos);
            recreate();
        });
    }


    /**
     * Looks up details for the requested SKUs and launches a purchase flow for each returned
     * product whose id was requested. An empty result launches nothing. The outcome arrives in
     * purchasesUpdatedListener, which maps the SKU back to a theme index.
     */
    private void launchBillingFlowForTheme(List<String> productIds, int pos) {

        List<QueryProductDetailsParams.Product> productList = productIds.stream().map(sku -> QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build()).collect(Collectors.toList());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                for (ProductDetails productDetails : list) {
                    String productId = productDetails.getProductId();
                    String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                    if (productIds.contains(productId)) {
                        String sku2 = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }

                }
            }
        });

    }


    /**
     * Shows the theme's image as the screen background; CENTER_CROP fills the view while keeping
     * the image's aspect ratio.
     */
    private void setUserTheme(int pos) {
        bg = allThemes.get(pos).getImage();

        bgImage.setImageResource(bg);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Offers the two styles with their preview images, opened at the stored "style" index. Every
     * selection is saved immediately, including the callback the spinner fires for its initial
     * selection, which rewrites the same value.
     */
    private void setUpSpinnerForStyle() {
        style_spinner = findViewById(R.id.spinnerstyle);
        int activepos = sharedPreferences.getInt("style", 0);
        style_spinner.setAdapter(new MyCustomAdapter(Settings2024.this, R.layout.rowstyle, styles, styleimages, "style"));
        style_spinner.setSelection(activepos);
        style_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        int pos = style_spinner.getSelectedItemPosition();
                        savePreferences("style", pos);

                        if (arg1 != null) {
                            arg1.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }


    /**
     * Spinner adapter that shows each entry as a row from the given layout, holding a label and an
     * icon. The values and image arrays are parallel, so they must have the same length. An icon
     * is shown only when the type is "style".
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        private final String[] values;
        private final String type;
        private final Integer[] image;
        private final int textViewResourceId;

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects, Integer[] image, String type) {
            super(context, textViewResourceId, objects);
            this.values = objects;
            this.type = type;
            this.image = image;
            this.textViewResourceId = textViewResourceId;
        }

        /**
         * The closed spinner and its drop-down list use the same custom row.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        /**
         * Inflates a fresh row on every call rather than reusing convertView; that is cheap with
         * only two entries.
         */
        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(textViewResourceId, parent, false);
            TextView label = row.findViewById(R.id.themename);
            label.setText(values[position]);

            ImageView icon = row.findViewById(R.id.icon);
            if (type.equals("style")) {
                icon.setImageResource(image[position]);
            }


            return row;
        }

    }

    /**
     * Opens in 12-hour mode (the false flag) at mHour:mMin.
     */
    private void showTimePicker(View view) {
        mTimePickerDialog = new TimePickerDialog(view.getContext(), R.style.TimeDialogTheme1, mTimeSetListener, mHour, mMin, false);
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.show();
    }

    private void showDatePicker(View view) {
        // The picker wants a zero-based month, so the stored one-based month is reduced by 1; for
        // example, a stored 7 opens at July.
        mDatePickerDialog = new DatePickerDialog(view.getContext(), R.style.DateDialogTheme1, mDateSetListener, year, month - 1, day);

        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.show();
    }

    /**
     * Assigned in an instance initializer, so the listener exists before onCreate runs. It
     * receives a zero-based month, copies the date into mCalendar, and lets updateDisplay persist
     * it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    {
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                mCalendar.set(Calendar.YEAR, mYear);
                mCalendar.set(Calendar.MONTH, mMonth);
                mCalendar.set(Calendar.DATE, mDay);
                updateDisplay();
            }
        };
    }


    /**
     * Stores the raw 24-hour hour and the minute, alongside the 12-hour label that updateTime
     * saves.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minute);
            mCalendar.set(Calendar.AM_PM, mCalendar.get(Calendar.AM_PM));
            updateTime(hourOfDay, minute);
            savePreferences("hour", hourOfDay);
            savePreferences("minute", minute);
        }

    };

    /**
     * Renders mCalendar's date into the label and persists its parts, with month one-based. For
     * example, picking 7 July 2027 gives MONTH 6, so mon is 7 and eventDate is "07/07/2027". It
     * also refreshes year, month and day so the date picker reopens at the chosen date.
     */
    private void updateDisplay() {
        eventdateTV.setText(dateFormat.format(mCalendar.getTime()));
        int mon = mCalendar.get(Calendar.MONTH) + 1;
        year = mCalendar.get(Calendar.YEAR);
        month = mon;
        day = mCalendar.get(Calendar.DATE);
        // The month's name comes from Misc.getMonthName and is stored alongside the number.
        String monthname = Misc.getMonthName(mon);
        savePreferences("month", mon);
        savePreferences("monthname", monthname);
        savePreferences("year", mCalendar.get(Calendar.YEAR));
        savePreferences("day", mCalendar.get(Calendar.DATE));
        savePreferences("eventDate", eventdateTV.getText().toString());
    }

    /**
     * Converts a 24-hour time into a 12-hour label. Hour 0 becomes 12 AM, 1 to 11 stay AM, 12
     * stays 12 PM, and 13 to 23 lose 12 and become PM. Minutes are zero-padded, so 17:05 becomes
     * "5:05 PM".
     */
    private void updateTime(int hours, int minutes) {
        String timeSet = "PM";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutesST = String.valueOf(minutes);
        if (minutes < 10) minutesST = "0" + minutesST;

        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutesST).append(" ").append(timeSet).toString();
        eventtimeTV.setText(aTime);
        savePreferences("timeStr", aTime);
    }

    /**
     * Each overload writes one key with apply(), which updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(Settings2024.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();

    }

    private void savePreferences(String key, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(Settings2024.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void savePreferences(String key, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(Settings2024.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The only place the six unit flags are persisted; it is called from Save and from Back.
     */
    public void saveData() {
        savePreferences("showYears", bshowYears);
        savePreferences("showMonths", bshowMonths);
        savePreferences("showDays", bshowDays);
        savePreferences("showHours", bshowHours);
        savePreferences("showMins", bshowMins);
        savePreferences("showSecs", bshowSecs);

    }

    /**
     * Toasts shown through the application context.
     */
    public void showMsgAlreadyPaid() {
        Toast.makeText(getApplicationContext(),
                "Thank you. You already paid for this background. You can use it now.", Toast.LENGTH_SHORT)
                .show();
    }

    public void showMsgPaidBG() {
        Toast.makeText(getApplicationContext(),
                "Thank you. You can use this background now.", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The connection is ended only when the client is ready. The field is then nulled, which is
     * the signal onResume uses to build a new client.
     */
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Ends billing whenever the screen stops; onResume builds and connects a replacement client on
     * return.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the client if onStop or onDestroy discarded it, reusing the same purchase listener,
     * and connects it if it is not ready. It then refreshes stored purchases and rebuilds the
     * theme list so ownership read from preferences is current. Any exception from these steps is
     * logged, not thrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        }

        if (!billingClient.isReady()) {
            connectToGooglePlayBillingNew();
        }
        try {
            getAllPurchases();
            fillThemeVector();
            setUserTheme(themeID);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }


    /**
     * Saves the unit flags before leaving; unlike Save, it returns without starting MainActivity.
     */
    public void onBackPressed() {
        saveData();
        this.finish();
        super.onBackPressed();
    }


    /**
     * Returns true only when an active network exists and is connected or connecting; a missing
     * connectivity service or no active network gives false.
     */
    public static boolean isConnectedToNetwork(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null)
                if (netinfo.isConnectedOrConnecting())
                    result = true;
        }
        return result;
    }


    /**
     * Builds an invitation body in HTML and converts it with HtmlCompat so that the <br> tags
     * become line breaks. ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email
     * apps. If no such app is installed, a toast is shown instead of a crash.
     */
    protected void sendEmail(String web) {
        String count = getResources().getString(R.string.app_name);

        String text = "Hi, <br>I'm using this " + count + " and thought you might like it, too.<br><br>";
        String download = "Download " + count + ": " + Uri.parse("https://www.download-site.example/");
        text = text + download;

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, web);
        emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        try {
            this.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Settings2024.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns a new handler on each call; whatever is posted to it runs on the UI thread.
     */
    private Handler findUiHandler() {
        return new Handler(Looper.getMainLooper());
    }

}
