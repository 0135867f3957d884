package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's CallbackManager; the stand-in login opens no screen, so no result is routed here. */
public final class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
