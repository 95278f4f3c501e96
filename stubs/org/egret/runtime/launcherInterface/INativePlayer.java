// Stand-in for the Egret runtime (an engine, not rebuilt): the interface the game's script calls into.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
