/*
 * Read by Gson from the server's product JSON inside ProductInfo.types, so the field names must
 * match its keys.
 */
package com.alritra.gamesdk.pay.model;

/**
 * One way to pay, as the server lists it for a product: the pay plug-in's name and the text the
 * pay-type dialog shows for it.
 */
public class PayType {
    public String paytype;
    public String name;
}
