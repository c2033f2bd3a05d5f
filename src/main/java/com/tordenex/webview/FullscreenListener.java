/*
 * Callback that receives whether fullscreen mode should be on.
 */
package com.tordenex.webview;

public interface FullscreenListener {	
    public void setFullscreen(boolean status);
}
