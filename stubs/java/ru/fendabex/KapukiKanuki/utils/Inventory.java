package ru.fendabex.KapukiKanuki.utils;

import java.util.List;

/**
 * Stand-in for in-app billing's Inventory (a billing service, not rebuilt): the SKUs asked for, their prices,
 * and whether the premium SKU is bought.
 */
public class Inventory {
    private static final String PRICE = "149,00 руб.";

    private final List<String> skus;
    private final boolean bought;

    Inventory(List<String> skus, boolean bought) {
        this.skus = skus;
        this.bought = bought;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skus.contains(sku) ? new SkuDetails(PRICE) : null;
    }

    public boolean hasPurchase(String sku) {
        return bought && skus.contains(sku);
    }
}
