/*
 * Lets the user edit the mail settings held in the row of tbl_qrsend whose selected column is 1.
 * onCreate first wires the close button, the update button and the server-type spinner, then reads
 * that row into the shared Globals object, the text fields and the spinner. The spinner listener
 * keeps globals.server_type and the server label in step with the chosen position. The update
 * button copies the text fields into Globals and writes them, with the current server_type, back
 * to the same row.
 */
package com.calrino.qrsend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings are kept on the Application object cast to Globals rather than in Activity fields, so
 * they outlive this screen.
 */
public class SettingActivity extends AppCompatActivity {
    // グローバル変数
    Globals globals;
    /**
     * Kept as a field so the database-loading code at the end of onCreate can set its position
     * after the listener is attached.
     */
    private Spinner selectSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // With the up arrow enabled, tapping it arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 画面表示エリアの余白を０にする
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        // グローバル変数を操作するため、グローバル変数のインスタンスを取得する
        globals = (Globals) this.getApplication();

        // fabボタンの処理
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Only leaves the screen; nothing is saved here, so text edits persist only if the update
        // button was pressed first.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Return to MainActivity", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                onBackPressed();
            }
        });

        // updateボタンの処理
        FloatingActionButton upt = (FloatingActionButton) this.findViewById(R.id.upt);
        assert upt != null;
        // Reads the fields again on every click so the values typed since the screen opened are
        // the ones stored.
        upt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final EditText txtUsr = (EditText) findViewById(R.id.textUser);
                final EditText txtPwd = (EditText) findViewById(R.id.textPwd);
                final EditText txtFrom = (EditText) findViewById(R.id.textFrom);
                final EditText txtTo = (EditText) findViewById(R.id.textTo);
                final EditText txtFromName = (EditText) findViewById(R.id.textFromName);

                globals.user = txtUsr.getText().toString();
                globals.pwd = txtPwd.getText().toString();
                globals.from_addr = txtFrom.getText().toString();
                globals.to_addr = txtTo.getText().toString();
                globals.from_name = txtFromName.getText().toString();



                // update settings
                MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
                SQLiteDatabase db = helper.getReadableDatabase();
                String sSQL;
                // Values are bound as ? parameters, so quotes or other SQL characters typed by the
                // user are stored as plain text. If no row has selected = 1, nothing is updated
                // and no error is raised.
                sSQL = "UPDATE tbl_qrsend SET sv_type = ?" +
                        ",user = ?" +
                        ",pwd = ?" +
                        ",from_addr = ?" +
                        ",to_addr = ?" +
                        ",from_name = ?" +
                        " WHERE selected = 1";
                Log.i("SQL",sSQL);
                // The array order must match the placeholders: server type, user, password, from
                // address, to address, from name.
                db.execSQL(sSQL, new Object[]{globals.server_type, globals.user, globals.pwd,
                        globals.from_addr, globals.to_addr, globals.from_name});
                db.close();
                SettingActivity.this.showToast(getString(R.string.action_updated));
            }
        });

        // The order of the add calls fixes the positions 0, 1 and 2 used by both switch statements
        // below, so adding an entry needs a new case in each.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
        adapter.add("gmail");
        adapter.add("microsoft");
        adapter.add("yahoo");
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        selectSpinner = (Spinner) findViewById(R.id.Spinner01);
        selectSpinner.setAdapter(adapter);

        selectSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Spinner spinner = (Spinner) parent;
                        // Shows the raw position number, for example "1" for the second entry.
                        showToast(Integer.toString(spinner.getSelectedItemPosition()));
                        final TextView txtMailSvr = (TextView) findViewById(R.id.textMailServer);
                        // Any other position falls to the default case and leaves server_type and
                        // the label unchanged.
                        switch (spinner.getSelectedItemPosition()) {
                            case 0:
                                txtMailSvr.setText("smtp.gmail.com:465");
                                globals.server_type = "gmail";
                                break;
                            case 1:
                                txtMailSvr.setText("smtp.live.com:587");
                                globals.server_type = "microsoft";
                                break;
                            case 2:
                                txtMailSvr.setText("smtp.mail.yahoo.co.jp:465");
                                globals.server_type = "yahoo";
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // main部分
        final EditText txtUsr = (EditText) findViewById(R.id.textUser);
        final EditText txtPwd = (EditText) findViewById(R.id.textPwd);
        final EditText txtFrom = (EditText) findViewById(R.id.textFrom);
        final EditText txtTo = (EditText) findViewById(R.id.textTo);
        final EditText txtFromName = (EditText) findViewById(R.id.textFromName);

        // Get setting data from SQLite
        MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Column order here fixes the indexes 0 to 5 read from the cursor below.
        String sql = "SELECT sv_type, user, pwd, from_addr ,to_addr ,from_name FROM tbl_qrsend WHERE selected = 1";
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            cur.moveToFirst();
            // A stored type matching none of the three cases leaves the spinner position and
            // globals.server_type as they were.
            switch (cur.getString(0)) {
                case "gmail":
                    globals.server_type = "gmail";
                    selectSpinner.setSelection(0);
                    break;
                case "microsoft":
                    globals.server_type = "microsoft";
                    selectSpinner.setSelection(1);
                    break;
                case "yahoo":
                    globals.server_type = "yahoo";
                    selectSpinner.setSelection(2);
                    break;
            }
            // Globals is filled before the fields, so the update button later sends these values
            // even if the user changes nothing.
            globals.user = cur.getString(1);
            globals.pwd = cur.getString(2);
            globals.from_addr = cur.getString(3);
            globals.to_addr = cur.getString(4);
            globals.from_name = cur.getString(5);
            txtUsr.setText(globals.user);
            txtPwd.setText(globals.pwd);
            txtFrom.setText(globals.from_addr);
            txtTo.setText(globals.to_addr);
            txtFromName.setText(globals.from_name);
            cur.close();
        }
        db.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as shown although no items are inflated, so the toolbar has no overflow
        // entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // Only the up arrow is handled here; every other item goes to the superclass, whose result
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Short toast used for the update confirmation and for the spinner position.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when Integer.parseInt accepts the whole string: "42" and "-7" give true,
     * while "4.2", "", null and "2147483648" (beyond the int range) each raise
     * NumberFormatException and give false.
     */
    public boolean isNumber(String num) {
        boolean result = false;

        try {
            Integer.parseInt(num);
            result = true;
        } catch (NumberFormatException e) {
        }

        return result;
    }
}
