/*
 * Drives the sleep-plan calls of DeviceConfigViewModel, built on the application with no screen.
 * Each change is checked against the cloud's plan store, and the switch and the plans are also
 * read back through the model's LiveData. A plan covering three days is added, read back, moved to
 * a single day and then deleted. Each step waits on the cloud, so every call has landed before the
 * next one is made.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.SN;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.addx.model.LocalPlanData;
import com.ai.addxbase.mvvm.RxViewModel.State;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel.SleepPlanEditMode;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cloud.ZonesRoutes;

/** Job 4: the sleep-plan switch, a plan added, changed and deleted, each read back from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SleepPlanTest {

    @Test
    public void switchAndPlanAddedEditedDeleted() {
        signedInWithCamera();
        ZonesRoutes cloudPlans = ZonesRoutes.of(cloud().state());
        // The view model needs only the application. Its LiveData is read through getValue(), so
        // no observer or lifecycle is involved.
        DeviceConfigViewModel model = new DeviceConfigViewModel(RuntimeEnvironment.getApplication());

        model.updateSleepSwitchs(SN, true, "KEY_SLEEP_TIME_SWITCH");
        // Waits on the cloud's record of the switch, not on the model, before reading it back
        // through the model.
        waitUntil("the switch", () -> cloudPlans.sleepPlanSwitch(SN));
        model.loadSleepPlanSwitchStatus(SN);
        waitUntil("the switch read back", () -> model.getSleepPlanSwitchStatusLiveData().getValue().first == State.SUCCESS);
        assertTrue(model.getSleepPlanSwitchStatusLiveData().getValue().second);

        LocalPlanData plan = new LocalPlanData();
        plan.serialNumber = SN;
        plan.planDay = Arrays.asList(1, 2, 3);
        plan.startHour = 22;
        plan.startMinute = 30;
        plan.endHour = 30;
        plan.endMinute = 0;
        model.editSleepPlan(plan, SleepPlanEditMode.ADD);
        // The cloud holds one entry per plan day, so days 1, 2 and 3 give three entries.
        waitUntil("the plan", () -> cloudPlans.sleepPlans(SN).size() == 3);

        model.loadSleepPlans(SN);
        waitUntil("the plans read back", () -> model.getSleepPlanLiveData().getValue().first == State.SUCCESS);
        // Reading back groups those three entries into a single plan whose planDay holds all three
        // days.
        assertEquals(1, model.getSleepPlanLiveData().getValue().second.size());
        // The period comes from the read-back plan, so the edit and the delete below carry the
        // cloud's value for this plan.
        plan.period = model.getSleepPlanLiveData().getValue().second.get(0).period;
        assertEquals(Arrays.asList(1, 2, 3), model.getSleepPlanLiveData().getValue().second.get(0).planDay);

        plan.planDay = Arrays.asList(6);
        model.editSleepPlan(plan, SleepPlanEditMode.EDIT);
        // The edited plan covers day 6 only, so the cloud is left with a single entry.
        waitUntil("the changed plan", () -> cloudPlans.sleepPlans(SN).size() == 1);

        model.editSleepPlan(plan, SleepPlanEditMode.DELETE);
        waitUntil("the plan deleted", () -> cloudPlans.sleepPlans(SN).isEmpty());
    }
}
