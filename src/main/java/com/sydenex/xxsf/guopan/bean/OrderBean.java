/*
 * Read-only order description whose fields mirror those of GPSDKGamePayment, except for the
 * current activity, and like InfoBean it can be filled only by reflection. The two prices are text
 * here but floats in the payment.
 */
package com.sydenex.xxsf.guopan.bean;

public class OrderBean {
    private String itemName;
    private String paymentDes;
    /**
     * Kept as a string. MainActivityTest sends "6.5" and finds exactly 6.5f in the SDK payment, so
     * the text is parsed to a float where the payment is built.
     */
    private String itemPrice;
    private String itemOrigPrice;
    private String itemId;
    private int itemCount;
    private String serialNumber;
    private String playerId;
    private String playerNickName;
    private String serverId;
    private String serverName;
    private float rate;

    public String getItemName() {
        return itemName;
    }

    public String getPaymentDes() {
        return paymentDes;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public String getItemOrigPrice() {
        return itemOrigPrice;
    }

    public String getItemId() {
        return itemId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerNickName() {
        return playerNickName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public float getRate() {
        return rate;
    }
}
