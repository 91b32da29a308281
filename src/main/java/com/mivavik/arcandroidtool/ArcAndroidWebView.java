/*
 * A full-screen translucent dialog hosts a WebView with a close button in an area sized as a
 * centered fraction of the screen. Capitalised public methods post work to the Activity's UI
 * thread, where lower-case twins do the view work. inital builds the layout once, showURL shows
 * the dialog and loads a page, setSizeScale resizes, and closeURL notifies the listener, clears
 * the cache and dismisses. Links containing the internal keyword stay in the WebView, and others
 * go to an external ACTION_VIEW handler. Back steps through the page history and, when none is
 * left and canBackClose is set, closes the dialog.
 */
package com.mivavik.arcandroidtool;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.IOException;
import java.io.InputStream;

public class ArcAndroidWebView extends Dialog  {

	Activity mActive;
	WebView myWebView;	
	ImageView mCloseBtn;
	RelativeLayout mRelativeLayout;
	RelativeLayout mRelativeLayoutWeb;
	/**
	 * Close button edge in dp, converted to pixels with the screen density: 30 at density 2.0
	 * gives a 60-pixel square.
	 */
	float closeBtnBaseSize = 30.0f;
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	String URL = "";
	/**
	 * Substring that shouldOverrideUrlLoading uses to tell an internal link from an external one.
	 */
	String interalKeyWord = "";
	/**
	 * When false, back on the first page neither closes the dialog nor navigates.
	 */
	boolean canBackClose = true;
	
	private ArcAndroidWebViewCallBack mListenerCB = null;
	
	public void SetListenerCB(ArcAndroidWebViewCallBack cb) 
	{
		mListenerCB = cb;
	}
	
	public ArcAndroidWebView(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Log.v("ArcAndroidWebView", "ArcAndroidWebView");
		// The context must be an Activity, or this cast throws. The Activity then supplies the UI
		// thread, the assets, the window size and the external viewers.
		mActive = (Activity)context;
		InitalV();		
	}
	
	public void InitalV()
	{
		Log.v("ArcAndroidWebView", "InitalV");
		mActive.runOnUiThread(new Runnable() {
			public void run() {inital();}
		});		
	}
	
    /**
     * Back never reaches the Dialog's default handling, because its result comes from trygoBack;
     * other keys do reach it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return trygoBack();            
        }
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * Returns true when it stepped back in the page history; otherwise it may close the dialog,
	 * and it returns false.
	 */
	public boolean trygoBack() {
		if (myWebView.canGoBack()) 
		{
			myWebView.goBack();		
			return true;
		} 
		else 
		{
			if (canBackClose)
				closeURL();
			return false;
		}		
	}


	
	
	void inital()
	{
		// Guard so that a second call leaves the existing views in place.
		if (myWebView ==null)
		{						
			mRelativeLayout = new RelativeLayout(mActive);
			mRelativeLayoutWeb = new RelativeLayout(mActive);
		 	myWebView = new WebView(mActive);
			myWebView.setWebViewClient(new WebViewClient(){		    				
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// internal links stay in the web view, others go to an external viewer
					if (url.contains(interalKeyWord))
					{
						view.loadUrl(url);
						// true: the call above already loads it, so the WebView does not load it again
						return true;
					}
					Intent intent = new Intent();  
		            intent.setAction(Intent.ACTION_VIEW);  
		            Uri content_url = Uri.parse(url);  
		            intent.setData(content_url);  
		            try {
		            	mActive.startActivity(intent);  
		            }
		            catch (ActivityNotFoundException e) {
		            	// No app handles this link, so it stays unopened.
		            	e.printStackTrace();
		            }

					return true;
				}

			});
			
			myWebView.setWebChromeClient(new WebChromeClient());
			
			// Requesting focus on press and release lets the page take key input, and returning
			// false leaves the touch to the WebView itself.
			myWebView.setOnTouchListener(new View.OnTouchListener() {  
                public boolean onTouch(View v, MotionEvent event) {  
                    switch (event.getAction()) {	                        
	                        case MotionEvent.ACTION_DOWN:
	                        case MotionEvent.ACTION_UP:
	                                if (!v.hasFocus()) {  
	                                    v.requestFocus();  
	                                }  
	                                break;  
                    }                                           
                    return false;  
                }  
            });				
			
			myWebView.setBackgroundColor(Color.GRAY);
			
			WebSettings webSettings = myWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
	        webSettings.setDatabaseEnabled(true);
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setAllowFileAccess(true);	        
	        webSettings.setGeolocationEnabled(true);	        	        
	        	        
	        // The plugin and zoom-control settings exist only from the API levels checked, so
	        // older devices skip them.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        	webSettings.setPluginState(WebSettings.PluginState.ON);
	        }
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	webSettings.setDisplayZoomControls(false);
	        }
			  
			// File URLs may read neither other file URLs nor any other origin, even though file
			// access itself is allowed above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				  webSettings.setAllowFileAccessFromFileURLs(false);
				  webSettings.setAllowUniversalAccessFromFileURLs(false);
			}
			  						 			  
			
			mCloseBtn = new ImageView(mActive);
			final float scale = mActive.getResources().getDisplayMetrics().density;
			final int size = (int) (closeBtnBaseSize * scale);		
			mCloseBtn.setLayoutParams(new ViewGroup.LayoutParams(size,size)); 
			mCloseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) 
				{
					closeURL();					
				}			
			});						
									    	    		
			try {
				// The close icon comes from the app's assets. If it can't be read, the button has
				// no image but still closes the dialog on tap.
				InputStream istr = mActive.getAssets().open("ArcAndroidTool/arcWebclose.png");
				Drawable d = Drawable.createFromStream(istr, null);
				mCloseBtn.setImageDrawable(d);
				istr.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			

									
			// The WebView and the button share the inner layout, so the button is drawn over the
			// page at its top-left and moves with the resized area.
			mRelativeLayoutWeb.addView(myWebView);										
			mRelativeLayoutWeb.addView(mCloseBtn);
			mRelativeLayout.addView(mRelativeLayoutWeb);
			
			   
			LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);				
			lp1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);																	
			// The outer layout fills the dialog, and SetSizeScale(1,1) then sizes the inner one to
			// the whole screen.
			addContentView(mRelativeLayout, lp1); 
			SetSizeScale(1,1);											              				        
		}
	}
	
	public void SetSizeScale(final float x, final float y)
	{
		mActive.runOnUiThread(new Runnable() {
			public void run() {setSizeScale(x,y);}
		});				
	}
	
	
	void setSizeScale(float x, float y)
	{					
		Display display = mActive.getWindowManager().getDefaultDisplay();
		int screenW = display.getWidth();
		int screenH = display.getHeight();					
		// Width and height are fractions of the display: on a 1080x1920 screen, x 0.8 and y 0.5
		// give an 864x960 area centered in the outer layout.
		LayoutParams lp1 = new LayoutParams((int)(screenW*x),(int)(screenH*y));				
		lp1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);																		
		mRelativeLayoutWeb.setLayoutParams(lp1);		    	    		
	}

	
	
	public void ShowURL(final String url)
	{
		mActive.runOnUiThread(new Runnable() {
			public void run() {showURL(url);}
		});			
	}
	
	void showURL(String url)
	{
		// Shows the dialog first and then loads the page into the WebView that inital built, so
		// inital must already have run.
		show();			
		myWebView.loadUrl(url);
	}
	
	public void SetFocusableR(final View viewobj, final boolean on)
	{
		mActive.runOnUiThread(new Runnable() {
			public void run() {setFocusableR(viewobj, on);}
		});			
		
	}
	
	/**
	 * Enables or disables each child of a ViewGroup and recurses into it through SetFocusableR.
	 * The view passed in is itself left as it is, and a plain View changes nothing.
	 */
	void setFocusableR(View viewobj, boolean on)
	{		
			ViewGroup vg;					
		    if (viewobj instanceof ViewGroup)
		    {
		    	vg = (ViewGroup) viewobj;
			    for (int i=0; i<vg.getChildCount(); i++) 
			    {		
			    	vg.getChildAt(i).setEnabled(on);
			    	SetFocusableR(vg.getChildAt(i), on);			    	
			    }
		    }
	}
	
	public void CloseURL()
	{
		mActive.runOnUiThread(new Runnable() {
			public void run() {closeURL();}
		});					
	}
	
	void closeURL()
	{					
		// The listener hears of the close before the cache is cleared and the dialog dismissed;
		// clearCache(true) also removes cached files on disk.
		if (mListenerCB != null)
			mListenerCB.onCloseURL();
		
		myWebView.clearCache(true);

			
		dismiss();
	}
	
	public void SetInteralKeyword(String val) 
	{				
		// Read on each link the page follows, so a change applies from the next link on.
		interalKeyWord = val;
	}

	public void SetCanBackClose(boolean can) {
		canBackClose = can;
	}
	
	/**
	 * Stores the new size at once but resizes the button on the UI thread, so the button must
	 * already exist.
	 */
	public void SetCloseBtnBaseSize(float basesize) {
		closeBtnBaseSize = basesize;
		mActive.runOnUiThread(new Runnable() {
			public void run() {
				final float scale = mActive.getResources().getDisplayMetrics().density;
				final int size = (int) (closeBtnBaseSize * scale);			
				mCloseBtn.setLayoutParams(new RelativeLayout.LayoutParams(size,size));				
			}
		});			
	}
}
