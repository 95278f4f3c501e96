// Stand-in for the UC game SDK (not the real SDK): thrown when a call is made without an activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
