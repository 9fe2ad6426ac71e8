/*
 * Robolectric tests that drive MainActivity through the WebView's clients, its options menu,
 * download broadcasts and activity results, then check what the activity loads, shows or starts.
 * Before each test, start builds a fresh activity and keeps its WebView, and the helpers reach
 * that WebView, the download manager and the main looper through Robolectric shadows. A download
 * is simulated by calling the WebView's download listener and then forcing the status of the
 * queued request, and the request's index is then passed on as the download id. Delayed behaviour
 * such as the splash and action-bar timing is driven by advancing the main looper's clock with
 * idle.
 */
package com.privivio.beast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * DownloadTypeShadow is installed so that the download manager reports a media type guessed from
 * the saved file's name; the completion and notification tests depend on that type to pick or fail
 * to pick a viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTypeShadow.class)
public class MainActivityTest {

	private static final String HOST = "https://localhost/admin/";
	/**
	 * The tests append "true" or "false" to START to say which display the first load asked for.
	 */
	private static final String START = HOST + "moduleLoader.php?mobileApp=true&mobileDisplay=";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView web;

	/** A page that records whether the client stopped its loading. */
	private static class Page extends WebView {
		/**
		 * Set only by the stopLoading override, so a test can tell whether the client cut off a
		 * resource it was handed.
		 */
		boolean stopped;

		Page(Context context) {
			super(context);
		}

		@Override
		public void stopLoading() {
			stopped = true;
		}
	}

	@Before
	public void start() {
		// setup() carries the activity through create, start and resume, so the first page load
		// and the splash are already under way when a test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.webView1);
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	private WebChromeClient chrome() {
		return shadowOf(web).getWebChromeClient();
	}

	private void idle(long millis) {
		// Advances the main looper's clock by the given time and runs every message posted to fire
		// within it; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Menu menu() {
		// A new menu is built and prepared on each call, so item visibility reflects the
		// activity's state at that moment.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void assertShown(Menu menu, boolean shown, int... ids) {
		for (int id : ids) {
			// The item title serves as the failure message, to show which item had the wrong
			// visibility.
			assertEquals(menu.findItem(id).getTitle().toString(), shown, menu.findItem(id).isVisible());
		}
	}

	private void click(int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private DownloadManager.Request lastRequest() {
		// Requests are looked up by index, so the latest one is at count minus one.
		return downloads().getRequest(downloads().getRequestCount() - 1);
	}

	private String lastDestination() {
		return shadowOf(lastRequest()).getDestination().getPath();
	}

	private long downloaded(String name, int status) {
		// The URL ends in the given file name, which gives the queued request its destination and,
		// through DownloadTypeShadow, its media type.
		shadowOf(web).getDownloadListener().onDownloadStart("https://localhost/files/" + name, "", "", "", 0);
		// The status has to be forced, because nothing in the test environment runs the download.
		shadowOf(lastRequest()).setStatus(status);
		// This index is what the tests send as EXTRA_DOWNLOAD_ID, and DownloadTypeShadow uses the
		// same value to look the request up again.
		return downloads().getRequestCount() - 1;
	}

	private String toastAfter(Intent broadcast) {
		activity.sendBroadcast(broadcast);
		// Lets the receiver's work on the main looper run before the latest toast is read.
		idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	private Intent complete(long id) {
		// Leaving out the id extra, as two tests do, exercises the fileNotFound path.
		return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
	}

	private Intent notificationClick(long id) {
		return new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
				.putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] { id });
	}

	/** Calls the chooser as WebView did before API 21, through its hidden override. */
	private Intent openChooser(ValueCallback<Uri> callback, String acceptType) throws Exception {
		// getMethod finds only a public method, so the chrome client has to declare this
		// three-argument overload publicly; the last argument is sent empty.
		Method open = chrome().getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		open.setAccessible(true);
		open.invoke(chrome(), callback, acceptType, "");
		// The chooser intent is the activity started for result; the tests later answer it with
		// request code 1.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void startShowsSplashUntilTheFirstPageHasSettled() {
		View splash = activity.findViewById(R.id.splash1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(START + "true", loaded());
		System.out.println("WebView sent to " + loaded());
		String userAgent = web.getSettings().getUserAgentString();
		// The user agent has to end with the app version, which the about test also expects to be
		// 1.0.
		assertTrue(userAgent, userAgent.endsWith("/1.0"));

		// Finishing the start URL alone must not hide the splash; the splash is still expected
		// after a later page has started and five seconds have passed.
		client().onPageFinished(web, START + "true");
		client().onPageStarted(web, HOST + "moduleLoader.php?page=home/homePage", null);
		idle(5000);
		assertEquals(View.VISIBLE, splash.getVisibility());

		// The splash is expected to go only after this later page finishes: it is still there at
		// 1500 ms and gone at 2000 ms, so the delay lies between those two times.
		client().onPageFinished(web, HOST + "moduleLoader.php?page=home/homePage");
		idle(1500);
		assertEquals(View.VISIBLE, splash.getVisibility());
		idle(500);
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenStartsInDesktopDisplay() {
		assertEquals(START + "false", loaded());
		assertShown(menu(), false, R.id.menuDesktop);
	}

	@Test
	public void menuHidesNavigationOnLoginPagesAndOffersTheOtherDisplay() {
		Menu menu = menu();
		assertShown(menu, true, R.id.menuHome, R.id.menuReload, R.id.menuDesktop, R.id.menuAbout, R.id.menuLogout);
		assertShown(menu, false, R.id.menuMobile, R.id.menuCloseFullScreen);

		web.loadUrl(HOST + "forgot.php");
		// Loading forgot.php counts as a login page, so navigation and display switching are
		// hidden there.
		assertShown(menu(), false, R.id.menuHome, R.id.menuDesktop, R.id.menuMobile, R.id.menuLogout);

		// Showing a custom view is what makes the close-full-screen item appear.
		chrome().onShowCustomView(new View(activity), () -> { });
		assertShown(menu(), true, R.id.menuCloseFullScreen);
	}

	@Test
	public void menuNavigationLoadsItsAddresses() {
		click(R.id.menuReload);
		// The reload item is expected to reload through script, not through WebView.reload.
		assertEquals("javascript: window.location.reload(true);", loaded());
		for (int home : new int[] { R.id.menuHome, android.R.id.home }) {
			// Another page is loaded first, so the assertion can only pass if the home item itself
			// loaded the home page.
			web.loadUrl(HOST + "index.php");
			click(home);
			assertEquals(HOST + "moduleLoader.php?page=home/homePage", loaded());
		}
	}

	@Test
	public void displaySwitchesUntilLogoutResetsIt() {
		click(R.id.menuDesktop);
		assertEquals(HOST + "moduleLoader.php?mobileDisplay=false", loaded());
		assertShown(menu(), false, R.id.menuDesktop);
		assertShown(menu(), true, R.id.menuMobile);
		click(R.id.menuMobile);
		assertEquals(HOST + "moduleLoader.php?mobileDisplay=true", loaded());

		// Desktop is chosen again just before logout, so the mobileDisplay=true in the logout URL
		// and the hidden mobile item show that logout resets the display.
		click(R.id.menuDesktop);
		click(R.id.menuLogout);
		assertEquals(HOST + "index.php?logout=true&mobileDisplay=true", loaded());
		assertShown(menu(), false, R.id.menuMobile);
	}

	@Test
	public void aboutShowsTheVersionUntilOk() {
		click(R.id.menuAbout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.aboutTitle) + " 1.0", shadowOf(dialog).getTitle().toString());
		// idle(0) lets the dismissal finish before the dialog is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webResourcesAndPagesAreLeftToTheWebView() {
		// Covers images, other hosts, the pdfgen path, download.php, a control path, API calls,
		// moduleLoader without an export, an unfilled template name and the bare host; none of
		// these may be stopped or queued.
		String[] urls = { "https://localhost/img/logo.png", "https://example.org/files/report.zip",
				"https://localhost/pdfgen/out.pdf", HOST + "download.php", HOST + "ctrl", "https://localhost/kpi/chart",
				"https://localhost/api/users", HOST + "moduleLoader.php", "https://localhost/files/{{name}}",
				"https://localhost" };
		for (String url : urls) {
			Page page = new Page(activity);
			client().onLoadResource(page, url);
			assertFalse(url, page.stopped);
		}
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void exportsAndFilesAreQueuedUnderDownloads() {
		// Each pair is an address and the file name it must be saved under: exports get fixed
		// names by their type, the certificate is saved as report.pdf, and a file under /files/
		// keeps its own name.
		String[][] cases = { { HOST + "generateCSV.php?id=1", "stats.csv" }, { HOST + "generateExcel.php", "stats.xls" },
				{ HOST + "generatePDF.php", "stats.pdf" }, { HOST + "printCertificate.php", "report.pdf" },
				{ "https://localhost/files/manual.docx", "manual.docx" } };
		for (String[] c : cases) {
			Page page = new Page(activity);
			client().onLoadResource(page, c[0]);
			assertTrue(page.stopped);
			assertEquals(c[0], shadowOf(lastRequest()).getUri().toString());
			assertTrue(lastDestination(), lastDestination().endsWith("/Download/wm-downloads/" + c[1]));
		}
	}

	@Test
	public void downloadListenerQueuesTheFileWithThePageCookie() {
		// The cookie set for the page's host is expected on the request as a Cookie header, so the
		// download shares the page's session.
		CookieManager.getInstance().setCookie("https://localhost", "session=42");
		downloaded("guide.pdf", DownloadManager.STATUS_PENDING);
		assertTrue(lastDestination().endsWith("/wm-downloads/guide.pdf"));
		assertTrue(shadowOf(lastRequest()).getRequestHeaders().contains(Pair.create("Cookie", "session=42")));
		// A URL with no file name falls back to downloadfile plus an extension taken from the
		// media type, here text/csv giving downloadfile.csv.
		shadowOf(web).getDownloadListener().onDownloadStart("https://localhost/", "", "", "text/csv", 0);
		assertTrue(lastDestination(), lastDestination().endsWith("/wm-downloads/downloadfile.csv"));
		// A data: URL cannot be queued, and the user is expected to see saveFailed.
		shadowOf(web).getDownloadListener().onDownloadStart("data:text/csv,1", "", "", "text/csv", 0);
		assertEquals(activity.getString(R.string.saveFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedDownloadOpensInAnAppThatViewsItsType() throws Exception {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// A viewer activity with ACTION_VIEW, the DEFAULT category and the application/pdf type is
		// registered, so the finished guide.pdf resolves to it.
		packages.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		packages.addIntentFilterForActivity(viewer, filter);

		toastAfter(complete(downloaded("guide.pdf", DownloadManager.STATUS_SUCCESSFUL)));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());

		// No viewer is registered for notes.txt's type, so the toast is unknownFile.
		assertEquals(activity.getString(R.string.unknownFile),
				toastAfter(complete(downloaded("notes.txt", DownloadManager.STATUS_SUCCESSFUL))));
		// A request still running when the complete broadcast arrives is reported as
		// downloadFailed.
		assertEquals(activity.getString(R.string.downloadFailed),
				toastAfter(complete(downloaded("guide.pdf", DownloadManager.STATUS_RUNNING))));
		assertEquals(activity.getString(R.string.fileNotFound),
				toastAfter(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
	}

	@Test
	public void notificationClickActsOnTheDownloadStatus() {
		assertEquals(activity.getString(R.string.downloadFailed),
				toastAfter(notificationClick(downloaded("a.zip", DownloadManager.STATUS_FAILED))));
		assertEquals(activity.getString(R.string.downloadIncomplete),
				toastAfter(notificationClick(downloaded("b.zip", DownloadManager.STATUS_PAUSED))));
		assertEquals(activity.getString(R.string.unknownFile),
				toastAfter(notificationClick(downloaded("c.txt", DownloadManager.STATUS_SUCCESSFUL))));
		assertEquals(activity.getString(R.string.fileNotFound),
				toastAfter(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)));
	}

	@Test
	public void chooserOffersFilesAndCameraAndAnswersThePageOnce() throws Exception {
		List<Uri> answers = new ArrayList<>();
		Intent chooser = openChooser(answers::add, "*/*");
		// The chooser wraps a GET_CONTENT picker for openable content of the page's accept type
		// and offers an image capture as its initial extra.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
		assertEquals("*/*", pick.getType());
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Uri picked = Uri.parse("content://media/files/7");
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
		// The second result comes after the callback has already been answered, so it must be
		// dropped, which the final list shows by holding only one picked URI.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/files/8")));
		openChooser(answers::add, "*/*");
		// A cancelled result answers the page with null, keeping the callback from being left
		// unanswered.
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(picked, null), answers);
	}

	@Test
	public void cameraResultAnswersWithThePhotoFile() throws Exception {
		List<Uri> answers = new ArrayList<>();
		// Both a null result and a capture intent without data have to answer with the
		// EXTRA_OUTPUT photo URI, whose path lies under DCIM/wm-photos.
		for (Intent result : new Intent[] { null, new Intent(MediaStore.ACTION_IMAGE_CAPTURE) }) {
			Intent chooser = openChooser(answers::add, "image/*");
			Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
			Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertTrue(photo.getPath(), photo.getPath().contains("/DCIM/wm-photos/"));
			activity.onActivityResult(1, Activity.RESULT_OK, result);
			assertEquals(photo, answers.get(answers.size() - 1));
		}
		assertEquals(2, answers.size());
	}

	@Test
	public void fullScreenVideoClosesByBackMenuAndPlayerEvents() {
		int[] hidden = { 0 };
		View content = activity.findViewById(R.id.activity_main);
		// Four ways to leave full screen are checked: back, the menu item, playback completion and
		// a player error.
		List<Consumer<VideoView>> closers = Arrays.asList(video -> activity.onBackPressed(),
				video -> click(R.id.menuCloseFullScreen),
				video -> shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer()),
				video -> shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		for (Consumer<VideoView> close : closers) {
			VideoView video = new VideoView(activity);
			chrome().onShowCustomView(video, () -> hidden[0]++);
			assertEquals(View.GONE, content.getVisibility());
			assertTrue(video.isAttachedToWindow());
			// Full screen is shown by hiding the content view, attaching the video and setting
			// FLAG_FULLSCREEN on the window.
			assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
			int before = hidden[0];
			close.accept(video);
			// Each closer must call the page's hide callback exactly once and detach the video
			// again.
			assertEquals(before + 1, hidden[0]);
			assertEquals(View.VISIBLE, content.getVisibility());
			assertFalse(video.isAttachedToWindow());
		}
		// Back used to close a video must not finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void secondFullScreenViewIsDeclinedAtOnce() {
		int[] declined = { 0 };
		chrome().onShowCustomView(new View(activity), () -> { });
		// While one custom view is already showing, a second one is expected to have its callback
		// invoked straight away.
		chrome().onShowCustomView(new View(activity), () -> declined[0]++);
		assertEquals(1, declined[0]);
	}

	@Test
	public void errorPageLinksBackToTheEncodedFailingAddress() {
		client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", HOST + "a.php?x=1&y=\"2\"");
		String html = shadowOf(web).getLastLoadData().data;
		for (int text : new int[] { R.string.errorPageTitle, R.string.errorPageHeading, R.string.errorPageText }) {
			assertTrue(html.contains(activity.getString(text)));
		}
		// The failing address is HTML-escaped in the retry link, so & becomes &amp; and " becomes
		// &quot; and the href attribute cannot be broken.
		assertTrue(html, html.contains("<a href=\"" + HOST + "a.php?x=1&amp;y=&quot;2&quot;\">"
				+ activity.getString(R.string.tryAgain) + "</a>"));
	}

	@Test
	public void trainingPagesRunLandscapeWithoutTheActionBar() {
		for (String training : new String[] { "processHtmlTraining", "viewHtmlTraining", "viewHtmlActiv", "previewActiv",
				"learningModule", "previewScorm", "takeScorm" }) {
			// Starting a training page locks landscape and hides the action bar; finishing a
			// non-training page unlocks the orientation and brings the bar back within 1000 ms.
			client().onPageStarted(web, HOST + "moduleLoader.php?page=" + training, null);
			assertEquals(training, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
			assertFalse(activity.getActionBar().isShowing());
			client().onPageFinished(web, HOST + "moduleLoader.php?page=home/homePage");
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
			idle(1000);
			assertTrue(activity.getActionBar().isShowing());
		}
		// When the user has auto-rotation on, a training page is expected to use sensor landscape,
		// so either landscape side is allowed.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		client().onPageFinished(web, HOST + "moduleLoader.php?page=takeScorm");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void backGoesThroughHistoryThenLeaves() {
		// With two entries, the first back goes to the previous page and the second, with no
		// history left, finishes the activity.
		shadowOf(web).pushEntryToHistory(START + "true");
		shadowOf(web).pushEntryToHistory(HOST + "moduleLoader.php?page=courses");
		activity.onBackPressed();
		assertEquals(START + "true", web.getUrl());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void historySurvivesRecreation() {
		shadowOf(web).pushEntryToHistory(START + "true");
		shadowOf(web).pushEntryToHistory(HOST + "moduleLoader.php?page=courses");
		// recreate() destroys and rebuilds the activity, so the new WebView has to get back both
		// its current page and its back history.
		controller.recreate();
		WebView restored = controller.get().findViewById(R.id.webView1);
		assertEquals(HOST + "moduleLoader.php?page=courses", restored.getUrl());
		assertTrue(restored.canGoBack());
	}

	@Test
	public void formResubmissionIsResent() {
		List<Integer> sent = new ArrayList<>();
		Handler target = new Handler(Looper.getMainLooper(), message -> sent.add(message.what));
		// The second message is the resend message; only it is expected to arrive, and the
		// dontResend message is not sent.
		client().onFormResubmission(web, target.obtainMessage(0), target.obtainMessage(1));
		idle(0);
		assertEquals(Collections.singletonList(1), sent);
	}

	@Test
	public void blankPageIsSwallowed() {
		// about:blank is swallowed both as a navigation and as a loaded resource, while ordinary
		// pages are left to the WebView.
		assertTrue(client().shouldOverrideUrlLoading(web, "about:blank"));
		assertFalse(client().shouldOverrideUrlLoading(web, HOST + "index.php"));
		Page page = new Page(activity);
		client().onLoadResource(page, "about:blank");
		assertTrue(page.stopped);
	}
}
