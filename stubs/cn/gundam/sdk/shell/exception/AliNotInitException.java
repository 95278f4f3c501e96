// Stand-in for the UC game SDK (not the real SDK): thrown when a call is made before initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
