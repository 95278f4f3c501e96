// Stand-in for the UC game SDK (not the real SDK): the screen orientation the SDK's screens use.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
