/*
 * Immutable holder for one share-of-shelf row: the product and SKU ids and names plus the share
 * id, set once in the constructor and read through getters.
 */
package com.lorvalor.anchor.sos;

/**
 * One share-of-shelf item as listed by SOSReport.
 */
public class ItemList {
    private String productID, productName, skuID, skuName, shareID;

    public ItemList(String productID, String productName, String skuID, String skuName, String shareID) {
        this.productID = productID;
        this.productName = productName;
        this.skuID = skuID;
        this.skuName = skuName;
        this.shareID = shareID;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getSkuID() {
        return skuID;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getShareID() {
        return shareID;
    }
}
