/*
 * Lets the user choose the barcode type, stored as an integer: 0 for the EAN label, 1 for QR and 2
 * for the product label. The spinner only changes globals.iBarType in memory. The save button
 * writes that value into the bartype row of tbl_setting and only then refreshes the label, so the
 * label shows the value loaded at start or last saved rather than the current spinner pick. The
 * floating button and the toolbar home arrow both leave the screen.
 */
package com.calrino.qrsend;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class BartypeActivity extends AppCompatActivity {
    // フィールドを定義
    Globals globals;
    private Spinner selectSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bartype);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if( toolbar != null ) {
            setSupportActionBar(toolbar);
        }
        // Makes the toolbar the action bar and shows the up arrow, which onOptionsItemSelected
        // turns into a back press; zero padding and insets let toolbar content reach both edges.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        globals = (Globals) this.getApplication();
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Return to MainActivity", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
                    onBackPressed();
            }
        });

        // Save button: the UPDATE sets intvalue on every tbl_setting row whose keyname is bartype,
        // and the helper seeds that row once with value 1.
        final FloatingActionButton upt = (FloatingActionButton) findViewById(R.id.upt);
        assert upt!= null;
        upt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOpenHelper helper = new MyOpenHelper(getApplicationContext());
                SQLiteDatabase db = helper.getReadableDatabase();
                db.execSQL("UPDATE tbl_setting SET intvalue = " + String.valueOf( globals.iBarType) + " WHERE keyname = 'bartype'");
                db.close();
                TextView txtBartype = (TextView) findViewById(R.id.textBartype);
                // Uses the same mapping as the adapter order, so the spinner position and the
                // stored value are the same number; any value other than 1 or 2 falls to the EAN
                // label.
                switch (globals.iBarType) {
                    case 1:
                        txtBartype.setText(getString(R.string.lbl_qr_bar));
                        break;
                    case 2:
                        txtBartype.setText(getString(R.string.lbl_prod_bar));
                        break;
                    default:
                        txtBartype.setText(getString(R.string.lbl_ean_bar)); //0
                        break;
                }
                Toast.makeText( getApplicationContext(),"Save Complete!",Toast.LENGTH_SHORT).show();
            }
        });

        //アダプタを作成：パラメータは、　第1引数：コンテキスト、　第2引数：レイアウトID
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item);
        // Insertion order fixes the spinner positions: EAN at 0, QR at 1 and product at 2,
        // matching the iBarType values.
        adapter.add(getString(R.string.lbl_ean_bar));
        adapter.add(getString(R.string.lbl_qr_bar));
        adapter.add(getString(R.string.lbl_prod_bar));
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);

        //スピナーのレイアウトを拾ってくる
        selectSpinner = ( Spinner) findViewById( R.id.Spinner01);

        //レイアウトに、さきほど作ったアダプタをセット
        selectSpinner.setAdapter(adapter);

        selectSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,View view,int position,long id) {
                Spinner spinner = (Spinner) parent;
                // 選択された位置からバーコード種別を設定します
                 switch ( spinner.getSelectedItemPosition() ){
                     case 2:
                         globals.iBarType = 2;
                         break;
                     case 1:
                         globals.iBarType = 1;
                         break;
                     case 0:
                         globals.iBarType = 0;
                         break;
                     default:
                         break;
                 }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent) {}
        });

        //示す初期値すなわち選択されているスピンの値
        selectSpinner.setSelection( globals.iBarType );
        TextView txtBartype = (TextView) findViewById( R.id.textBartype ) ;
        // The label reflects the Globals value at creation, using the same mapping as the save
        // button.
        switch (globals.iBarType) {
            case 1:
                txtBartype.setText(R.string.lbl_qr_bar);
                break;
            case 2:
                txtBartype.setText(R.string.lbl_prod_bar);
                break;
            default:
                txtBartype.setText(R.string.lbl_ean_bar); //0
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //戻る
                onBackPressed();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
