package seltator.hayr.utilities;

import android.content.Context;
import android.widget.EditText;

/**
 * Input checks of the forms.
 */
public class Validations {

    /**
     * Despite the name, true means the text length lies within [min, max], e.g. (0, 0) is true
     * only for empty text.
     */
    public static boolean isTextNull(Context context, int min, int max, String text) {
        return text.length() >= min && text.length() <= max;
    }

    public static boolean isTextNull(Context context, int min, int max, EditText editText) {
        return isTextNull(context, min, max, editText.getText().toString());
    }

    /**
     * True when the whole text matches the regex.
     */
    public static boolean isValid(Context context, String text, String regex) {
        return text.matches(regex);
    }

    public static boolean isValid(Context context, EditText editText, String regex) {
        return isValid(context, editText.getText().toString(), regex);
    }

    public static boolean passwordMatch(Context context, EditText password, EditText confirmPassword) {
        return password.getText().toString().equals(confirmPassword.getText().toString());
    }
}
