/*
 * Shows the remote FAQ page in a WebView with JavaScript enabled. A progress dialog is shown
 * whenever a page starts loading and dismissed when it finishes. On view teardown, loading is
 * stopped and the dialog dismissed before the base class cleans up.
 */
package seltator.hayr.lostfoundimage;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import seltator.hayr.R;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

public class FaqWebView  extends BaseFragment{
	
	WebView mWebView;
	ProgressDialog progressDialog;
	
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int containerId) {
        Utilities.loadFragment(activity, new FaqWebView(), containerId, true);
  }

	@Override
	public int getLayoutResID() {
		return R.layout.faq_web_view;
	}

	@Override
	public void initView(View view) {
		activity.setHeader("FAQs");
		mWebView=(WebView)getView(R.id.webview);
		// A transparent background lets the fragment's layout show through before and around the
		// page content.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.loadUrl("https://app.example/#!/faq");
		mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
		// One dialog is reused for every load. Each navigation inside the page shows it again on
		// start and dismisses it on finish.
		progressDialog= new ProgressDialog(activity);
		
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressDialog.setMessage("Loading...");
				progressDialog.show();
	            super.onPageStarted(view, url, favicon);
	        }
			 
			 @Override
		        public void onPageFinished(WebView view, String url) {
		            progressDialog.dismiss();
		            super.onPageFinished(view, url);
		        }
		
		});
}

	@Override
	public void onDestroyView() {
		// A page still loading would leave its dialog over the next screen.
		mWebView.stopLoading();
		progressDialog.dismiss();
		// The base teardown runs only after loading has stopped and the dialog is gone.
		super.onDestroyView();
	}
}
