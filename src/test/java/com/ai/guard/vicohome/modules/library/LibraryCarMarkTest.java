/*
 * Seeds two vehicle marks for one user, opens the Library and answers the car-mark card dialog
 * that it shows: the first card is marked as known, then the dialog is closed. The marked and
 * pushed flags on the LibraryRoutes.CarMark objects show what the app reported to the test cloud.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.openLibrary;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ai.addxsettings.ui.aiassistant.CarMarkCardListDialog;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** Job 7: the Library asks about the vehicles the cameras keep seeing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryCarMarkTest {

    @Test
    public void asksAboutNewVehiclesOnce() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.CarMark blue = library().addCarMark(ann, "Blue car");
        LibraryRoutes.CarMark van = library().addCarMark(ann, "Van");

        openLibrary();
        // The dialog appears asynchronously, so the test polls until it is the latest dialog
        // shown.
        waitUntil("the vehicle cards", () -> ShadowDialog.getLatestDialog() instanceof CarMarkCardListDialog);
        Dialog cards = ShadowDialog.getLatestDialog();
        cards.findViewById(R.id.tv_car_known).performClick();
        waitUntil("the first one known", () -> blue.marked);
        // closing leaves the van asked about, so it is not asked again
        cards.findViewById(R.id.iv_car_close).performClick();
        waitUntil("the van seen", () -> van.pushed);
        // The van was reported as seen but never marked. The blue car was both marked and pushed,
        // and closing dismissed the dialog.
        assertFalse(van.marked);
        assertFalse(cards.isShowing());
        assertTrue(blue.pushed);
    }
}
