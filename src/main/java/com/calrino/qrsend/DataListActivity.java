/*
 * Lists every stored scan as a row and lets the user delete one. dispData clears the container,
 * reads tbl_scandata in _id order and builds each row from nested LinearLayouts. A left column
 * holds the ID badge and scan time above the scanned text, and a right column holds a delete
 * button. Pressing delete stores the row's _id in globals.id_data and asks for confirmation; on OK
 * it calls deleteData and then dispData again, so the list is rebuilt from the database rather
 * than edited in place. Column widths come from globals.scale and globals.screen_width, which are
 * read here, not measured.
 */
package com.calrino.qrsend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataListActivity extends AppCompatActivity {
    //フィールドの定義
    Globals globals;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datalist);

        // メインスレッドでの処理をすべて許可する
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        globals = (Globals) this.getApplication();
        dispData();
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

    /**
     * DBからGetする。　そしてレコード分TEXTVIEWを生成しaddViewする。
     */
    private void dispData() {
        //Deleteボタンの幅を求める
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_delete);

        // The right column width is the delete icon's bitmap width times globals.scale, and the
        // left column takes the screen width minus that minus 6 more pixels. Example: a 48-pixel
        // icon at scale 2.0 gives 96, and a screen width of 1080 leaves 978.
        float fWidth = bitmap.getWidth() * globals.scale;
        Log.i("幅右", String.valueOf((int)fWidth));
        int fWidthLeft = globals.screen_width - (int)fWidth - 6 ;
        Log.i("幅左", String.valueOf(fWidthLeft));
        //表示する前にレイアウトをClearにする
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_top);
        // Clearing first lets dispData run again after a delete without duplicating rows.
        layout.removeAllViews();
        MyOpenHelper helper = new MyOpenHelper( this );
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT _id,scandatetime,scandata FROM tbl_scandata ORDER BY _id";
        Cursor cur = db.rawQuery( sql, null );
        if( cur != null ){
            // An empty table makes moveToFirst return false, so the loop is skipped and the
            // cleared layout stays empty.
            boolean mov = cur.moveToFirst();

            while( mov ) {
                //最上位のレイアウト
                LinearLayout lay_hz_top = new LinearLayout( this );
                lay_hz_top.setOrientation( LinearLayout.HORIZONTAL ) ;
                lay_hz_top.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                lay_hz_top.setHorizontalGravity( Gravity.LEFT );
                //左：メインレイアウト
                LinearLayout layout1 = new LinearLayout( this );
                layout1.setOrientation( LinearLayout.VERTICAL ) ;
                layout1.setLayoutParams( new LinearLayout.LayoutParams(
                        fWidthLeft,
                        ViewGroup.LayoutParams.WRAP_CONTENT ) );
                layout1.setHorizontalGravity( Gravity.LEFT );

                //ID.時間のレイアウト。マジンで仕切る。のちにLeftのレイアウトを追加する
                LinearLayout layout2 = new LinearLayout( this );
                layout2.setOrientation( LinearLayout.HORIZONTAL ) ;
                layout2.setLayoutParams( new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT ) );
                layout2.setHorizontalGravity( Gravity.LEFT );


                //IDのテキスト
                TextView txtId = new TextView( this );
                // The ID is zero-padded to four digits, so 7 shows as 0007, while larger IDs
                // simply print wider.
                txtId.setText(String.format("%04d", cur.getInt( 0 ) ) );
                txtId.setTextColor(  Color.rgb( 255, 255, 255 ) );
                txtId.setBackgroundColor( Color.rgb( 0,0,0 ) );
                txtId.setGravity( Gravity.CENTER );
                txtId.setTypeface( Typeface.MONOSPACE, Typeface.BOLD );
                txtId.setTextSize( TypedValue.COMPLEX_UNIT_DIP,16 );
                txtId.setPadding( 4, 0, 4, 0);
                layout2.addView( txtId );

                //マジン　LEFT RIGHT TOP BOTTOM
                ViewGroup.LayoutParams lp = txtId.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(2, 0, 2, 0);
                txtId.setLayoutParams(mlp);

                //時間のレイアウト マジンで仕切る。のちにLeftのレイアウトを追加する
                LinearLayout layoutTime = new LinearLayout( this );
                layoutTime.setOrientation( LinearLayout.HORIZONTAL ) ;
                layoutTime.setLayoutParams( new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                layoutTime.setHorizontalGravity( Gravity.LEFT );
                layoutTime.setBackgroundColor( getResources().getColor(R.color.yellow) );

                //時間のテキスト
                TextView txtTime = new TextView( this );
                txtTime.setText(cur.getString( 1 ) );
                txtTime.setTextColor( getResources().getColor(R.color.black) );
                txtTime.setBackgroundColor( getResources().getColor(R.color.yellow) );
                //左詰 且つ　真ん中
                txtTime.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
                txtTime.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                txtTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtTime.setPadding( 4, 0, 4, 0 );
                layoutTime.addView( txtTime );
                //日時テキストにマジンを生成
                txtTime.setLayoutParams( mlp );

                //ID 時間の横パーツの追加
                layout2.addView( layoutTime );
                //左のレイアウトに追加
                layout1.addView( layout2 );
                //layout２のマジン
                ViewGroup.LayoutParams lp9 = layout2.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp9 = (ViewGroup.MarginLayoutParams) lp9;
                mlp9.setMargins(1, 2, 1, 2);
                layout2.setLayoutParams(mlp9);

                //データ用レイアウトの追加　左カラムのみ
                LinearLayout layout3 = new LinearLayout( this );
                layout3.setOrientation( LinearLayout.HORIZONTAL ) ;
                layout3.setLayoutParams( new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT ) );
                layout3.setHorizontalGravity( Gravity.LEFT );
                layout3.setBackgroundColor( getResources().getColor(R.color.blue) );

                TextView txtData = new TextView( this );
                txtData.setText( cur.getString( 2 ) );
                txtData.setTextColor( Color.rgb( 255, 255, 255 ) );
                txtData.setBackgroundColor( getResources().getColor(R.color.blue) );
                txtData.setGravity( Gravity.LEFT | Gravity.TOP );
                txtData.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                txtData.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtData.setPadding( 4, 0, 4, 0 );
                layout3.addView( txtData );
                // The data text shares the ID badge's params as well, giving it the same
                // wrap-content size and side margins.
                txtData.setLayoutParams( mlp );
                //data用のレイアウトのマージンを指定する layout2と同じ
                layout3.setLayoutParams( mlp9 );

                // Adding layout1 to the row before layout3 is added to layout1 is harmless,
                // because the child order inside layout1 still puts the time line above the data.
                lay_hz_top.addView( layout1 );
                //データのレイアウトの配置
                layout1.addView( layout3 );
                //右レイアウトを生成
                LinearLayout lay_right = new LinearLayout( this );
                lay_right.setOrientation( LinearLayout.VERTICAL ) ;
                // The width equals fWidth, so the two columns split the screen width computed
                // above; MATCH_PARENT height stretches the button column to the row's height.
                lay_right.setLayoutParams( new LinearLayout.LayoutParams(
                        (int)fWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT ) );
                lay_right.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                lay_right.setBackgroundColor( Color.rgb( 119, 136,153 ) );

                ImageButton imgBtnDel = new ImageButton( this );
                imgBtnDel.setImageResource( android.R.drawable.ic_menu_delete );
                //Tagに_idを覚えさせる
                imgBtnDel.setTag( cur.getInt( 0 ) );
                imgBtnDel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick( View v ) {
                        //Tagをアクセスする
                        int iTag = (int) v.getTag();
                        // The id is kept in Globals because the dialog's OK handler reads it
                        // later; another delete press before OK would replace it.
                        globals.id_data = iTag ;
                        Log.i("削除ボタン", String.valueOf( iTag ) );
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DataListActivity.this);
                        alertDialog.setTitle( getString( R.string.msg_delete ) );
                        alertDialog.setMessage( getString( R.string.ask_delete ) );
                        // OK ボタンクリック処理
                        alertDialog.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                          // Deleting and then calling dispData rebuilds the whole list from the
                          // table, which drops the removed row.
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              //削除する!
                              deleteData( globals.id_data );
                              //再表示する
                              dispData();
                          }
                        });
                        // Cancel leaves both the table and globals.id_data as they are.
                        alertDialog.setNegativeButton( "CANCEL",new DialogInterface.OnClickListener() {
                            //何もしないCANCELの場合
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                            }
                        });
                        // ダイアログ表示
                        alertDialog.create().show();
                    }
                });
                lay_right.addView( imgBtnDel );
                //最上位レイアウトの右に追加する
                lay_hz_top.addView(lay_right);

                //右レイアウトのマジンを指定する
                ViewGroup.LayoutParams lp_lay_right       = lay_right.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp_lay_right = (ViewGroup.MarginLayoutParams) lp_lay_right;
                mlp_lay_right.setMargins(2, 2, 2, 2);
                lay_right.setLayoutParams(mlp_lay_right);

                //レイヤーに追加する
                layout.addView( lay_hz_top );
                mov = cur.moveToNext();
            }
        }
        // Closed once all rows are built, since the views hold only the values read and not the
        // cursor.
        cur.close();
        db.close();
    }

    /**
     * Removes the single tbl_scandata row with the given _id; an id with no matching row deletes
     * nothing and raises no error.
     */
    private void deleteData(int _id) {
        MyOpenHelper helper = new MyOpenHelper( this );
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("DELETE FROM tbl_scandata WHERE _id = " + String.valueOf(_id) + ";");
        db.close();
    }
}
