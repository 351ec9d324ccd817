/*
 * Provides a WebView that installs its own client in each constructor, saves visited page URLs in
 * preferences under the view's tag, and after each finished page tells a listener whether back and
 * forward are possible. destroy also clears a static BrowserFrame field located by reflection when
 * the class loads. The tag must be set before any page loads, since both client callbacks call
 * getTag().toString(), and the owning fragment later resumes from the saved value.
 */
package com.cymetra.kbrosher.view.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymetra.libbrosher.util.JPreferences;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class NonLeakingWebView extends WebView {

    /**
     * Groups upper-case file extensions by kind, with each extension prefixed by @ inside its
     * group string.
     */
    public static final String[] extensionName = {"@XLSX@XLS@XLSM",
        "@PPTX@PPT@PPTM",
        "@DOCX@DOC@DOCM",
        "@HWP",
        "@GIF@JPG@JPEG@JPE@PNG@BMP",
        "@MP3@WAV",
        "@TXT@HTML@XML@RTF",
        "@PDF",
        "@AVI",
        "@ZIP"};

    /**
     * Stays null when the field could not be found on this platform, in which case destroy skips
     * clearing it.
     */
    private static Field sConfigCallback;
    Context mContext;

    OnWebViewHistoryListener m_OnWebViewHistoryListener;

    // BrowserFrame keeps a static callback that holds the context; it is cleared in destroy()
    static {
        try {
            sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
        } catch (Exception e) {
        }
    }

    public void setOnWebViewHistoryListener(OnWebViewHistoryListener _listener){
        m_OnWebViewHistoryListener = _listener;
    }

    /**
     * Each constructor casts the context to Activity, so the view must be inflated with an
     * Activity context.
     */
    public NonLeakingWebView(Context context) {
        super(context);
        setWebViewClient(new MyWebViewClient((Activity)context));
        mContext = context;
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new MyWebViewClient((Activity)context));
        mContext = context;
    }

    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(new MyWebViewClient((Activity)context));
        mContext = context;
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            if (sConfigCallback != null) {
                // The field is static, so the target object is null.
                sConfigCallback.set(null, null);
            }
        } catch (Exception e) {
            // A failed reflective write is rethrown unchecked, unlike the silent failure in the
            // static block.
            throw new RuntimeException(e);
        }
    }

    protected class MyWebViewClient extends WebViewClient {
        protected WeakReference<Activity> activityRef;

        public MyWebViewClient(Activity activity){
            activityRef = new WeakReference<Activity>(activity);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stores the finished URL as the tab's last page, then pushes the current back and
            // forward state.
            JPreferences.setPreferences(mContext, NonLeakingWebView.this.getTag().toString(), url);
            enableHistoryButton();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try{
                System.out.println(url);
                // For a URL ending in report.pdf the suffix is pdf, whose MIME type is not
                // text/html, so nothing is saved; for a URL ending in .com/page the suffix is
                // com/page, which has no MIME type, so the URL is saved.
                String strExtend = url.substring(url.lastIndexOf(".") + 1, url.length());
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                String mimeType = mtm.getMimeTypeFromExtension(strExtend);
                // Only remember page URLs, not links to downloadable files
                if(mimeType == null || mimeType.equals("text/html")){
                    JPreferences.setPreferences(mContext, NonLeakingWebView.this.getTag().toString(), url);
                }
            }catch (RuntimeException e){
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public interface OnWebViewHistoryListener{
        void onWebViewHistory(boolean isPrev, boolean isNext);
    }

    /**
     * Reports the current back and forward availability; nothing happens when no listener is set.
     */
    public void enableHistoryButton(){
        if (m_OnWebViewHistoryListener != null){
            m_OnWebViewHistoryListener.onWebViewHistory(canGoBack(), canGoForward());
        }
    }
}
