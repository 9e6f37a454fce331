package net.rim.pushsdk.pushappmgmt;

/**
 * An application that pushes through the SDK. The push request store only checks that one is
 * registered under the request's push application id.
 */
public class PushApplication {
}
