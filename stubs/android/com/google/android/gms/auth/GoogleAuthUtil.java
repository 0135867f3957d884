package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Play services' GoogleAuthUtil. The token of a device "com.google" account is
 * "google:" + its e-mail; the backend stand-in accepts that form for provider google-oauth2.
 */
public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "google:" + accountName;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
