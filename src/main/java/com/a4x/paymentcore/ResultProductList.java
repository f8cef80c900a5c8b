package com.a4x.paymentcore;

import com.ai.addx.model.response.ProductDescReponse;
import com.ai.addx.model.response.TierListResponseV2;

import java.util.List;

import kotlin.Pair;

/**
 * PayManager.queryProductsAndDesc's answer: the cloud's plans (with the store's prices where the
 * store was asked) and the purchase texts. isQueryGoogleProduct is whether the products could be
 * priced and so offered.
 */
public class ResultProductList extends Response<Pair<TierListResponseV2.DataBean, ProductDescReponse.DataBean>> {
    private final boolean queryGoogleProduct;

    public ResultProductList(int code, String message, boolean queryGoogleProduct) {
        super(code, message);
        this.queryGoogleProduct = queryGoogleProduct;
    }

    public boolean isQueryGoogleProduct() {
        return queryGoogleProduct;
    }

    public List<TierListResponseV2.DataBean.TierBean> getProductList() {
        return getData() == null || getData().getFirst() == null ? null : getData().getFirst().getList();
    }

    public ProductDescReponse.DataBean getProductDesDate() {
        return getData() == null ? null : getData().getSecond();
    }
}
