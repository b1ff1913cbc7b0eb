package com.priraro.wif.servicelayer.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the store billing library's inventory: the products' details and owned purchases.
 */
public class Inventory
{
    final Map< String, SkuDetails > m_skuDetails = new HashMap<>();
    final Map< String, Purchase > m_purchases = new HashMap<>();

    public SkuDetails getSkuDetails( String sku )
    {
        return m_skuDetails.get( sku );
    }

    public boolean hasPurchase( String sku )
    {
        return m_purchases.containsKey( sku );
    }

    public Purchase getPurchase( String sku )
    {
        return m_purchases.get( sku );
    }
}
