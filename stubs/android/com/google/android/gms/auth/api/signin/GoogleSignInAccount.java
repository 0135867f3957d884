package com.google.android.gms.auth.api.signin;

/** Stand-in for Play services' GoogleSignInAccount: a device account, named by its e-mail. */
public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** A device account carries no other name. */
    public String getDisplayName() {
        return email;
    }
}
