/*
 * Built by Gson from one entry of the pay/products reply, so each field keeps the server's key
 * name.
 */
package com.alritra.gamesdk.pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product from the server's product list, with the pay types it may be bought with. prodCount
 * and appInfo (the game's order id) are filled in from the pay request.
 */
public class ProductInfo {
    public String prodId;
    public String prodName;
    public String prodPrice;
    /**
     * PayManager overwrites this from the pay request, whatever the server sent.
     */
    public int prodCount;
    public String appInfo;
    public List<PayType> types = new ArrayList<>();
}
