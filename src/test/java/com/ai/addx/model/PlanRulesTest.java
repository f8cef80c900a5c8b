package com.ai.addx.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.addx.model.response.TierListResponseV2.DataBean.TierBean;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

    @Test
    public void aPlanIsFullAtItsMaximumAndOverfullPastIt() {
        VimManagerBean plan = new VimManagerBean();
        plan.activeDeviceList = new ArrayList<>(Collections.nCopies(2, new PaySupportDevice()));
        plan.notSupportSnList = Collections.singletonList("sn-x");
        assertFalse(plan.hadMaxedNumber());

        plan.maxDeviceNum = 2;
        assertTrue(plan.hadMaxedNumber());
        assertFalse(plan.hadMaxed());
        plan.activeDeviceList.add(new PaySupportDevice());
        assertTrue(plan.hadMaxed());

        assertTrue(plan.doNotSupport("sn-x"));
        assertFalse(plan.doNotSupport("sn-y"));
    }

    @Test
    public void onlyABirdPlanWithAFreeProductOffersTheFreeItem() {
        TierBean tier = new TierBean();
        tier.freeProduct = new TierBean.FreeProduct();
        assertTrue(tier.haveFreeProduct());
        assertFalse(tier.birdFreeItemExit());

        tier.tierType = TierBean.TIER_TYPE_BIRD;
        assertTrue(tier.birdFreeItemExit());
        assertFalse(tier.birdReceived());
        tier.freeProduct.received = true;
        assertTrue(tier.birdReceived());
    }
}
