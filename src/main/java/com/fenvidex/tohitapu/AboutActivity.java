/*
 * Shows the about screen, with a link button and three subscription buttons that are driven by
 * Google Play Billing. onCreate dims the buttons and connects a BillingClient; the setup callback
 * then relabels them through setAvailable or setNotAvailable and sets the shared billingCheck
 * flag. A tap with the flag set queries one subscription SKU and launches the purchase flow. The
 * result comes back to onPurchasesUpdated, which passes each purchase to handlePurchase to be
 * acknowledged and to store the PAID_SUB preference.
 */
package com.fenvidex.tohitapu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is registered as the client's listener in billingCheck(), so every purchase-flow
 * result arrives in onPurchasesUpdated below.
 */
public class AboutActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;

    Button button1Play;
    Button button2Play;
    Button button3Play;
    /**
     * Only onBillingSetupFinished changes this flag, and it is true only after an OK setup; the
     * three click handlers read it to choose between launching a purchase and showing a toast.
     */
    private boolean billingCheck;
    /**
     * Replaced with a new listener object on every handlePurchase call; it is only read when that
     * same call passes it to acknowledgePurchase.
     */
    private AcknowledgePurchaseResponseListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //making it full screen
        try {
            // The empty catch lets onCreate go on to inflate the layout even if this window call
            // throws.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch(NullPointerException e) {

        }

        setContentView(R.layout.activity_about);

        TextView email = (TextView) findViewById(R.id.email);
        TextView moreInfo = (TextView) findViewById(R.id.moreinfo);
        Button buttonPatreon = (Button) findViewById(R.id.buttonpatreon);

        button1Play = (Button) findViewById(R.id.button1play);
        button2Play = (Button) findViewById(R.id.button2play);
        button3Play = (Button) findViewById(R.id.button3play);

        //show a waiting state on the buttons until billing is set up
        email.setMovementMethod(LinkMovementMethod.getInstance());
        moreInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // The buttons stay at 30% opacity with the waiting text until the asynchronous setup
        // callback relabels them.
        button1Play.setText(getString(R.string.please_wait));
        button1Play.setAlpha(0.30f);
        button2Play.setText(getString(R.string.please_wait));
        button2Play.setAlpha(0.30f);
        button3Play.setText(getString(R.string.please_wait));
        button3Play.setAlpha(0.30f);

        //starting google play billing
        billingCheck = false;
        // This only starts the connection; the result arrives later in onBillingSetupFinished, so
        // billingCheck stays false and taps only show a toast until then.
        billingCheck();

        buttonPatreon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target address comes from the urlpatreon string resource and opens in
                // whichever app handles ACTION_VIEW for it.
                Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.urlpatreon)));
                startActivity(uriIntent);
            }
        });

        button1Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When billing is not ready, the tap only echoes the button's current label, with
                // newlines turned into spaces; for example "Please\nwait" is shown as "Please
                // wait".
                if (billingCheck) {
                    // Exactly one SKU id is requested, as a subscription (SUBS), not as a one-time
                    // product.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(getString(R.string.subscription1));

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // If the id matches no product the list is empty, so no flow launches
                            // and the user sees nothing; only the first entry is ever used.
                            if (!skuDetailsList.isEmpty()) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                // The purchase outcome is not returned here; the library delivers
                                // it to onPurchasesUpdated.
                                billingClient.launchBillingFlow(AboutActivity.this, flowParams);
                            }
                        }
                    });
                } else {
                    showToastShort(button1Play.getText().toString().replaceAll("\n", " "));
                }
            }
        });

        button2Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the first button, but for the subscription2 SKU.
                if (billingCheck) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(getString(R.string.subscription2));

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (!skuDetailsList.isEmpty()) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(AboutActivity.this, flowParams);
                            }
                        }
                    });
                } else {
                    showToastShort(button1Play.getText().toString().replaceAll("\n", " "));
                }
            }
        });

        button3Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the first button, but for the subscription3 SKU.
                if (billingCheck) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(getString(R.string.subscription3));

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (!skuDetailsList.isEmpty()) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(AboutActivity.this, flowParams);
                            }
                        }
                    });
                } else {
                    showToastShort(button1Play.getText().toString().replaceAll("\n", " "));
                }
            }
        });
    }

    /**
     * Only the OK result with a non-null list leads to acknowledgement; the cancel case restores
     * the normal labels, and every other code marks the buttons not available.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   List<Purchase> purchases) {
        //response received after the purchase flow is closed
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // finish() is called before the loop, but the loop still runs to the end within this
            // same call.
            finish();
            for (final Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // After a cancelled flow, the toast confirms the cancellation and setAvailable
            // restores the normal labels so the user can try again.
            showToast(getResources().getString(R.string.user_canceled));
            Log.i("ONPURCHASE CANCEL", "yes: "+billingResult.getDebugMessage());
            setAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            setNotAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            setNotAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            setNotAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            setAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            setNotAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            setNotAvailable();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            setNotAvailable();
        } else {
            // Handle any other error codes.
            setNotAvailable();
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so a pending purchase is skipped here.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // A response code of 0 is BillingResponseCode.OK. Only then is the thank-you
                    // toast shown and PAID_SUB written as true to the default shared preferences.
                    if(billingResult.getResponseCode() == 0) {
                        showToast(getResources().getString(R.string.god_bless));
                        PreferenceManager.getDefaultSharedPreferences(AboutActivity.this)
                                .edit()
                                .putBoolean("PAID_SUB", true)
                                .apply();
                    }
                }
            };
            // A purchase that is already acknowledged skips this call, so its listener never runs
            // and PAID_SUB is not written on that path.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    /**
     * Builds the client with this activity as its purchase listener and starts an asynchronous
     * connection, then maps the setup result onto the flag and the button state.
     */
    private void billingCheck() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only OK enables purchasing. For example, USER_CANCELED during setup shows the
                // normal labels, but billingCheck stays false, so a tap still only shows a toast.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    billingCheck = true;
                    Log.i("INITIALIZED READY", "yes");
                    setAvailable();
                } else {

                    Log.i("INITIALIZED READY", "no: "+billingResult.getDebugMessage());
                    billingCheck = false;

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        setNotAvailable();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        setNotAvailable();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        setNotAvailable();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        setAvailable();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                        setNotAvailable();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                        setNotAvailable();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        setNotAvailable();
                    } else {
                        // Handle any other error codes.
                        setNotAvailable();
                    }
                }
            }
            // No reconnect is attempted when the service disconnects, and billingCheck keeps its
            // last value.
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * Greys out all three buttons (30% opacity) with the not_available label. Click handling still
     * depends only on billingCheck.
     */
    private void setNotAvailable() {
        button1Play.setText(getString(R.string.not_available));
        button1Play.setAlpha(0.30f);
        button2Play.setText(getString(R.string.not_available));
        button2Play.setAlpha(0.30f);
        button3Play.setText(getString(R.string.not_available));
        button3Play.setAlpha(0.30f);
    }

    /**
     * Restores full opacity and each button's own label from the botton1play to botton3play
     * strings.
     */
    private void setAvailable() {
        button1Play.setText(getString(R.string.botton1play));
        button1Play.setAlpha(1.f);
        button2Play.setText(getString(R.string.botton2play));
        button2Play.setAlpha(1.f);
        button3Play.setText(getString(R.string.botton3play));
        button3Play.setAlpha(1.f);
    }
    //this function displays a toast with the given message as parameter, toast is used to give feedback to the user on screen in an unintrusive way
    private void showToast(String message) {
        // A long toast centred on screen. getView() can return null, so the text is enlarged only
        // when a default view exists.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        if (toast.getView() != null) {
            // The cast assumes the first child of the toast's view is a TextView; setTextSize(18)
            // is in scaled pixels.
            TextView messageTextView = (TextView) ((ViewGroup)toast.getView()).getChildAt(0);
            messageTextView.setTextSize(18);
        }
        toast.show();
    }

    private void showToastShort(String message) {
        // Same as showToast but with the short duration; the purchase buttons use it for their
        // not-ready message.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        if (toast.getView() != null) {
            TextView messageTextView = (TextView) ((ViewGroup)toast.getView()).getChildAt(0);
            messageTextView.setTextSize(18);
        }
        toast.show();
    }
}
