package com.obmenia;

/**
 * Told the device's OAID (empty when none is known).
 */
public interface OAIDObserver {
    void onOAID(String oaid);
}
