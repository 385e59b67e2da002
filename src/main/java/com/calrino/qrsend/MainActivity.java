/*
 * Drives a barcode scanning screen that stores each accepted scan in a local SQLite table and
 * mails the stored scans as one message. A tap on the scan button starts the ZXing scanner with
 * formats chosen by globals.iBarType. onActivityResult recomputes the check digit for EAN-13,
 * EAN-8 and 14-digit ITF reads, and db_save_data stores the scan only when the recomputed code
 * equals what was read. The floating button runs sendmail, which concatenates every stored row,
 * picks an SMTP host from globals.server_type and empties the table once the mail result is "OK".
 * Screen size, bar type and mail account settings are kept in the shared Globals application
 * object, and sb_count_tbl shows the number of stored rows after each change.
 */
package com.calrino.qrsend;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag for the scan-result and permission-result messages.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Rebuilt on every scan tap, so each scan picks up the current bar type and prompt.
     */
    private IntentIntegrator integrator;
    private Button btnClear;
    private Button btnScan;
    /**
     * Screen width in pixels, cached from onCreate; the scan and clear buttons each take half of
     * it.
     */
    private int iScrWidth;
    /**
     * Application-wide state cast from getApplication(); it holds the bar type, screen metrics,
     * mail settings and the last accepted scan.
     */
    Globals globals;

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult handles 2 and 3, and
     * any other code, including 9, goes to the superclass.
     */
    private final int REQUEST_PERMISSION1 = 1;
    private final int REQUEST_PERMISSION2 = 2;
    private final int REQUEST_PERMISSION3 = 3;
    private final int REQUEST_PERMISSION9 = 9;

    /**
     * Created in onStart and released in onStop, so the success and error sounds can only play
     * while the activity is started.
     */
    private SoundPool soundPool;
    /**
     * Scan beep created once in onCreate and released in onDestroy.
     */
    private MediaPlayer mPlayer;
    /**
     * Sound ids returned by SoundPool.load; sound1 is played after a successful send and sound2
     * after a failed one.
     */
    private int sound1;
    private int sound2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Turns off thread-policy checks, so the database work and mail sending that this class
        // runs on the main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        toolbar.setPadding(0,0,0,0);
        toolbar.setContentInsetsAbsolute(0,0);

        //グローバル-------------------------
        globals = (Globals)getApplication();
        //権限データのチェック+再確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android 6.0 (M), so older devices skip the
            // check.
            checkPermissionAll();
        }
        //--------------------------------

        //画面の解析-----------------------------
        globals.scale = getResources().getDisplayMetrics().density;
        // Width and height are stored in Globals as raw pixels, while density goes into
        // globals.scale for dp conversion.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        globals.screen_width = outMetrics.widthPixels;
        iScrWidth = globals.screen_width;
        globals.screen_height = outMetrics.heightPixels;
        Log.i("画面の幅", String.valueOf(globals.screen_width));
        //---------------------------------------

        globals.server_type = "gmail";

        // The floating button sends every stored scan by mail; the snackbar only announces the
        // send.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Send Scan Date By Mail", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                sendmail();
            }
        });

        // get_bartype must run before fn_Clear, because fn_Clear picks its label from
        // globals.iBarType, which get_bartype loads or defaults to 1.
        get_bartype();
        fn_Clear();

        //スキャンボタン動作定義-------------
        btnScan = (Button) findViewById(R.id.btnscan);

        // Half the screen width; the clear button gets the same width so the two sit side by side.
        btnScan.setWidth(iScrWidth / 2);
        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("BtnScan", "クリックされました！");
                TextView GetInput1 = (TextView) findViewById(R.id.txtResult);
                GetInput1.setText("");
                String sScan;
                Resources res = getResources();
                // 1 selects the QR prompt, 2 the product-code prompt, and any other value the EAN
                // prompt; the format switch below uses the same mapping.
                switch(globals.iBarType) {
                    case 1:
                        sScan =  res.getString(R.string.msg_qr_scan);
                        break;
                    case 2:
                        sScan =  res.getString(R.string.msg_prod_bar_scan);
                        break;
                    default:
                        sScan =  res.getString(R.string.msg_ean_scan);
                        break;
                }
                // IntentIntegrator sends its result back through onActivityResult of this
                // activity.
                integrator = new IntentIntegrator(MainActivity.this);

                switch(globals.iBarType) {
                    case 1:
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                        break;
                    case 2:
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
                        break;
                    default:
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                        break;
                }

                integrator.setPrompt(sScan);
                integrator.setOrientationLocked(true); // 画面回転させない
                // CaptureActivityPortrait is the capture screen used together with the locked
                // orientation set just above.
                integrator.setCaptureActivity(CaptureActivityPortrait.class); // 縦画面用UIクラスを使う
                integrator.initiateScan();
            }
        });
        //------------------------------

        //クリアボタン動作定義----------------
        btnClear = (Button) findViewById(R.id.btnClear);
        // The clear button only resets the screen fields and the row count; it does not delete
        // stored scans.
        btnClear.setWidth(iScrWidth / 2);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("BtnClear", "クリックされました！");
                fn_Clear();
            }
        });
        //------------------------------------

        //メール設定の読み込み----------------
        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Reads the mail account row flagged selected = 1; only the first such row is used.
        String sql = "SELECT sv_type, user, pwd, from_addr ,to_addr ,from_name FROM tbl_qrsend WHERE selected = 1";// Select文の実行
        Cursor cur = db.rawQuery(sql, null);

        if( cur != null ){
            cur.moveToFirst();
            //-------------------------------
            switch( cur.getString(0)){
                // An sv_type outside these three leaves server_type at the "gmail" default set
                // earlier in onCreate.
                case "microsoft":globals.server_type = "microsoft";break;
                case "yahoo":globals.server_type = "yahoo";break;
                case "gmail":globals.server_type = "gmail";break;
            }
            //-------------------------------
            globals.user = cur.getString(1);
            // The account fields are copied into Globals for sendmail to use, and they are read
            // only here in onCreate.
            globals.pwd = cur.getString(2);
            globals.from_addr = cur.getString(3);
            globals.to_addr = cur.getString(4);
            globals.from_name = cur.getString(5);
            cur.close();
        }
        //関連付けを解除
        db.close();
        //-----------------------------------
        sb_count_tbl();
        //-------
        mPlayer = MediaPlayer.create(this,R.raw.scan);
    }
    //************************************
    @Override
    protected void onStart() {
        // The SoundPool is rebuilt on every start because onStop releases it, and a released pool
        // cannot be reused.
        super.onStart();
        Log.i("EVENT", "on Start!");
        // One stream at most, so starting a second sound cuts off the first.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sound1 = soundPool.load(getApplicationContext(), R.raw.ok_sound, 0);
        sound2 = soundPool.load(getApplicationContext(), R.raw.error_sound, 0);
    }

    //************************************
    @Override
    protected void onResume() {
        // Refreshes the bar-type label and the row count each time the screen returns to the
        // foreground, for example after the bar-type or data-list screens opened from the menu.
        super.onResume();
        Log.i("EVENT", "on Resume!");
        TextView GetInput0 = (TextView) findViewById(R.id.textBarType);
        switch(globals.iBarType){
            case 1: GetInput0.setText(getString(R.string.msg_qr_scan));break;
            case 2: GetInput0.setText(getString(R.string.msg_prod_bar_scan));break;
            default: GetInput0.setText(getString(R.string.msg_ean_scan));break;
        }
        sb_count_tbl();
    }
    //************************************
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("EVENT","on Stop!");
        // Pairs with onStart; sound ids from the released pool become invalid and are reloaded on
        // the next start.
        soundPool.release();
    }
    //************************************
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("EVENT","on Pause!");
    }
    //************************************
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("EVENTr", "on Destroy!");

        // The scan player is stopped if it is still playing and then released, so it cannot be
        // used after destroy.
        if(mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();

    }

    //権限確認に関するメソッド
    //************************************
    public void checkPermissionAll(){
        // Shows the explanation dialog when either camera or internet permission is missing, and
        // the system request is made only after OK.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.lbl_permission_title_all)
                    .setMessage(R.string.lbl_permission_msg_all)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both permissions go in one request with code 9, whose result reaches
                            // the default branch of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{ Manifest.permission.CAMERA ,Manifest.permission.INTERNET }, REQUEST_PERMISSION9);
                        }
                    })
                    .create()
                    .show();
        }
    }
    //************************************
    public void checkPermission2() {

        // 既に許可している
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Camera already granted: only a log line, no request.
            Log.i("Debug","カメラ許可済み");

        } else {
            requestCameraPermission();
        }
    }
    //************************************
    public void checkPermission3() {

        // 既に許可している
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {
            // Internet already granted: only a log line, no request.
            Log.i("Debug","インターネット許可済み");

        } else {
            requestInternetPermission();
        }
    }
    //************************************
    private void requestCameraPermission() {
        // Both branches make the same request; only the no-rationale branch shows a toast first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION2);
        } else {
            // Toast shown before the system dialog when Android reports no rationale is needed.
            Toast toast = Toast.makeText(this, R.string.msg_permission_request2, Toast.LENGTH_SHORT);
            toast.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION2);
        }
    }
    //************************************
    private void requestInternetPermission() {
        // Same pattern as requestCameraPermission, for INTERNET with request code 3.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, REQUEST_PERMISSION3);
        } else {
            Toast toast = Toast.makeText(this, R.string.msg_permission_request3, Toast.LENGTH_SHORT);
            toast.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, REQUEST_PERMISSION3);
        }
    }
    //************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only codes 2 and 3 get their own handling; each returns right after so it never reaches
        // the superclass.
        switch (requestCode) {

            case REQUEST_PERMISSION2: {
                // Counts as granted only when exactly one result came back and it is
                // PERMISSION_GRANTED; an empty result, such as a cancelled request, counts as
                // denied.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult:GRANTED");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult:DENYED");

                    // A rationale flag of true means the user denied but can be asked again, so an
                    // error dialog asks them to retry; false leaves only a log line.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // ユーザーが「許可しない」を選択
                        // 許可を求めるUIを表示
                        Log.d(TAG, "[show error]");
                        // The OK handler is empty, so the dialog only informs and does not request
                        // the permission again.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.msg_permission_error)
                                .setMessage(R.string.msg_permission_retry)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .create()
                                .show();

                    } else {
                        // 「許可しない」を選択(不許可が継続中)か「今後表示しない」を選択
                        Log.i("パーミッション結果","[継続的に不許可:カメラ]");
                    }
                }
                return;
            }

            // Mirrors the camera branch for the internet request (code 3).
            case REQUEST_PERMISSION3: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult:GRANTED");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult:DENYED");

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {
                        // ユーザーが「許可しない」を選択
                        // 許可を求めるUIを表示
                        Log.d(TAG, "[show error]");
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.msg_permission_error)
                                .setMessage(R.string.msg_permission_retry)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .create()
                                .show();

                    } else {
                        // 「許可しない」を選択(不許可が継続中)か「今後表示しない」を選択
                        Log.i("パーミッション結果","[継続的に不許可:インターネット]");
                    }
                }
                return;
            }

            // Any other code, including REQUEST_PERMISSION9 from checkPermissionAll, is passed to
            // the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //************************************
    private void openSettings() {
        // Opens the system app-details settings page for this package, where permissions can be
        // changed by hand; it is reached from the app-settings menu item.
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    //************************************
    private void sendmail() {
        //QRデータ送信
        String sScanData = "";
        // Builds the mail body from every stored scan in insertion order (_id).
        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT scandatetime,scandata FROM tbl_scandata ORDER BY _id";// Select文の実行
        Cursor cur = db.rawQuery(sql, null);

        if( cur != null ){
            for (boolean mov = cur.moveToFirst(); mov; mov = cur.moveToNext()) {
                // Each row becomes one line, for example
                // "<QR_DATA_START><time>,<data><QR_DATA_END>\n"; with no rows the string stays
                // empty and the mail carries only its header line.
                sScanData = sScanData + "<QR_DATA_START>" + cur.getString(0) + "," +cur.getString(1) + "<QR_DATA_END>\n";
            }
        }

        cur.close();
        db.close();

        // Shows "sending" until the mail callback replaces it with the sent or failed text.
        TextView txtRslt = (TextView) findViewById(R.id.txtResult);
        txtRslt.setText(R.string.action_sending);

        // If server_type matches none of the three names, host and port stay empty strings and are
        // passed to AndroidSendmail as they are.
        String sSmtp = "";
        String sPort = "";
        // Microsoft uses port 587, and Yahoo and Gmail use 465.
        if( globals.server_type.equals("microsoft")) {
            sSmtp = "smtp.live.com";
            sPort = "587";
        }
        if( globals.server_type.equals("yahoo")){
            sSmtp = "smtp.mail.yahoo.co.jp";
            sPort = "465";
        }
        if( globals.server_type.equals("gmail")){
            sSmtp = "smtp.gmail.com";
            sPort = "465";
        }
        //------------------------------------------------------------

        Log.i("SendMail",sSmtp + "," + sPort + "," +globals.user +"," + globals.from_name);
        // Built from the account fields that onCreate loaded into Globals.
        final AndroidSendmail as = new AndroidSendmail(sSmtp, sPort, globals.user, globals.pwd, globals.from_name);

        // Fixed subject; the body starts with a fixed header line followed by the scan lines.
        String kenmei = "QR_SCAN_DATA";
        String honbun = "QR_SCAN_DATA***\n" + sScanData;
        Log.i("SendMail",globals.to_addr + "," +globals.from_addr);
        // The callback result string decides the outcome: "OK" and "NG" are handled, and any other
        // value changes nothing.
        as.SendMail(globals.to_addr, globals.from_addr, kenmei, honbun, new AndroidSendmail.SendMailed(){
            public void onMailResult(String result) {
                Log.i("QR Scan", result);
                TextView txtRslt = (TextView) findViewById(R.id.txtResult);
                switch(result) {
                    // On success the scan table is dropped and recreated with the same columns,
                    // which deletes every row that was just sent.
                    case "OK":
                        txtRslt.setText(R.string.action_sent);
                        //一旦データをすてる
                        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
                        SQLiteDatabase db = helper.getReadableDatabase();
                        // Opening the database with getReadableDatabase is enough here, since the
                        // two statements that follow write to it.
                        db.execSQL("DROP TABLE tbl_scandata");
                        db.execSQL("create table IF NOT EXISTS tbl_scandata( _id integer primary key autoincrement,scandatetime text not null,scandata text not null,selected integer);");
                        db.close();
                        playFromSoundPool1();
                        break;
                    // On failure the stored scans are kept, so a later send includes them again.
                    case "NG":
                        txtRslt.setText(R.string.action_sent_failed);
                        playFromSoundPool2();
                        break;
                    // Any result other than "OK" or "NG" leaves the "sending" text shown.
                    default:
                        break;
                }
            }
        });
    }
    //************************************
    private void playFromSoundPool1(){
        // Plays at full left and right volume, priority 0, no loop (0) and normal rate (1.0).
        soundPool.play(sound1, 1.0f, 1.0f, 0, 0, 1.0f);
        // Blocks the calling thread for one second after starting the sound; an interrupt only
        // ends the sleep early.
        try {
            Thread.sleep(1000);
        } catch(InterruptedException e) {
        }
        Log.i("TAG1", "play Sound1");
    }
    //************************************
    private void playFromSoundPool2(){
        // Same as playFromSoundPool1 but with the error sound; this one writes no log line.
        soundPool.play(sound2, 1.0f, 1.0f, 0, 0, 1.0f);
        try {
            Thread.sleep(1000);
        } catch(InterruptedException e) {
        }
    }
    //************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult Start");
        Log.d(TAG, "requestCode: "+ requestCode +" resultCode: "+ resultCode +" data: "+ data);

        // parseActivityResult returns null for results that are not scanner results, and those are
        // passed on to the superclass.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult == null) {
            Log.d(TAG, "Weird");
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Null contents mean the scan was cancelled, so nothing is shown or stored.
            if(intentResult.getContents() == null) {
                Toast.makeText(getApplicationContext(),"Cancelled Scan", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Cancelled Scan");
            } else {
                Log.d(TAG, "Scanned");
                TextView textViewScannedData = (TextView) findViewById(R.id.textViewScannedData1);
                textViewScannedData.setText(intentResult.getContents());
                TextView textViewLen = (TextView) findViewById(R.id.textViewLen1);
                // Only when this test passes are the check-digit test, the save and the beep
                // reached; otherwise the length view shows "---".
                if (textViewScannedData.getTextSize()>0){
                    String sData = textViewScannedData.getText().toString();
                    String sBarType = intentResult.getFormatName();
                    String sCheckDigit;
                    Log.i("Barcode Format:",sBarType);

                    // sCheckDigit holds the full code rebuilt with a recomputed check digit, and
                    // the scan is saved only if it equals the code as read; formats with no check
                    // here set it to sData, so they always pass.
                    switch(sBarType) {
                        // Recomputes from the first 12 digits and shows the computed 13th digit.
                        case "EAN_13":
                            sCheckDigit = generateEAN(sData.substring(0, 12));
                            textViewLen.setText("EAN13: C/D= " + sCheckDigit.substring(12,13));
                            break;
                        case "EAN_8":
                            // EAN-8 is padded with five zeros to 12 digits so the EAN-13 routine
                            // applies, then characters 5 to 12 are kept. Example: "96385074"
                            // becomes "000009638507", the weighted total is 86, the digit is 4 and
                            // the result "96385074" matches.
                            sCheckDigit = generateEAN("00000"+sData.substring(0,7)).substring(5,13);
                            textViewLen.setText("EAN8: C/D= " + sCheckDigit.substring(7,8));
                            break;
                        case "ITF":
                            // Only 14-digit ITF is checked; the digit is recomputed from the first
                            // 13 characters.
                            if(sData.length() == 14){
                                sCheckDigit = fn_Get_CD_ITF(sData.substring(0,sData.length()-1));
                                textViewLen.setText("ITF14: C/D= " + sCheckDigit.substring(sCheckDigit.length()-1,sCheckDigit.length()));
                                break;
                            }
                            // ITF of any other length is not checked, so it always matches and is
                            // saved.
                            sCheckDigit = sData;
                            textViewLen.setText("ITF: LEN = " + String.valueOf(sData.length()));
                            break;
                        // Only the format name "CODE_39_BACK" takes this branch; it rebuilds the
                        // last character through Modulus43Utils.
                        case "CODE_39_BACK":
                            //CODE39
                            sCheckDigit = fn_Get_CODE39(sData.substring(0,sData.length()-1));
                            textViewLen.setText("CODE39: C/D= " + sCheckDigit.substring(sCheckDigit.length()-1,sCheckDigit.length()));
                            break;
                        default:
                            sCheckDigit = sData;
                            textViewLen.setText("LEN = " + String.valueOf(sData.length()));
                            break;
                    }
                    Log.i(sData,sCheckDigit);

                    // A mismatch stores nothing, but the scan beep below still plays.
                    if(sData.equals(sCheckDigit)) {
                        globals.sScanData = sData;
                        db_save_data();
                    }
                    Log.i("スキャン後",sData);

                    // The beep plays for every read that reaches this point, whether or not it was
                    // saved.
                    if(mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    mPlayer.start();
                }else{
                    textViewLen.setText("---");
                }
            }
        }
    }
    //************************************
    public static String generateEAN(String barcode){
        // Appends one EAN check digit to a 7- or 12-character string; any other length is returned
        // unchanged.
        int counter = 0;
        int first = 0;
        int second = 0;
        if(barcode.length() == 7 || barcode.length() == 12){
            // The counter moves two steps per pass, so characters at even indexes go to first and
            // those at odd indexes go to second.
            for(  ; counter < barcode.length() -1; counter ++){
                first += Integer.valueOf(barcode.substring(counter, counter + 1));
                counter ++;
                second += Integer.valueOf(barcode.substring(counter, counter + 1));
            }
            // Odd-index digits weigh 3. Example: "000000000001" gives first 0 and second 1, so the
            // total is 3.
            int total = first + (second * 3);
            // (total + 9) / 10 is integer division, so Math.round gets a whole number and the
            // result is the next multiple of 10 at or above total; a total of 3 gives 10 and one
            // of 90 gives 90.
            int roundedNum = Math.round((total + 9) / 10) * 10 ;
            // The difference is 0 to 9, so exactly one digit is appended; total 3 appends 7,
            // giving "0000000000017".
            barcode += String.valueOf(roundedNum - total);
        }
        return barcode;
    }
    //************************************
    public static String checkSum(String code) {
        // Weights every character except the last, alternating 1 and 3 from index 0, and appends
        // the digit to the whole input, last character included.
        int val = 0;
        for (int i = 0; i < code.length() - 1; i++) {
            int parseInt = Integer.parseInt(""+code.charAt(i));
            val += parseInt * ((i % 2 == 0) ? 1 : 3);
        }
        // The outer % 10 turns a remainder of 0 into digit 0 instead of 10. Example: "12" weighs
        // only the "1", so val is 1 and the result is "129".
        int checksum_digit = (10 - (val % 10)) % 10;
        return code+String.valueOf(checksum_digit);
    }
    //************************************
    private String fn_Get_CD_ITF( String _sBarcode ){
        // Returns the 13-digit input with its ITF-14 check digit appended.
        int cnt_even = 0;
        int cnt_odd = 0;
        int check_digit = 0;
        // The leading "0" shifts the input by one index so the weights line up with the split
        // indexes described below.
        String sITF14 = "0"+_sBarcode;
        Log.i("ITF入力",_sBarcode);
        String[] codes = sITF14.split("");

        // split("") puts no empty string first, so the padded "0" sits at index 0 (skipped) and the
        // 13 data digits at indexes 1 to 13: data digits 1, 3, 5 ... 13 land on odd indexes and
        // take weight 3, and the others take weight 1.
        for(int i=1; i<codes.length; i++){
            if(i%2 == 0){
                cnt_even += Integer.parseInt(codes[i]);
            }
            else {
                cnt_odd += Integer.parseInt(codes[i]);
            }
        }

        // The check digit is 10 minus the last digit of the weighted sum, or 0 when that digit is
        // 0. Example: input "0000000000001" puts the 1 at index 13, the sum is 3, the check digit
        // is 7 and the result is "00000000000017".
        String tmp = Integer.toString(cnt_odd*3 + cnt_even);
        check_digit = Integer.parseInt(tmp.substring(tmp.length()-1,tmp.length()));

        if(check_digit>0) {
            check_digit = 10 - check_digit;
        }

        return _sBarcode+String.valueOf(check_digit);
    }
    //************************************
    private String fn_Get_CODE39( String _sBarcode ){
        // The Code 39 digit comes from Modulus43Utils, and its result is compared with the scan in
        // the same way as the other formats.
        return Modulus43Utils.addCheckDigit(_sBarcode);
    }
    //************************************
    private void db_save_data() {

        // Timestamp from getNowDate, stored as text next to the scan.
        String sYMDHM = getNowDate();
        // The table is created if missing, so the first save works even before any send has
        // recreated it.
        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        //-----
        db.execSQL("create table IF NOT EXISTS tbl_scandata( _id integer primary key autoincrement,scandatetime text not null,scandata text not null,selected integer);");
        //********************************
        db.execSQL("INSERT INTO tbl_scandata( scandatetime,scandata,selected)VALUES( ?,?,0);", new Object[]{sYMDHM, globals.sScanData});
        db.close();

        // Refreshes the row count after the insert, then a toast shows the saved data.
        sb_count_tbl();

        Toast.makeText(getApplicationContext(), globals.sScanData, Toast.LENGTH_SHORT).show();

    }
    //************************************
    private void get_bartype(){
        // Loads the bar type from the settings table, creating the table and a default row when
        // needed.
        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        //Bartype設定が無ければ デフォルトでQRとする
        db.execSQL("create table IF NOT EXISTS tbl_setting( _id integer primary key autoincrement,keyname text not null,intvalue integer,strvalue text);");
        // Only the first matching row is read, so duplicate bartype rows have no effect.
        String sql = "SELECT intvalue FROM tbl_setting WHERE keyname == 'bartype'";// Select文の実行
        Cursor cur = db.rawQuery(sql, null);

        if( cur != null ){
            boolean mov = cur.moveToFirst();
            if( mov ){
                globals.iBarType = cur.getInt(0);
            }else{
                // With no stored setting the type becomes 1 (QR), and the row is written so the
                // next start reads it from the table.
                globals.iBarType = 1; //QR
                db.execSQL("INSERT INTO tbl_setting(keyname, intvalue)VALUES('bartype',1);");
            }
        }
        //コネクションをクローズ
        cur.close();
        db.close();

        // The toast label uses the same 1, 2 and other mapping as the scan prompt.
        switch(globals.iBarType){
            case 1:Toast.makeText(getApplicationContext(),getString(R.string.lbl_qr_bar), Toast.LENGTH_SHORT).show();break;
            case 2:Toast.makeText(getApplicationContext(),getString(R.string.lbl_prod_bar), Toast.LENGTH_SHORT).show();break;
            default:Toast.makeText(getApplicationContext(),getString(R.string.lbl_ean_bar), Toast.LENGTH_SHORT).show();break;
        }

    }
    //************************************
    public static String getNowDate(){
        // Zero-padded fields in default-locale time; the pattern runs from year down to second.
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }
    //************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }
    //************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean bRes = true;
        // Each known item opens its screen, opens the system app settings or finishes this
        // activity, and returns true; unknown ids go to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent dbIntent = new Intent(this, SettingActivity.class);
            startActivity(dbIntent);
        } else if(id == R.id.action_bartype) {
            Intent dbIntent = new Intent(this, BartypeActivity.class);
            startActivity(dbIntent);
        } else if(id == R.id.action_datalist) {
            Intent dbIntent = new Intent(this, DataListActivity.class);
            startActivity(dbIntent);
        } else if(id == R.id.action_app_setting) {
            openSettings();
        } else if(id == R.id.action_policy) {
            Intent dbIntent = new Intent(this, PolicyActivity.class);
            startActivity(dbIntent);
        } else if(id == R.id.action_quit) {
            finish();
        } else {
            bRes = super.onOptionsItemSelected(item);
        }
        return bRes;
    }
    //-------------------------------------
    private void fn_Clear(){
        // 一度画面の内容をクリアします。
        TextView GetInput1 = (TextView) findViewById(R.id.textViewScannedData1);
        // Shows a length of 0 on the cleared screen.
        GetInput1.setText("");
        TextView GetInput2 = (TextView) findViewById(R.id.textViewLen1);
        GetInput2.setText("LEN = "+ "0");

        // Label chosen by the same 1, 2 and other mapping as the scan prompt.
        TextView GetInput0 = (TextView) findViewById(R.id.textBarType);
        switch(globals.iBarType){
            case 1: GetInput0.setText(getString(R.string.msg_qr_scan));break;
            case 2: GetInput0.setText(getString(R.string.msg_prod_bar_scan));break;
            default: GetInput0.setText(getString(R.string.msg_ean_scan));break;
        }

        // Also clears txtResult and writes the current row count into it.
        sb_count_tbl();
    }
    //-------------------------------------
    private void sb_count_tbl(){
        // txtResult is shared with sendmail status messages, so any later count refresh, such as
        // in onResume, overwrites them.
        TextView txtResult = (TextView) findViewById(R.id.txtResult);
        txtResult.setText("");
        //scandu table の残り件数を表示
        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // COUNT(*) always returns one row, so the count is shown even when the table is empty (0).
        String sql = "SELECT COUNT(*) FROM tbl_scandata";// Select文の実行
        Cursor cur = db.rawQuery(sql, null);

        if( cur != null ){
            boolean mov = cur.moveToFirst();
            if( mov ){
                int iCount = cur.getInt(0);
                txtResult.setText(String.valueOf(iCount));
            }
        }
        //コネクションをクローズ
        cur.close();
        db.close();
    }

}
