// Stand-in for the Stripe Android SDK's token (the SDK is not served here): the id the payment
// service issues for a card, which the app hands to its back end.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
