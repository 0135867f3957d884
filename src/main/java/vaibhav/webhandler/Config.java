/*
 * Stores and reads string settings in the private "WebHandler" SharedPreferences file, reopening
 * it on every call and writing with a synchronous commit. The login check and the logout clear
 * both work on that same file.
 */
package vaibhav.webhandler;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    static final String prefname = "WebHandler";
    static SharedPreferences sharedPreferences = null;
    static SharedPreferences.Editor editor = null;

    public static void setSettings(Context context,String Key,String value) {

        sharedPreferences = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(Key, value);
        editor.commit();

    }

    public static String getSetting(Context context,String Key) {
        sharedPreferences = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return sharedPreferences.getString(Key, "");
    }

    public static boolean isUserLoggedIn(Context mContext){
        String token = Config.getSetting(mContext, WebServiceHandler.AUTH_TOKEN_KEY);
        // A missing key reads back as "", so this is true only when a stored token has at least
        // one character.
        if (token != "" && token.length()>0){
            return true;
        }else {
            return false;
        }
    }
    public static void clearSharedPreferences(Context mContext){
        sharedPreferences = mContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Removes every key in the file, the auth token included, which is how a 401 reply logs
        // the user out.
        editor.clear();
        editor.commit();
    }
}
