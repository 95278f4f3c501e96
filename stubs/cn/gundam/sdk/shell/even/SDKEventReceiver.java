// Stand-in for the UC game SDK (not the real SDK): a receiver of SDK events, delivered by UCGameSdk to its @Subscribe methods.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
