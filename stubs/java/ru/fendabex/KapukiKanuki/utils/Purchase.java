package ru.fendabex.KapukiKanuki.utils;

/**
 * Stand-in for in-app billing's Purchase (a billing service, not rebuilt): the stand-in never completes one.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
