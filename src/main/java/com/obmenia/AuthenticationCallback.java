package com.obmenia;

/**
 * Told the anti-addiction flag of an auto-login to an account that needs real-name checks.
 */
public interface AuthenticationCallback {
    void onAuthentication(String fcm);
}
