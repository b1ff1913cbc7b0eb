package com.priraro.wif.servicelayer.iap;

/**
 * Stand-in for the store billing library's product details: only the price is read.
 */
public class SkuDetails
{
    private final String m_price;

    public SkuDetails( String price )
    {
        m_price = price;
    }

    public String getPrice()
    {
        return m_price;
    }
}
