// Stand-in for the 9game payment SDK's product (billing service, not rebuilt).
package com.ninegame.payment.sdk;

public class Product {
    private final String currencyId;

    public Product(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrencyId() {
        return currencyId;
    }
}
