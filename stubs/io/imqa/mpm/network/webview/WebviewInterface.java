/*
 * Stand-in for the IMQA monitoring SDK's WebView bridge object (io.imqa.mpm.network.webview), added to a WebView as
 * "ImqaBridge". Monitoring only: it offers pages nothing.
 */
package io.imqa.mpm.network.webview;

public class WebviewInterface {
}
