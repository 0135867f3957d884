package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seltator.hayr.utilities.Validations;

import vaibhav.webhandler.Config;

/** The form checks and the login state that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static final String EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void textLengthMustLieWithinBounds() {
        assertTrue(Validations.isTextNull(ctx, 0, 0, ""));
        assertFalse(Validations.isTextNull(ctx, 0, 0, "a"));
        assertTrue(Validations.isTextNull(ctx, 8, 100, "12345678"));
        assertFalse(Validations.isTextNull(ctx, 8, 100, "1234567"));
        assertFalse(Validations.isTextNull(ctx, 10, 16, "12345678901234567"));
    }

    @Test
    public void emailPatternAndPasswordMatch() {
        assertTrue(Validations.isValid(ctx, "ana.rao@sample.example", EMAIL));
        assertFalse(Validations.isValid(ctx, "ana.rao@sample", EMAIL));
        EditText a = new EditText(ctx), b = new EditText(ctx);
        a.setText("secret123");
        b.setText("secret124");
        assertFalse(Validations.passwordMatch(ctx, a, b));
        b.setText("secret123");
        assertTrue(Validations.passwordMatch(ctx, a, b));
    }

    @Test
    public void loggedInOnlyWithAStoredToken() {
        assertFalse(Config.isUserLoggedIn(ctx));
        Config.setSettings(ctx, "authToken", "t0k3n");
        assertTrue(Config.isUserLoggedIn(ctx));
        Config.clearSharedPreferences(ctx);
        assertFalse(Config.isUserLoggedIn(ctx));
        assertEquals("", Config.getSetting(ctx, "authToken"));
    }
}
