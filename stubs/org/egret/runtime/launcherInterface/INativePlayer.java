// Stand-in for the Egret native engine: the player interface holding the game-to-native callback type.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
