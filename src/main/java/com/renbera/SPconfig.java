/*
 * Keeps string parameters in the app's private shared-preferences store named "SP", so they
 * survive restarts; build it with a Context, then read with GetString and write with SaveString.
 */
package com.renbera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Save the Parameter which cannot be lost
 */
public class SPconfig {
    SharedPreferences sp;

    public SPconfig(Context ctx) {
        sp = ctx.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }


    public String GetString(String key) {
        // A missing key comes back as the empty string, so callers cannot tell an absent key from
        // one saved as "".
        return sp.getString(key, "");
    }

    public boolean SaveString(String key, String val) {
        boolean save_isopt = true;
        try {
            SharedPreferences.Editor editor = sp.edit();// 获取编辑器
            editor.putString(key, val);
            // commit writes synchronously; SaveString returns false when commit reports that the
            // write failed or an exception is thrown while editing or committing.
            save_isopt = editor.commit();
        } catch (Exception e) {
            save_isopt = false;
        }
        return save_isopt;
    }

}
