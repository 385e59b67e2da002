/*
 * Runs the mail settings screen and the send button against a local SMTPS server. saveAccount
 * fills in and stores one provider account. send moves the app's AsyncTask onto a private thread
 * and waits for it. The tests then check what the database, the screen and the server end up with.
 */
package com.calrino.qrsend;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mail settings and Send by mail against a GreenMail server on 127.0.0.1, which the providers' host
 * names point at through src/test/resources/hosts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailTest {
    /**
     * Only the sending test starts a server, so the field stays null in the other tests.
     */
    private GreenMail server;

    @After
    public void stopServer() {
        // The null check lets the tests without a server finish without an error here.
        if (server != null) {
            server.stop();
        }
    }

    /** On the mail settings screen: picks the provider, fills the fields and taps Update. */
    private static void saveAccount(SettingActivity setting, int provider,
                                    String user, String pwd, String from, String to, String name) {
        ((Spinner) setting.findViewById(R.id.Spinner01)).setSelection(provider);
        // Lets the spinner's pending selection callback run before the text fields are written.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) setting.findViewById(R.id.textUser)).setText(user);
        ((EditText) setting.findViewById(R.id.textPwd)).setText(pwd);
        ((EditText) setting.findViewById(R.id.textFrom)).setText(from);
        ((EditText) setting.findViewById(R.id.textTo)).setText(to);
        ((EditText) setting.findViewById(R.id.textFromName)).setText(name);
        // Tapping Update stores the account, and the first test reads it back from tbl_qrsend.
        setting.findViewById(R.id.upt).performClick();
    }

    /** Taps the send button and waits for the mail task; its result reaches the screen. */
    private static void send(Activity main) throws InterruptedException {
        ExecutorService mailTask = Executors.newSingleThreadExecutor();
        // The single-thread executor replaces Robolectric's paused AsyncTask executor, so the mail
        // task really runs on its own thread.
        ShadowPausedAsyncTask.overrideExecutor(mailTask);
        main.findViewById(R.id.fab).performClick();
        // The status text is set on the click itself, before the task has finished.
        assertEquals("Sending…", Host.text(main, R.id.txtResult));
        mailTask.shutdown();
        // Shutting the executor down first makes awaitTermination wait for exactly the one mail
        // task, up to 30 seconds.
        assertTrue(mailTask.awaitTermination(30, TimeUnit.SECONDS));
        // Idling the main looper delivers the task's posted result, so the status text changes
        // from Sending….
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsLoadPickAndUpdate() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        SettingActivity setting = Host.open(app, R.id.action_settings, SettingActivity.class);
        // With no account saved, the screen shows these default values and the server of provider
        // 0.
        assertEquals("account_name", Host.text(setting, R.id.textUser));
        assertEquals("send_to_address@gmail.com", Host.text(setting, R.id.textTo));
        assertEquals("smtp.gmail.com:465", Host.text(setting, R.id.textMailServer));

        // Provider index 2 stores sv_type yahoo and switches the server field to that provider's
        // host and port.
        saveAccount(setting, 2, "me", "pw", "me@example.com", "you@example.com", "Me");
        assertEquals("smtp.mail.yahoo.co.jp:465", Host.text(setting, R.id.textMailServer));
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new MyOpenHelper(setting).getReadableDatabase();
        // Only the row marked selected = 1 is read, which is the account that Update just saved.
        Cursor cur = db.rawQuery("SELECT sv_type, user, pwd, from_addr, to_addr, from_name FROM tbl_qrsend WHERE selected = 1", null);
        assertTrue(cur.moveToFirst());
        assertEquals("yahoo|me|pw|me@example.com|you@example.com|Me", cur.getString(0) + "|" + cur.getString(1)
                + "|" + cur.getString(2) + "|" + cur.getString(3) + "|" + cur.getString(4) + "|" + cur.getString(5));
        cur.close();
        db.close();

        // The up arrow finishes the settings screen.
        shadowOf(setting).clickMenuItem(android.R.id.home);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void sendMailsStoredScansAndEmptiesThem() throws Exception {
        // Port 465 with SMTPS matches the port shown for provider 0, so the app's connection
        // reaches this server.
        server = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        server.start();
        // The login must match the user and password that saveAccount stores below.
        server.setUser("me@example.com", "me", "secret");
        ActivityController<? extends Activity> app = Host.startLauncher();
        Activity main = app.get();
        Host.scan(app, "HELLO", "QR_CODE");
        Host.scan(app, "WORLD", "QR_CODE");
        SettingActivity setting = Host.open(app, R.id.action_settings, SettingActivity.class);
        saveAccount(setting, 0, "me", "secret", "me@example.com", "you@example.com", "Scanner");
        Host.back(app, setting);

        send(main);
        assertEquals("Mail sent", Host.text(main, R.id.txtResult));
        MimeMessage[] received = server.getReceivedMessages();
        // Both scans go out in one message.
        assertEquals(1, received.length);
        MimeMessage msg = received[0];
        assertEquals("QR_SCAN_DATA", msg.getSubject());
        InternetAddress from = (InternetAddress) msg.getFrom()[0];
        assertEquals("Scanner <me@example.com>", from.getPersonal() + " <" + from.getAddress() + ">");
        assertEquals("you@example.com", msg.getRecipients(Message.RecipientType.TO)[0].toString());
        // Line ends are turned into plain newlines so the pattern below does not depend on CRLF.
        String body = ((String) msg.getContent()).replace("\r\n", "\n");
        // The body is one header line, then one line per scan in scan order: a timestamp, a comma
        // and the data between the markers. The final newline is optional.
        assertTrue(body, body.matches("QR_SCAN_DATA\\*\\*\\*\n"
                + "<QR_DATA_START>[0-9/]{10} [0-9:]{8},HELLO<QR_DATA_END>\n"
                + "<QR_DATA_START>[0-9/]{10} [0-9:]{8},WORLD<QR_DATA_END>\n?"));

        main.findViewById(R.id.btnClear).performClick();
        // Clear alone keeps the stored count (see MainScreenTest), so a count of 0 shows that the
        // successful send emptied the stored scans.
        assertEquals("0", Host.text(main, R.id.txtResult));
    }

    @Test
    public void failedSendKeepsScans() throws Exception {
        ActivityController<? extends Activity> app = Host.startLauncher();
        Activity main = app.get();
        Host.scan(app, "HELLO", "QR_CODE");
        SettingActivity setting = Host.open(app, R.id.action_settings, SettingActivity.class);
        // No server is started in this test, so sending with provider 1 fails.
        saveAccount(setting, 1, "me", "secret", "me@example.com", "you@example.com", "Scanner");
        Host.back(app, setting);

        send(main);
        assertEquals("Sending failed", Host.text(main, R.id.txtResult));
        main.findViewById(R.id.btnClear).performClick();
        // After the failed send, the one stored scan is still counted.
        assertEquals("1", Host.text(main, R.id.txtResult));
    }
}
