// Plain stand-in for the billing client's purchase; the one-letter members keep the client's names:
// f() products, c() purchase state, g() acknowledged, d() purchase token.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products;
    private final int state;
    private final boolean acknowledged;
    private final String token;

    /**
     * The real class parses these from purchase JSON.
     */
    public Purchase(List<String> products, int state, boolean acknowledged, String token) {
        this.products = products;
        this.state = state;
        this.acknowledged = acknowledged;
        this.token = token;
    }

    public List<String> f() {
        return products;
    }

    public int c() {
        return state;
    }

    public boolean g() {
        return acknowledged;
    }

    public String d() {
        return token;
    }
}
