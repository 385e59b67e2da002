/*
 * Launches the main screen through Host and checks its state at start. It checks what one tap of
 * Scan asks the scanner for and what a valid result stores. It also checks how a wrong check
 * digit, a cancel and Clear change the scanned text, the length line and the stored count.
 */
package com.calrino.qrsend;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start, Scan and Clear on the main screen, as the app starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsPromptCountAndHalfWidthButtons() throws Exception {
        Activity main = Host.startLauncher().get();
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getApplication() instanceof Globals);
        assertEquals("Scan a QR code", Host.text(main, R.id.textBarType));
        assertEquals("0", Host.text(main, R.id.txtResult));
        assertEquals("LEN = 0", Host.text(main, R.id.textViewLen1));
        // The toast at start names the current barcode type.
        assertEquals("QR code", ShadowToast.getTextOfLatestToast());
        // Each of the two buttons takes half of the screen width.
        int half = main.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(half, main.findViewById(R.id.btnscan).getWidth());
        assertEquals(half, main.findViewById(R.id.btnClear).getWidth());
    }

    @Test
    public void scanStartsScannerAndStoresValidCode() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer the app creates, so the test can check the scan
        // sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<? extends Activity> app = Host.startLauncher();
        Activity main = app.get();
        Intent request = Host.scan(app, "4901234567894", "EAN_13");

        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        assertEquals(CaptureActivityPortrait.class.getName(), request.getComponent().getClassName());
        // With the default QR type, the request limits the formats to QR_CODE and uses the
        // matching prompt.
        assertEquals("QR_CODE", request.getStringExtra("SCAN_FORMATS"));
        assertEquals("Scan a QR code", request.getStringExtra("PROMPT_MESSAGE"));
        assertTrue(request.getBooleanExtra("SCAN_ORIENTATION_LOCKED", false));

        assertEquals("4901234567894", Host.text(main, R.id.textViewScannedData1));
        // The label shows the check digit computed from the first 12 digits, here 4.
        assertEquals("EAN13: C/D= 4", Host.text(main, R.id.textViewLen1));
        // The scan matches its check digit, so it is stored and the count becomes 1.
        assertEquals("1", Host.text(main, R.id.txtResult));
        assertEquals("4901234567894", ShadowToast.getTextOfLatestToast());
        // The first player created is playing after a valid scan.
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void wrongCheckDigitAndCancelStoreNothing() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        Activity main = app.get();
        Host.scan(app, "4901234567890", "EAN_13");
        assertEquals("4901234567890", Host.text(main, R.id.textViewScannedData1));
        // The scanned last digit 0 differs from the computed 4, so the scan is shown but not
        // stored.
        assertEquals("EAN13: C/D= 4", Host.text(main, R.id.textViewLen1));
        assertEquals("0", Host.text(main, R.id.txtResult));

        // A null format makes Host return RESULT_CANCELED with no data.
        Host.scan(app, null, null);
        assertEquals("Cancelled Scan", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Host.text(main, R.id.txtResult));
    }

    @Test
    public void clearEmptiesScanAndShowsPromptAndCount() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        Activity main = app.get();
        Host.scan(app, "HELLO", "QR_CODE");
        // QR data gets its length on the label instead of a check digit.
        assertEquals("LEN = 5", Host.text(main, R.id.textViewLen1));

        main.findViewById(R.id.btnClear).performClick();
        assertEquals("", Host.text(main, R.id.textViewScannedData1));
        assertEquals("LEN = 0", Host.text(main, R.id.textViewLen1));
        assertEquals("Scan a QR code", Host.text(main, R.id.textBarType));
        // Clear resets the shown scan, the label and the prompt, but the stored count stays at 1.
        assertEquals("1", Host.text(main, R.id.txtResult));
    }
}
