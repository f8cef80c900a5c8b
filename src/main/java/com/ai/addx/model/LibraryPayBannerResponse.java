/*
 * Models a server reply whose data part describes a paid-plan banner: a notice flag, count,
 * message and type, a recommended VIP product and an upgrade button label. The outer class only
 * holds the PayBannerData object. Callers reach it through getData and then its getters, which
 * return whatever was stored, with no checks or defaults.
 */
package com.ai.addx.model;

import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.cloudsave.UserVipResponse;

public final class LibraryPayBannerResponse extends BaseResponse {
    private PayBannerData data;

    public final PayBannerData getData() {
        return this.data;
    }

    public final void setData(PayBannerData payBannerData) {
        this.data = payBannerData;
    }

    /**
     * The Boolean and Integer fields are boxed, so any value that is never set stays null. Callers
     * must null-check before unboxing: for example, if (getNotifyCount() > 0) throws
     * NullPointerException when the count is null.
     */
    public static final class PayBannerData implements JsonBean {
        private Boolean notify;
        private Integer notifyCount;
        private String notifyMessage;
        private Integer notifyType;
        private UserVipResponse.VipProduct recommendProduct;
        private String upgradeFreeBtn;

        public final Boolean getNotify() {
            return this.notify;
        }

        public final Integer getNotifyCount() {
            return this.notifyCount;
        }

        public final String getNotifyMessage() {
            return this.notifyMessage;
        }

        public final Integer getNotifyType() {
            return this.notifyType;
        }

        public final UserVipResponse.VipProduct getRecommendProduct() {
            return this.recommendProduct;
        }

        public final String getUpgradeFreeBtn() {
            return this.upgradeFreeBtn;
        }

        public final void setNotify(Boolean bool) {
            this.notify = bool;
        }

        public final void setNotifyCount(Integer num) {
            this.notifyCount = num;
        }

        public final void setNotifyMessage(String str) {
            this.notifyMessage = str;
        }

        public final void setNotifyType(Integer num) {
            this.notifyType = num;
        }

        public final void setRecommendProduct(UserVipResponse.VipProduct vipProduct) {
            this.recommendProduct = vipProduct;
        }

        public final void setUpgradeFreeBtn(String str) {
            this.upgradeFreeBtn = str;
        }
    }
}
