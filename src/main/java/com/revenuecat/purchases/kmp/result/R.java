package com.revenuecat.purchases.kmp.result;

public final class R {
    private R() {
    }
}
