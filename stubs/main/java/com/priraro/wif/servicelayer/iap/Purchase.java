/*
 * Holds one purchase's order id, SKU and token, fixed at construction.
 */
package com.priraro.wif.servicelayer.iap;

/**
 * Stand-in for the store billing library's record of one purchase.
 */
public class Purchase
{
    private final String m_orderId;
    private final String m_sku;
    private final String m_token;

    public Purchase( String orderId, String sku, String token )
    {
        m_orderId = orderId;
        m_sku = sku;
        m_token = token;
    }

    public String getOrderId()
    {
        return m_orderId;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getToken()
    {
        return m_token;
    }
}
