/*
 * Opens the SQLite database qrSendDB at version 1. When the file is first created, it builds and
 * seeds the three tables the app uses: mail settings, scan records and key-value settings.
 * onCreate runs only on first creation, so the seed rows appear once, and onUpgrade does nothing,
 * so raising the version leaves existing tables unchanged.
 */
package com.calrino.qrsend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyOpenHelper extends SQLiteOpenHelper {

    public MyOpenHelper( Context context ) {
        super( context, "qrSendDB", null, 1 );
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        db.execSQL(
                "create table IF NOT EXISTS tbl_qrsend(" +
                        " _id integer primary key autoincrement," +
                        "sv_type text not null," +
                        "user text not null," +
                        "pwd text," +
                        "from_addr text not null," +
                        "to_addr text not null," +
                        "from_name," +
                        "selected integer);"
        );
        // Seeds one mail-settings row with selected set to 1.
        db.execSQL(
                "insert into tbl_qrsend(sv_type,user,pwd,from_addr,to_addr,from_name,selected)" +
                        "values( 'gmail','account_name','password','my_address@gmail.com','send_to_address@gmail.com','sender name',1);"
        );
        db.execSQL(
                "create table IF NOT EXISTS tbl_scandata(" +
                        " _id integer primary key autoincrement," +
                        "scandatetime text not null," +
                        "scandata text not null," +
                        "selected integer);"
        );
        db.execSQL(
                "create table IF NOT EXISTS tbl_setting(" +
                        " _id integer primary key autoincrement," +
                        "keyname text not null,"+
                        "intvalue integer,"+
                        "strvalue text);"
        );
        // Seeds the bartype key with 1, which BartypeActivity shows as the QR label and which its
        // save button later overwrites with an UPDATE.
        db.execSQL(
                "INSERT INTO tbl_setting(keyname, intvalue)VALUES('bartype',1);"
        );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {

    }
}
