/*
 * data.list holds the plans. Each TierBean carries three product lists, description rows,
 * supported devices and an optional freeProduct. The boolean helpers build on each other:
 * currentBirdType checks tierType, haveFreeProduct checks freeProduct, and birdFreeItemExit and
 * birdReceived combine them.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.CommonProductBean;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.JsonBean;
import com.ai.addx.model.SubProductBean;
import com.ai.addx.model.UpgradeProductBean;

import java.util.List;

/** The cloud plans on sale, each with its products. */
public class TierListResponseV2 extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements JsonBean {
        public List<TierBean> list;

        public List<TierBean> getList() {
            return list;
        }

        /** A plan. A bird plan may give one product away (freeProduct). */
        public static class TierBean implements JsonBean {
            /**
             * The tierType value that marks a bird plan; currentBirdType compares against it.
             */
            public static final int TIER_TYPE_BIRD = 1;

            public int id;
            public int tierType;
            public String subhead;
            /**
             * Integer, so it can be null when no default product is given.
             */
            public Integer defaultProductId;
            /** Id of the free product, filled in on the phone. */
            public Integer localFreeProductId;
            public FreeProduct freeProduct;
            public List<CommonProductBean> commomProductList;
            public List<SubProductBean> subProductList;
            public List<UpgradeProductBean> upgradeProductList;
            public List<TierDescribeListBean> tierDescribeList;
            public List<DeviceBean> supportDeviceList;

            public int getId() {
                return id;
            }

            public String getSubhead() {
                return subhead;
            }

            public List<TierDescribeListBean> getTierDescribeList() {
                return tierDescribeList;
            }

            public boolean currentBirdType() {
                // For example, tierType 1 gives true and 0 gives false.
                return tierType == TIER_TYPE_BIRD;
            }

            public boolean haveFreeProduct() {
                // Checks only that freeProduct is present, so a FreeProduct with productId 0 still
                // counts.
                return freeProduct != null;
            }

            /** This is a bird plan that gives a product away. */
            public boolean birdFreeItemExit() {
                // Needs both conditions: a bird plan without freeProduct gives false, and so does
                // a non-bird plan with one.
                return currentBirdType() && haveFreeProduct();
            }

            /** The free product has already been taken. */
            public boolean birdReceived() {
                // haveFreeProduct is checked first so that received is never read through a null
                // freeProduct. The tier type is not checked, so a non-bird plan whose free product
                // was received also gives true.
                return haveFreeProduct() && freeProduct.received;
            }

            public static class FreeProduct implements JsonBean {
                public int productId;
                /**
                 * When true, birdReceived returns true.
                 */
                public boolean received;
            }

            public static class TierDescribeListBean implements JsonBean {
                public String title;
                public String describe;
                public String url;
            }
        }
    }
}
