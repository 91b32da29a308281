/*
 * Callback the web view dialog calls just before it closes.
 */
package com.mivavik.arcandroidtool;

public interface ArcAndroidWebViewCallBack {
	public abstract void onCloseURL();
}
