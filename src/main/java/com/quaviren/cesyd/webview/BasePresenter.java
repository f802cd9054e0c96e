/*
 * An empty marker interface: it declares no methods, so implementing it adds no behaviour.
 */
package com.quaviren.cesyd.webview;

public interface BasePresenter {
}
