/*
 * Hosts one WebView that loads pages from the configured platform host and adds native behaviour
 * around it: a splash screen, a progress bar, an action-bar menu, orientation control, file
 * uploads, downloads and fullscreen video. onCreate installs a WebViewClient that sorts each
 * resource load; file-like loads go to handleNonWebFile, which queues them in DownloadManager with
 * the WebView's cookies. The two broadcast receivers registered in onCreate then route finished or
 * clicked downloads to openDownloadedFile. WMWebChromeClient shares mUploadMessage and
 * outputFileUri with onActivityResult to answer the page's file input, and shares mCustomView with
 * onBackPressed and the menu for fullscreen video.
 */
package com.privivio.beast;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity {

	private WebView myWebView;
	private ActionBar actionBar;
	/**
	 * Set once in onCreate when the screen layout size is large or xlarge; it picks the default
	 * display mode everywhere the mode is reset.
	 */
	private boolean isTablet = false;
	/**
	 * Id of the menu item for the display mode in use; onPrepareOptionsMenu hides this item and
	 * offers the other one. It starts as mobile and onCreate changes it to desktop on tablets.
	 */
	private int displayType = R.id.menuMobile;
	/**
	 * The main layout, captured when a custom view is shown so onHideCustomView can put it back
	 * with setContentView.
	 */
	private RelativeLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Non-null exactly while a fullscreen custom view is showing; onBackPressed,
     * onPrepareOptionsMenu and both custom-view methods test it.
     */
    private View mCustomView;
    /**
     * Pending callback from the page's file input; set by openFileChooser and answered once, then
     * cleared, in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE=1;
	private DownloadManager mgr = null;
	/**
	 * File the camera is told to write to; onActivityResult hands it back when the result counts
	 * as a camera result.
	 */
	private Uri outputFileUri;
    private WMWebChromeClient mWebChromeClient = null;
    /**
     * Scheme for every platform URL built here; onCreate switches it to http when the hostname
     * contains ".local".
     */
    private String protocol = "https";
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode==FILECHOOSER_RESULTCODE) {
			Uri result = null;
			// With no pending callback the method returns here, before the call to super.
			if (null == mUploadMessage) return;
			boolean isCamera;
			// A null result intent is treated as a camera result, whose image is at outputFileUri.
			// An intent without an action is treated as a picked file, whose URI is in getData.
			if (null == intent) {
				isCamera = true;
			} else {
				String action = intent.getAction();
				if (action == null) {
					isCamera = false;
				} else {
					isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}
			// A cancelled chooser or camera passes null, which tells the page the selection was
			// cancelled.
			result = resultCode != RESULT_OK ? null : (isCamera ? outputFileUri : (null == intent ? null : intent.getData()));
			mUploadMessage.onReceiveValue(result);
			// Cleared so a later result cannot answer the same callback a second time.
			mUploadMessage = null;
		}

        super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature has to be requested before setContentView below; the framework
		// rejects window features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are kept so the session persists and can be copied into download requests in
		// handleNonWebFile.
		cookieManager.setAcceptCookie(true);
		mgr=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		// Both receivers are unregistered in onDestroy; the registrations and unregistrations must
		// stay paired.
		registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(notificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));	
		Configuration config = getResources().getConfiguration();
		// The size bits are masked out of screenLayout; for example, a large or xlarge screen sets
		// isTablet and switches displayType to desktop.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
			(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			isTablet = true;
			displayType = R.id.menuDesktop;
		}
		if (getString(R.string.platformHostname).contains(".local")) {
			protocol = "http";
		}
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		setContentView(R.layout.activity_main);
		myWebView = findViewById(R.id.webView1);
		// Stays hidden behind the splash image until hideSplash runs after a page finishes.
		myWebView.setVisibility(View.INVISIBLE);
		
		final ImageView splashScreen = findViewById(R.id.splash1);
		setProgressBarVisibility(true);
		splashScreen.setVisibility(View.VISIBLE);
        // Software layer by default; setOrientation switches to no layer on training and SCORM
        // pages and back again elsewhere.
        myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		myWebView.setWebViewClient(new WebViewClient() {
			
			// onPageFinished posts hideSplash with a two-second delay and onPageStarted cancels
			// it, so a new navigation started within that window keeps the splash up.
			final Handler handler = new Handler();
		    final Runnable hideSplash = new Runnable() {
		        public void run() {
		        	splashScreen.setVisibility(View.GONE);
					myWebView.setVisibility(View.VISIBLE);
		        }
		    };

			@Override
			public void onPageFinished(WebView view, String url)
			{
				setOrientation(url);
				handler.postDelayed(hideSplash, 2000);
				// Reruns onPrepareOptionsMenu against the new URL, which decides which items are
				// shown.
				invalidateOptionsMenu();
				setProgressBarVisibility(false);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted (WebView view, String url, Bitmap favicon) {
				setOrientation(url);
				setProgressBarVisibility(true);
				handler.removeCallbacks(hideSplash);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true cancels navigation to about:blank; every other URL loads in this
				// WebView.
				if (url.equals("about:blank")) {
					return true;
				}
				else {
					return false;
				}
			}
			
			@Override
			public void onLoadResource (WebView view, String url) {
				// Checks run in order: "{{" segments are ignored; off-host URLs and web asset
				// extensions load normally; pdfgen, download.php, ctrl, /kpi/ and /api/ load
				// normally; print and export PHP pages are downloaded under fixed names; other PHP
				// loads normally; anything else on the host is downloaded. For example,
				// host/files/report.docx ends in the final branch and is saved as report.docx.
				if (url.equals("about:blank")) {
					view.stopLoading();
				}
				else {
					try {
						String domain = Uri.parse(url).getHost();
						List<String> path = Uri.parse(url).getPathSegments();
						// A URL with no path segments, or no host, throws inside this try; the
						// catch below then leaves that load alone.
						String filename = path.get(path.size()-1);
						if (filename.startsWith("{{")) {
							return;
						}
						else if (!domain.equals(getString(R.string.platformHostname)) || 
								 (filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".gif") ||
								  filename.endsWith(".ico") || filename.endsWith(".css") || filename.endsWith(".js") || 
								  filename.endsWith(".svg") ||	filename.endsWith(".xml") || filename.endsWith(".ogg") || filename.endsWith(".mp4") ||
								  filename.endsWith(".mp3") || filename.endsWith(".wma") || filename.endsWith(".webm") || 
								  filename.endsWith(".html") || filename.endsWith(".json")
								)) {
							setProgressBarVisibility(true);
							super.onLoadResource(view, url);
						}
						else if (url.contains("pdfgen") || filename.equals("download.php")) {
							setProgressBarVisibility(true);
							super.onLoadResource(view, url);
						}
						else if (filename.equals("ctrl") || url.contains("/kpi/") || url.contains("/api/")) {
							setProgressBarVisibility(true);
							super.onLoadResource(view, url);
						}
						else if (filename.endsWith(".php")) { // print pages and stats exports are downloaded, other PHP pages load normally
							if (filename.startsWith("print") || filename.equals("generateCSV.php") || filename.equals("generateExcel.php") || filename.equals("generatePDF.php")) {
								if (filename.equals("generateCSV.php")) {
									filename = "stats.csv";
								}
								else if (filename.equals("generateExcel.php")) {
									filename = "stats.xls";
								}
								else if (filename.equals("generatePDF.php")) {
									filename = "stats.pdf";
								}
								else if (filename.startsWith("print")) {
									filename = "report.pdf";
								}
								// Loading stops before the download is queued, so the WebView does
								// not also fetch the file; DownloadManager fetches it again with
								// the session cookies.
								view.stopLoading();
								handleNonWebFile(view, url, filename);
							}
							else {
								setProgressBarVisibility(true);
								super.onLoadResource(view, url);
							}
						}
						else {
							view.stopLoading();
							handleNonWebFile(view, url, filename);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
			
			@Override
			public void onFormResubmission (WebView view, Message dontResend, Message resend) {
				// Resends the form data without asking the user.
				resend.sendToTarget(); 
			}
			
			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				// Builds the error page inline; the failing URL is HTML-encoded into the retry
				// link, and String.valueOf turns a null URL into the text "null".
				String errorHtml = "<html><head><title>" + getString(R.string.errorPageTitle) + "</title></head>";
				errorHtml += "<body><h1>" + getString(R.string.errorPageHeading) + "</h1>";
				errorHtml += "<p>" + getString(R.string.errorPageText) + "</p>";
				errorHtml += "<p><a href=\"" + TextUtils.htmlEncode(String.valueOf(failingUrl)) + "\">" + getString(R.string.tryAgain) + "</a></p></body></html>";
				view.loadData(errorHtml, "text/html", "utf-8");
			}

			// Runs on both page start and page finish. Training and SCORM pages get no layer, a
			// hidden action bar and landscape, using sensor landscape when the system auto-rotate
			// setting reads 1 (0 when the setting is absent). Every other page restores the
			// software layer, unspecified orientation and the action bar.
			private void setOrientation(String url) {
				if (url.contains("processHtmlTraining") || url.contains("viewHtmlTraining") || url.contains("viewHtmlActiv") || 
					url.contains("previewActiv") || url.contains("learningModule") || url.contains("previewScorm") || url.contains("takeScorm")) {
					myWebView.setLayerType(View.LAYER_TYPE_NONE, null);
					setRequestedOrientation(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1
											? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					actionBar.hide();
				} else {
					myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					actionBar.show();
				}
			}
		});
		mWebChromeClient = new WMWebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress) {
				// Page progress of 0 to 100 is scaled to the window's 0 to 10000 range; for
				// example, 45 becomes 4500. At 100 the bar is hidden.
				MainActivity.this.setProgress(progress * 100);
				if (progress == 100) {
					setProgressBarVisibility(false);
				}
	         }
			
			// Not a public override; WebView calls methods with this signature for a file input.
			// It stores the callback and opens a chooser for any openable file, with the camera as
			// an extra choice. The result comes back in onActivityResult under
			// FILECHOOSER_RESULTCODE.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
            {
				//use common Android conventions as API is not documented
				mUploadMessage = uploadMsg; 
				
				Intent fileSelect = new Intent(Intent.ACTION_GET_CONTENT);
				fileSelect.addCategory(Intent.CATEGORY_OPENABLE);
				fileSelect.setType("*/*");
				
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "wm-photos");
				if(!cameraDataDir.isDirectory()) {
					cameraDataDir.mkdirs();
				}
				// Photos go to a millisecond-stamped JPEG in DCIM/wm-photos, so each chooser
				// launch gets a new path.
				String cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
				// Overwritten on every launch; onActivityResult reads the value from the latest
				// launch.
				outputFileUri = Uri.fromFile(new File(cameraFilePath));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				
				Intent chooser = Intent.createChooser(fileSelect, getString(R.string.selectFile));
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
				
				startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
            }
 
            // Variant with a capture argument, which it ignores and delegates to the two-argument
            // form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
               openFileChooser(uploadMsg, acceptType);
            }
		};
        
        myWebView.setWebChromeClient(mWebChromeClient);
		
		// Responses the WebView itself treats as downloads take the same handleNonWebFile path as
		// files caught in onLoadResource.
		myWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				List<String> path = Uri.parse(url).getPathSegments();
				// The last path segment becomes the saved file name; a URL with none gets a guessed name.
				String filename = path.isEmpty() ? URLUtil.guessFileName(url, contentDisposition, mimetype) : path.get(path.size()-1);
				handleNonWebFile(myWebView, url, filename);
			}
		});
		
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		String appVersion = "Unknown";
		try {
			// Falls back to "Unknown" if the package lookup fails.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) { }
		// Appends an app token with the version to the default user agent string.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + "; World Manager/" + appVersion);

		// The server's mobile flag is the inverse of isTablet; the logout URL sends the same
		// value.
		String mobileDisplay = isTablet ? "false" : "true";

		myWebView.loadUrl(protocol + "://" + getString(R.string.platformHostname) + "/admin/moduleLoader.php?mobileApp=true&mobileDisplay=" + mobileDisplay);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // WebView history is saved with the activity state and restored in onRestoreInstanceState.
        myWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
    
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		myWebView.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(downloadComplete);
	    unregisterReceiver(notificationClick);
	}
	
	@Override
    public void onBackPressed() {
		// Back first closes a fullscreen view, then steps back in WebView history, and only
		// otherwise performs the default back action.
		if (mCustomView != null) {
			mWebChromeClient.onHideCustomView();
		}
        else if (myWebView.canGoBack()) {
            myWebView.goBack();
        }
        else {
        	super.onBackPressed();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			String currentUrl = myWebView.getUrl();
			// getUrl can be null before any page loads, which throws here; the catch then hides
			// every item. Login and forgot pages hide navigation and reset displayType to the
			// device default.
			if (currentUrl.contains("login-next.php") || currentUrl.contains("forgot.php")) {
				menu.findItem(R.id.menuHome).setVisible(false);
				menu.findItem(R.id.menuLogout).setVisible(false);
				menu.findItem(R.id.menuDesktop).setVisible(false);
				menu.findItem(R.id.menuMobile).setVisible(false);
				displayType = isTablet ? R.id.menuDesktop : R.id.menuMobile;
			} else {
				menu.findItem(R.id.menuHome).setVisible(true);
				menu.findItem(R.id.menuLogout).setVisible(true);
				// For example, with displayType set to desktop, the desktop item is hidden and the
				// mobile item is offered.
				int alternateID = displayType == R.id.menuDesktop ? R.id.menuMobile : R.id.menuDesktop;
				menu.findItem(displayType).setVisible(false);
				menu.findItem(alternateID).setVisible(true);
			}
			// The close-fullscreen item is shown only while a custom view is showing.
			menu.findItem(R.id.menuCloseFullScreen).setVisible(mCustomView != null);
		} catch (Exception e) {
			menu.findItem(R.id.menuHome).setVisible(false);
			menu.findItem(R.id.menuLogout).setVisible(false);
			menu.findItem(R.id.menuDesktop).setVisible(false);
			menu.findItem(R.id.menuMobile).setVisible(false);
			menu.findItem(R.id.menuCloseFullScreen).setVisible(false);
			displayType = isTablet ? R.id.menuDesktop : R.id.menuMobile;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button and the Home item both load the home page.
		case android.R.id.home:
		case R.id.menuHome:
			myWebView.loadUrl(protocol + "://" + getString(R.string.platformHostname) + "/admin/moduleLoader.php?page=home/homePage");
			return true;
		case R.id.menuReload:
			// Reloads through a javascript: URL, so the page is reloaded in place rather than a
			// new URL being loaded.
			myWebView.loadUrl("javascript: window.location.reload(true);");
			return true;
		case R.id.menuDesktop:
		case R.id.menuMobile:
			switchDisplay(item.getItemId());
			return true;
		case R.id.menuCloseFullScreen:
			mWebChromeClient.onHideCustomView();
			return true;
		case R.id.menuAbout:
			showAbout();
			return true;
		case R.id.menuLogout:
			// Logout restores the device's default display mode both locally and in the request;
			// for example, a phone sends mobileDisplay=true.
			displayType = isTablet ? R.id.menuDesktop : R.id.menuMobile;
			myWebView.loadUrl(protocol + "://" + getString(R.string.platformHostname) + "/admin/index.php?logout=true&mobileDisplay=" + String.valueOf(!isTablet));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Stays empty if the lookup fails, so the title then ends in a space.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) { }
		builder.setTitle(getString(R.string.aboutTitle) + " " + versionName)
				.setMessage(R.string.aboutMessage);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Records the chosen item as displayType and reloads the module loader; mobileDisplay is true
	 * only for the mobile item.
	 */
	private void switchDisplay(int menuItem) {
		displayType = menuItem;
		boolean mobile = menuItem == R.id.menuMobile;
		myWebView.loadUrl(protocol + "://" + getString(R.string.platformHostname) + "/admin/moduleLoader.php?mobileDisplay=" + String.valueOf(mobile));
	}
	
	BroadcastReceiver downloadComplete = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			  // The extra defaults to -1 when absent; any other id goes to openDownloadedFile,
			  // which checks the status itself.
			  long fileID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			  if (fileID > -1) {
				 openDownloadedFile(fileID);
			  }
			  else {
				 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				 Toast.makeText(ctxt, R.string.fileNotFound, Toast.LENGTH_LONG).show();
			  }
		}
	};

	BroadcastReceiver notificationClick = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			// Only the first id of a clicked notification is used.
			long[] fileIDs = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
			if (fileIDs != null && fileIDs.length != 0) {
				long fileID = fileIDs[0];
				if (fileID > -1) {
					Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(fileID));
					if (cursor == null || !cursor.moveToFirst()) {
						if (cursor != null) cursor.close();
						Toast.makeText(ctxt, R.string.fileNotFound, Toast.LENGTH_LONG).show();
					}
					else {
						int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						cursor.close();
						String msg = "";
						switch(status) {
							case DownloadManager.STATUS_SUCCESSFUL:
								openDownloadedFile(fileID);
								break;
							case DownloadManager.STATUS_FAILED:
								msg = getString(R.string.downloadFailed);
								break;
							case DownloadManager.STATUS_RUNNING:
							case DownloadManager.STATUS_PAUSED:
							case DownloadManager.STATUS_PENDING:
								msg = getString(R.string.downloadIncomplete);
								break;
							default:
								msg = getString(R.string.fileNotFound);
								break;
						}
						// msg stays empty only on success, where the file was opened and no toast
						// is needed.
						if (!msg.isEmpty()) {
							Toast.makeText(ctxt, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(ctxt, R.string.fileNotFound, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(ctxt, R.string.fileNotFound, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public void handleNonWebFile(WebView view, final String fileurl, final String filename) {
		// Fullscreen is cleared while the request is queued; it is set again on failure here, or
		// when a download is opened.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		final File downloadDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "wm-downloads");
		try {
			if(!downloadDataDir.isDirectory()) {
				downloadDataDir.mkdirs();
			}
			Request request = new Request(Uri.parse(fileurl));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The file is saved as Downloads/wm-downloads/<filename>; for example, an Excel export
			// lands at Downloads/wm-downloads/stats.xls.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "wm-downloads" + File.separator + filename);
			// Copies the WebView's cookies for this URL so the download runs in the same logged-in
			// session.
			request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(fileurl));

			mgr.enqueue(request);
			
		} catch(Exception e) {
			// Any failure building or queuing the request shows a save-failed toast.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Toast.makeText(this, R.string.saveFailed, Toast.LENGTH_LONG).show();
		}
	}

	public void openDownloadedFile(long fileID) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The download's status is queried again, so an id whose download did not succeed shows a
		// failure toast instead of opening.
		Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(fileID));
		
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) cursor.close();
			Toast.makeText(this, R.string.fileNotFound, Toast.LENGTH_LONG).show();
		} else {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			cursor.close();
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				Uri fileurl = mgr.getUriForDownloadedFile(fileID);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(fileurl, mgr.getMimeTypeForDownloadedFile(fileID));
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Checks that some app can view this MIME type before starting, so a missing
				// handler gives a toast instead of an exception.
				List<ResolveInfo> intentList = getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
				if (intentList.size() > 0) {
					
					startActivity(viewIntent);
				}
				else {
					Toast.makeText(this, R.string.unknownFile, Toast.LENGTH_LONG).show();
				}
				
			}
			else {
				Toast.makeText(this, R.string.downloadFailed, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class WMWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
    	MediaPlayer.OnErrorListener
	{
	    /**
	     * One MATCH_PARENT parameter set shared by the container and the custom view.
	     */
	    FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	    
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second show request while one is showing is refused at once through its callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
	        }
			else {
				// Hides the main layout, goes fullscreen and swaps in a black container holding
				// the view; onHideCustomView undoes each step.
				mContentView = findViewById(R.id.activity_main); 
				mContentView.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            mCustomViewContainer = new FrameLayout(MainActivity.this);
	            mCustomViewContainer.setLayoutParams(layoutParameters);
	            mCustomViewContainer.setBackgroundResource(android.R.color.black);
	            
	            view.setLayoutParams(layoutParameters);
	            mCustomViewContainer.addView(view);
	            mCustomView = view;
	            mCustomViewCallback = callback;
	            mCustomViewContainer.setVisibility(View.VISIBLE);
	            // The player's end or failure closes the view; the video is the view itself or its
	            // focused child.
	            View video = view instanceof FrameLayout ? ((FrameLayout) view).getFocusedChild() : view;
	            if (video instanceof VideoView) {
	            	((VideoView) video).setOnCompletionListener(this);
	            	((VideoView) video).setOnErrorListener(this);
	            }
	            setContentView(mCustomViewContainer);
	        }
		}

		public void onHideCustomView() {
			if (mCustomView != null) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            mCustomView.setVisibility(View.GONE);
	            mCustomViewContainer.removeView(mCustomView);
	            mCustomView = null;
	            mCustomViewContainer.setVisibility(View.GONE);
	            // Tells the WebView its custom view is gone before the original layout is
	            // restored.
	            mCustomViewCallback.onCustomViewHidden();
	            mContentView.setVisibility(View.VISIBLE);
	            setContentView(mContentView);
	        }
		}

		public void onCompletion(MediaPlayer mp) {
			// Playback ending stops the player and leaves fullscreen.
			mp.stop();
			onHideCustomView();
		}

		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			onHideCustomView();
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}
}
