package com.garrarex.android.pay;

import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

/**
 * PayPal SDK: its service runs while the app runs, with the app's configuration (live
 * environment).
 */
public class Paypal {

    private static final PayPalConfiguration CONFIG = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .acceptCreditCards(false);

    /** The configuration payments are started with. */
    public static PayPalConfiguration getConfig() {
        return CONFIG;
    }

    /**
     * Starts PayPalService with CONFIG. stopService ends it through an intent for the same service
     * class.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        // The service takes its environment from this extra, so it runs in production with card
        // payments off.
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, CONFIG);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PayPalService.class));
    }
}
