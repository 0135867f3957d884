package com.facebook.login;

/** Stand-in for the Facebook SDK's LoginResult (the app reads the token from AccessToken). */
public final class LoginResult {
}
