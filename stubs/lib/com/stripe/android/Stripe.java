// Stand-in for the Stripe Android SDK's client (the SDK and its payment service can't be had
// here). A billing stand-in answers unpaid: no card is sent anywhere and no token is issued; each
// request ends in onError on the main thread, after a card that fails the phone's own checks is
// refused as such.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

public class Stripe {
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        final Exception error;
        if (card == null || !card.validateCard()) {
            error = new IllegalArgumentException("Your card's details are invalid");
        } else if (publishableKey == null || publishableKey.trim().isEmpty()) {
            error = new IllegalStateException("No publishable key was given");
        } else {
            error = new IllegalStateException("Card payments are not available: no card was saved");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(error));
    }
}
