/*
 * Drives the player's animation picker. One test opens it from the first album's player, chooses
 * an entry and checks both the stored setting and the frame shown. Another reopens it after the
 * activity is rebuilt, and a third loads frames under the "ar" qualifier.
 */
package com.pelrovel.hypnosisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class AnimationTest extends AppTest {

    @Test
    public void theListDialogChangesAndStoresTheAnimation() {
        host.start();
        tapFirstAlbum();
        host.top("listen").getView().findViewById(R.id.listen_player_fragment_animation_list_button).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is expected to list eight animations, with "Ocean" at position 2. Picking
        // that position must store "3" in the animation setting.
        assertEquals(8, dialog.getListView().getAdapter().getCount());
        assertEquals("Ocean", dialog.getListView().getAdapter().getItem(2));
        shadowOf(dialog).clickOnItem(2);

        assertEquals("3", new SQLDataSourceSetting().getSetting("animation").value);
        // The animation stub's first child is the frame view; a non-null drawable shows that a
        // frame was actually loaded.
        ViewGroup stub = (ViewGroup) host.main.get().findViewById(R.id.animation_view_stub);
        assertNotNull(((ImageView) stub.getChildAt(0)).getDrawable());
    }

    @Test
    public void theListComesBackWhenTheScreenIsRebuilt() {
        host.start();
        tapFirstAlbum();
        host.top("listen").getView().findViewById(R.id.listen_player_fragment_animation_list_button).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        host.main.recreate();
        // The wait needs both checks: a dialog other than the first one, and showing. Together
        // they prove the rebuilt activity reopened the picker, rather than the old dialog being
        // left over.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3", new SQLDataSourceSetting().getSetting("animation").value);
    }

    @Test
    @Config(qualifiers = "ar")
    public void theFramesShowWhereNumbersHaveOtherDigits() {
        host.start();
        tapFirstAlbum();
        waitForTrack("Instructions");
        ViewGroup stub = (ViewGroup) host.main.get().findViewById(R.id.animation_view_stub);
        assertNotNull(((ImageView) stub.getChildAt(0)).getDrawable());
    }
}
