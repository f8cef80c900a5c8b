package com.a4x.paymentcore;

/** A product to pay for: the store it is sold through, its id there, and whether it renews. */
public class Product {
    private final PayType payType;
    private final String id;
    private final boolean isSub;

    private Product(PayType payType, String id, boolean isSub) {
        this.payType = payType;
        this.id = id;
        this.isSub = isSub;
    }

    public static Product create(PayType payType, String id, boolean isSub) {
        return new Product(payType, id, isSub);
    }

    public PayType getPayType() {
        return payType;
    }

    public String getId() {
        return id;
    }

    /** A subscription (renews itself), as opposed to a one-time product. */
    public boolean isSub() {
        return isSub;
    }

    @Override
    public String toString() {
        return "Product{" + payType + ", id=" + id + ", sub=" + isSub + "}";
    }
}
