/*
 * Drives each main-menu entry, through Host.open or a direct menu click, and checks the screen or
 * intent it leads to. It also checks the permission requests MainActivity makes at start and
 * through its public check methods, and the dialogs that follow a denial.
 */
package com.calrino.qrsend;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Barcode type, Data list, Privacy policy, App settings, Quit and the permission calls. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void barcodeTypeIsSavedAndFollowed() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        BartypeActivity bartype = Host.open(app, R.id.action_bartype, BartypeActivity.class);
        // QR code is the type shown before anything is saved.
        assertEquals("QR code", Host.text(bartype, R.id.textBartype));
        ((Spinner) bartype.findViewById(R.id.Spinner01)).setSelection(2);
        // Lets the selection callback run before Update is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        bartype.findViewById(R.id.upt).performClick();
        assertEquals("Product barcode", Host.text(bartype, R.id.textBartype));
        assertEquals("Save Complete!", ShadowToast.getTextOfLatestToast());
        Host.back(app, bartype);
        // On resume, the main screen takes the new type's prompt.
        assertEquals("Scan a product barcode", Host.text(app.get(), R.id.textBarType));

        // The next start reads the saved type, as a new process whose globals begin at 0.
        ((Globals) app.get().getApplication()).iBarType = 0;
        // The toast at this start comes from the saved type, since the global was reset to 0
        // above.
        ActivityController<? extends Activity> next = Host.startLauncher();
        assertEquals("Product barcode", ShadowToast.getTextOfLatestToast());
        Intent request = Host.scan(next, "4901234567894", "EAN_13");
        // The product type asks the scanner for the integrator's product formats joined with
        // commas.
        assertEquals(String.join(",", IntentIntegrator.PRODUCT_CODE_TYPES), request.getStringExtra("SCAN_FORMATS"));
        assertEquals("Scan a product barcode", request.getStringExtra("PROMPT_MESSAGE"));
    }

    @Test
    public void dataListDeletesOnOkAndKeepsOnCancel() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        for (String data : new String[]{"A", "B", "C"}) {
            // The three scans are stored as rows numbered 0001 to 0003.
            Host.scan(app, data, "QR_CODE");
        }
        DataListActivity list = Host.open(app, R.id.action_datalist, DataListActivity.class);
        ViewGroup rows = list.findViewById(R.id.layout_top);
        assertEquals(3, rows.getChildCount());
        // A row's visible texts come in screen order: number, timestamp and data.
        assertEquals("0002", Host.texts(rows.getChildAt(1)).get(0));
        assertTrue(Host.texts(rows.getChildAt(1)).get(1).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("B", Host.texts(rows.getChildAt(1)).get(2));

        // The row's second child holds the delete control as its first child.
        ViewGroup deleteColumn = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
        deleteColumn.getChildAt(0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this scan?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel in the confirmation dialog leaves all three rows.
        assertEquals(3, rows.getChildCount());

        deleteColumn.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        // OK removes the middle row, and the remaining rows keep their numbers 0001 and 0003
        // rather than being renumbered.
        assertEquals(Arrays.asList("0001", "0003"),
                Arrays.asList(Host.texts(rows.getChildAt(0)).get(0), Host.texts(rows.getChildAt(1)).get(0)));
    }

    @Test
    public void policyShowsTextAndUpReturns() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        PolicyActivity policy = Host.open(app, R.id.action_policy, PolicyActivity.class);
        // The policy string appears among the visible texts of the window.
        assertTrue(Host.texts(policy.getWindow().getDecorView()).contains(policy.getString(R.string.policy_text)));
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void appSettingsAsksForThisPackagesDetails() throws Exception {
        Activity main = Host.startLauncher().get();
        shadowOf(main).clickMenuItem(R.id.action_app_setting);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data URI names this app's own package, so the system opens its details page.
        assertEquals("package:com.calrino.qrsend", started.getDataString());
    }

    @Test
    public void quitFinishesMainScreen() throws Exception {
        Activity main = Host.startLauncher().get();
        shadowOf(main).clickMenuItem(R.id.action_quit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionsAreRequestedAndDenialShowsRetry() throws Exception {
        MainActivity main = (MainActivity) Host.startLauncher().get();
        // The start shows an explanation dialog first; its positive button triggers the permission
        // request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest all = shadowOf(main).getLastRequestedPermission();
        assertEquals(9, all.requestCode);
        // That request uses code 9 and asks for camera and internet together.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET}, all.requestedPermissions);

        main.checkPermission2();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        // checkPermission2 requests with code 2 and shows a toast explaining why.
        assertEquals(main.getString(R.string.msg_permission_request2), ShadowToast.getTextOfLatestToast());
        main.checkPermission3();
        ShadowActivity.PermissionsRequest internet = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, internet.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.INTERNET}, internet.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(3, internet.requestedPermissions, denied);
        // A denial without a rationale shows no new dialog, so the latest dialog is still the one
        // from the start.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.INTERNET, true);
        main.onRequestPermissionsResult(3, internet.requestedPermissions, denied);
        // Once a rationale is due for INTERNET, the same denial opens a dialog with the retry
        // message.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.msg_permission_retry)));
    }
}
