package ru.fendabex.KapukiKanuki.utils;

/**
 * Stand-in for in-app billing's SkuDetails (a billing service, not rebuilt).
 */
public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
