/*
 * Robolectric tests for ArcAndroidWebViewWrapper and the dialog it holds in awv. setUp builds an
 * activity and a wrapper, then registers a close listener that records whether the dialog was
 * still showing when it was notified. It then opens a start URL, so every test begins with the
 * dialog showing. The tests read the dialog's fields and the shadow of its WebView to check link
 * routing, back-key handling, the order of closing, sizing and the recursive enabling of views.
 */
package com.mivavik.arcandroidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArcAndroidWebViewTest {

    private Activity activity;
    private ArcAndroidWebViewWrapper wrapper;
    /**
     * Gets one entry per close notification; true means the listener ran before the dialog was
     * dismissed.
     */
    private final List<Boolean> closes = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wrapper = new ArcAndroidWebViewWrapper(activity);
        // records whether the dialog was still showing when the listener heard of the close
        wrapper.SetListenerCB(new ArcAndroidWebViewCallBack() {
            public void onCloseURL() {
                closes.add(wrapper.awv.isShowing());
            }
        });
        wrapper.ShowURL("https://example.com/start");
    }

    private ShadowWebView web() {
        // Exposes the last loaded URL, the installed client and the history of the dialog's web
        // view.
        return shadowOf(wrapper.awv.myWebView);
    }

    private boolean pressBack() {
        // Sends the key straight to the dialog; the return value tells whether the dialog handled
        // the key.
        return wrapper.awv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showUrlOpensTheDialogOnTheUrl() {
        assertTrue(wrapper.awv.isShowing());
        assertEquals("https://example.com/start", web().getLastLoadedUrl());
    }

    @Test
    public void keywordLinksStayInsideOthersOpenOutside() {
        wrapper.SetInteralKeyword("example.com");
        WebView view = wrapper.awv.myWebView;
        WebViewClient client = web().getWebViewClient();

        // A link containing the keyword is loaded in the embedded view and starts no activity;
        // both branches return true, so the WebView never loads the URL by itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/page"));
        assertEquals("https://example.com/page", web().getLastLoadedUrl());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.org/doc"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://other.org/doc", viewer.getDataString());

        // a link that no installed app can open is not a crash
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "nosuchscheme:doc"));
    }

    @Test
    public void wrapperBuiltOffTheUiThreadTakesSettersAtOnce() throws Exception {
        ExecutorService host = Executors.newSingleThreadExecutor();
        // The wrapper and its setters run on a background thread here instead of the UI thread.
        ArcAndroidWebViewWrapper offUi = host.submit(() -> {
            ArcAndroidWebViewWrapper w = new ArcAndroidWebViewWrapper(activity);
            w.SetInteralKeyword("example.com");
            w.SetCanBackClose(false);
            w.SetCloseBtnBaseSize(45);
            return w;
        }).get();
        host.shutdown();
        // Idling runs any work the wrapper posted to the UI thread before the dialog's fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("example.com", offUi.awv.interalKeyWord);
        assertFalse(offUi.awv.canBackClose);
        assertEquals(45f, offUi.awv.closeBtnBaseSize, 0f);
    }

    @Test
    public void closeButtonAndCloseUrlCloseTheDialogAfterTheListener() {
        assertNotNull(wrapper.awv.mCloseBtn.getDrawable());
        // Both the close button and CloseURL must dismiss the dialog, and the listener must be
        // notified while it is still showing each time.
        wrapper.awv.mCloseBtn.performClick();
        assertFalse(wrapper.awv.isShowing());

        wrapper.ShowURL("https://example.com/again");
        wrapper.CloseURL();
        assertFalse(wrapper.awv.isShowing());
        assertEquals(List.of(true, true), closes);
    }

    @Test
    public void backGoesThroughHistoryThenCloses() {
        // Two history entries let the first back press go back one page; afterwards nothing is
        // left to go back to, so the second press closes the dialog and returns false.
        web().pushEntryToHistory("https://example.com/start");
        web().pushEntryToHistory("https://example.com/second");
        assertTrue(pressBack());
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(wrapper.awv.isShowing());

        assertFalse(pressBack());
        assertFalse(wrapper.awv.isShowing());
        assertEquals(List.of(true), closes);
    }

    @Test
    public void backAtTheFirstPageStaysWhenBackMayNotClose() {
        // With back-closing turned off, a back press on the first page is not handled and leaves
        // the dialog and the listener untouched.
        wrapper.SetCanBackClose(false);
        assertFalse(pressBack());
        assertTrue(wrapper.awv.isShowing());
        assertTrue(closes.isEmpty());
    }

    @Test
    public void sizeScaleIsAFractionOfTheScreen() {
        int screenW = activity.getWindowManager().getDefaultDisplay().getWidth();
        int screenH = activity.getWindowManager().getDefaultDisplay().getHeight();
        wrapper.SetSizeScale(0.5f, 0.25f);
        // The size is the screen size times the scale, cut down to an int: a 481-pixel width at
        // 0.5 gives 240.
        assertEquals((int) (screenW * 0.5f), wrapper.awv.mRelativeLayoutWeb.getLayoutParams().width);
        assertEquals((int) (screenH * 0.25f), wrapper.awv.mRelativeLayoutWeb.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void closeButtonSizeIsInDp() {
        wrapper.SetCloseBtnBaseSize(45);
        // At xhdpi one dp is two pixels, so a base size of 45 becomes 90 pixels.
        assertEquals(90, wrapper.awv.mCloseBtn.getLayoutParams().width);
    }

    @Test
    public void setFocusableRSwitchesEveryDescendantButTheRoot() {
        // The tree has a nested group, which shows that the switch reaches grandchildren as well
        // as direct children while the view passed in keeps its own state.
        LinearLayout root = new LinearLayout(activity);
        View child = new View(activity);
        FrameLayout group = new FrameLayout(activity);
        View grandchild = new View(activity);
        root.addView(child);
        root.addView(group);
        group.addView(grandchild);

        wrapper.awv.SetFocusableR(root, false);
        assertTrue(root.isEnabled());
        assertFalse(child.isEnabled());
        assertFalse(group.isEnabled());
        assertFalse(grandchild.isEnabled());
    }
}
