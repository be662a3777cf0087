package com.revenuecat.purchases.kmp.either;

public final class R {
    private R() {
    }
}
