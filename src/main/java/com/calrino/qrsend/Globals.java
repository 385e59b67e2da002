/*
 * Holds app-wide state in the Application object, which activities reach by casting
 * getApplication(); the fields are package-private and are read or written directly. init resets
 * most fields to empty strings, false or zero, and leaves the two message strings and both arrays
 * as they are.
 */
package com.calrino.qrsend;

import android.app.Application;

public class Globals extends Application {
    //変数の定義
    String  server_type;
    String  user;
    String  pwd;
    String  from_addr;
    String  to_addr;
    String  from_name;
    String  sScanData;
    String  formName;
    String  msgSent_Complete="",msgSentFailed="";
    boolean mIsBound;
    int iBarType;
    int screen_width,screen_height;
    float scale;

    int[] array_num;
    byte[] array_data;
    int id_data;

    public void init() {
        //フィールドの初期化メソッド
        mIsBound   = false;
        server_type = "";
        user       = "";
        pwd        = "";
        from_addr  = "";
        to_addr    = "";
        from_name  = "";
        sScanData  = "";
        formName   = "";
        screen_width = 0;
        screen_height = 0;
        iBarType   = 0;
        scale      = 0f;
        id_data    = 0;
    }
}
