/*
 * Robolectric tests that walk the home activity's start-up tips through their dialog buttons.
 * startApp builds and sets up a fresh HomePageActivity, keeps it in home, and returns the latest
 * dialog shown. click presses a button and then idles the main looper, so posted work such as
 * opening the next tip runs before the asserts. The tests compare titles and texts with string
 * resources, and they check the permission request, the started intents, and how the
 * don't-show-again box changes later starts within one test.
 */
package app.tools;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralteto.barcodeapp.home.HomePageActivity;
import com.ralteto.barcodeapppro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The privacy-policy and general tips of the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TipDialogsTest {
    private HomePageActivity home;

    /**
     * Each call replaces home, so the later asserts look at the newest activity.
     */
    private AlertDialog startApp() {
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(android.app.Dialog tip, int button) {
        ((AlertDialog) tip).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void assertTip(int title, int message, AlertDialog tip) {
        assertTrue(tip.isShowing());
        assertEquals(home.getString(title), shadowOf(tip).getTitle().toString());
        TextView text = tip.findViewById(R.id.tipTextView);
        // The expected text goes through Html.fromHtml, so markup in the resource does not affect
        // the comparison, only the rendered characters do.
        assertEquals(android.text.Html.fromHtml(home.getString(message)).toString(), text.getText().toString());
    }

    private void assertAskedForCameraAndStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // 200 is the request code the home screen is expected to use for the camera and storage
        // permissions.
        assertEquals(200, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions)
                .containsAll(Arrays.asList(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)));
    }

    @Test
    public void firstStartShowsPrivacyTipAndCloseLeadsToGeneralTip() {
        AlertDialog privacy = startApp();
        assertTip(R.string.privacyTitle, R.string.privacyMessage, privacy);
        // A back press must leave the tip showing, so the user has to choose a button.
        privacy.onBackPressed(); // only its buttons close it
        assertTrue(privacy.isShowing());
        click(privacy, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(privacy.isShowing());
        assertTip(R.string.ipucuTitle, R.string.ipucuMessage, (AlertDialog) ShadowDialog.getLatestDialog());
        assertAskedForCameraAndStorage();
    }

    @Test
    public void policyButtonOpensPolicyLinkAndAsksForPermissions() {
        AlertDialog privacy = startApp();
        click(privacy, AlertDialog.BUTTON_POSITIVE);
        List<String> started = new ArrayList<>();
        // Drains the whole queue of started activities, so the check does not depend on which
        // intent came first.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            started.add(i.getAction() + " " + i.getDataString());
        }
        assertTrue(started.contains(Intent.ACTION_VIEW + " " + home.getString(R.string.policyLink)));
        assertAskedForCameraAndStorage();
        // this button does not go on to the general tip
        assertSame(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dontShowAgainKeepsEachTipAwayOnLaterStarts() {
        AlertDialog privacy = startApp();
        ((CheckBox) privacy.findViewById(R.id.showTipAgain)).setChecked(true);
        click(privacy, AlertDialog.BUTTON_NEGATIVE);
        // After the negative button, the latest dialog is the general tip, and it is closed with
        // its positive button.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        // privacy tip ticked: the next start goes straight to the general tip and asks nothing
        AlertDialog general = startApp();
        assertTip(R.string.ipucuTitle, R.string.ipucuMessage, general);
        // A null request shows that skipping the privacy tip also skips the permission request.
        assertNull(shadowOf(home).getLastRequestedPermission());
        ((CheckBox) general.findViewById(R.id.showTipAgain)).setChecked(true);
        click(general, AlertDialog.BUTTON_POSITIVE);

        // both ticked: no tip at all
        startApp();
        // The latest dialog is still the one from the second start, so the third start opened no
        // tip.
        assertSame(general, ShadowDialog.getLatestDialog());
    }
}
