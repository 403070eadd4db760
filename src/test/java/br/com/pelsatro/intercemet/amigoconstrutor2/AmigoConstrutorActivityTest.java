/*
 * Tests AmigoConstrutorActivity under Robolectric by driving its WebView through the shadow rather
 * than a real browser. Before each test a fresh activity is started and its WebView and shadow are
 * kept in fields. Helpers push asset pages onto the shadow's history, send a back key press, and
 * read packaged assets as text. Most checks inspect what the activity asked the WebView to do: the
 * last URL loaded, the last data loaded with a base URL, the current history entry, or the next
 * intent started.
 */
package br.com.pelsatro.intercemet.amigoconstrutor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AmigoConstrutorActivityTest {

	/**
	 * Prefix for packaged web pages; every page name in these tests is appended to it.
	 */
	private static final String WWW = "file:///android_asset/www/";

	private ActivityController<AmigoConstrutorActivity> controller;
	private AmigoConstrutorActivity activity;
	private WebView webView;
	private ShadowWebView shadow;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the start page is
		// already loaded when a test begins.
		controller = Robolectric.buildActivity(AmigoConstrutorActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView1);
		shadow = shadowOf(webView);
	}

	/**
	 * Each page becomes a history entry and the last one pushed becomes the WebView's current URL,
	 * which the back handling then reads.
	 */
	private void visit(String... pages) {
		for (String page : pages)
			shadow.pushEntryToHistory(WWW + page);
	}

	private boolean back() {
		// Calls onKeyDown directly, so the returned flag says whether the activity claimed the key
		// instead of leaving it to the default handling.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The "\A" delimiter matches only at the start of input, so next() returns the whole file; a
	 * missing asset makes open throw and an empty one makes next throw, failing the calling test.
	 */
	private String asset(String path) throws Exception {
		try (InputStream in = activity.getAssets().open(path); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void startShowsIndexWithJavaScriptBridge() {
		assertEquals(WWW + "index.html", shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(webView.getSettings().getBuiltInZoomControls());
		assertFalse(webView.getSettings().getDisplayZoomControls());
		assertTrue(shadow.getJavascriptInterface("appJsObject") instanceof JsObject);
		assertEquals("Amigo Construtor", activity.getTitle().toString());
	}

	@Test
	public void pagesAndTheirLinksArePackaged() throws Exception {
		// The path is relative to the working directory, so this test needs to run from the module
		// root.
		String code = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
				"src/main/java/br/com/pelsatro/intercemet/amigoconstrutor2/AmigoConstrutorActivity.java")), "UTF-8");
		// Every page name written after "www/" or inside contains(" in the activity source is
		// opened, so each one must be packaged.
		Matcher named = Pattern.compile("(?:www/|contains\\(\")([\\w-]+\\.html)").matcher(code);
		while (named.find())
			asset("www/" + named.group(1));
		Pattern link = Pattern.compile("(?:href|src)=\"([^\"#:]+)\"");
		for (String page : activity.getAssets().list("www")) {
			if (!page.endsWith(".html"))
				continue;
			Matcher links = link.matcher(asset("www/" + page));
			while (links.find())
				asset("www/" + links.group(1));
		}
		assertTrue(asset("www/produtos-cimento-caue.html").contains("produtos-cimento-caue-CPIII40RS.html"));
	}

	@Test
	public void onlyAssetLinksStayInTheWebView() {
		WebViewClient client = shadow.getWebViewClient();
		// False means the WebView loads the asset page itself, so no intent may be started.
		assertFalse(client.shouldOverrideUrlLoading(webView, WWW + "menu-principal.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A non-asset URL is claimed and handed to another app as an ACTION_VIEW intent with the
		// same data.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.example.com/", intent.getDataString());
		// A link that no installed app handles stays out of the WebView and does not crash it.
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an unresolvable intent fail, so the true result
		// with no started activity shows the failure was absorbed.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:08000000000"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backFromProductOpensItsSlide() {
		visit("index.html", "produtos-cimento-caue.html", "produtos-cimento-caue-CPIII40RS.html");
		// Back from a product page loads its listing with the product's carousel index in the
		// query, here 3 for CPIII40RS.
		assertTrue(back());
		assertEquals(WWW + "produtos-cimento-caue.html?idCarrossel=3", shadow.getLastLoadedUrl());

		// Página sem nome conhecido terminada em dígito: a listagem numerada
		visit("produtos-argamassa-colantes-novo2.html");
		back();
		assertEquals(WWW + "produtos-argamassa-colantes2.html", shadow.getLastLoadedUrl());

		// Sem id legível, e fora das páginas de produto, apenas volta
		visit("menu-principal.html", "produtos-cimento-cimpor-novo.html");
		back();
		assertEquals(WWW + "menu-principal.html", webView.getUrl());
		// The last loaded URL stays the same after this press, so it was answered by history
		// navigation and no new load was issued.
		back();
		assertEquals(WWW + "produtos-argamassa-colantes2.html", shadow.getLastLoadedUrl());
		assertEquals(WWW + "produtos-cimento-caue.html", webView.getUrl());
	}

	@Test
	public void backWithoutHistoryAsksToExit() {
		// A fresh activity holds only the start page in history, so back is claimed and the exit
		// dialog is shown.
		assertTrue(back());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sair", shadowOf(dialog).getTitle().toString());
		assertEquals("Deseja encerrar a aplicação?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's handler is posted to the main looper and only runs once the looper is
		// idled.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedLoadsRecover() {
		WebViewClient client = shadow.getWebViewClient();
		// An unknown page falls back to the main menu, while a known page with a trailing '#' is
		// reloaded without it.
		client.onReceivedError(webView, -1, "erro", WWW + "inexistente.html");
		assertEquals(WWW + "menu-principal.html", shadow.getLastLoadedUrl());
		client.onReceivedError(webView, -1, "erro", WWW + "produtos-cimento-caue.html#");
		assertEquals(WWW + "produtos-cimento-caue.html", shadow.getLastLoadedUrl());
	}

	@Test
	public void failedQueryIsRebuiltFromTheListingHtml() {
		String listagem = WWW + "produtos-argamassa-basicas.html";
		// "erro" is pushed to stand as the current entry after the failed load.
		visit("produtos-argamassa-basicas.html", "erro");
		// A failed URL with a carousel query is answered with the listing's HTML loaded directly:
		// the base URL drops the query, the id is written into a script variable, and the history
		// URL keeps the original query.
		shadow.getWebViewClient().onReceivedError(webView, -1, "erro", listagem + "?idCarrossel=6");
		ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
		assertEquals(listagem, data.baseUrl);
		assertTrue(data.data.contains("var idCarrossel = 6;"));
		assertEquals(listagem + "?idCarrossel=6", data.historyUrl);

		// Depois da falha, o botão voltar também escreve o id no HTML da listagem
		visit("produtos-argamassa-basicas-massaunica.html");
		// Back from massaunica maps to index 5 and, after the earlier failure, also goes through
		// the rewritten HTML rather than a query URL.
		back();
		data = shadow.getLastLoadDataWithBaseURL();
		assertTrue(data.data.contains("var idCarrossel = 5;"));
		// The query-string read in the listing's script is replaced by the literal value, so the
		// page does not depend on the URL's query.
		assertFalse(data.data.contains("$.url().param('idCarrossel')"));
		assertEquals(listagem + "?idCarrossel=5", data.historyUrl);
	}

	/** O WebView do Robolectric não implementa canGoBackOrForward; este o responde pelo histórico. */
	@Implements(WebView.class)
	public static class HistoryShadowWebView extends ShadowWebView {
		@Implementation
		protected boolean canGoBackOrForward(int steps) {
			// The target index is current plus steps; with the current index at 2 and steps of -2
			// the target is 0, which counts as in range.
			WebBackForwardList list = copyBackForwardList();
			int target = list.getCurrentIndex() + steps;
			return target >= 0 && target < list.getSize();
		}
	}

	/**
	 * Swaps in the shadow above so menu actions that test history with canGoBackOrForward get a
	 * real answer.
	 */
	@Test
	@Config(shadows = HistoryShadowWebView.class)
	public void optionsMenu() {
		visit("index.html", "menu-principal.html", "produtos-cimento-caue.html");
		shadowOf(activity).clickMenuItem(R.id.action_home);
		// Home ends with the first history entry, the start page, as the current URL.
		assertEquals(WWW + "index.html", webView.getUrl());

		shadowOf(activity).clickMenuItem(R.id.action_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sobre", shadowOf(about).getTitle().toString());
		assertEquals(R.drawable.logo, shadowOf(about).getIconId());

		shadowOf(activity).clickMenuItem(R.id.action_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja encerrar a aplicação?", shadowOf(exit).getMessage().toString());
		// Declining keeps the activity running and shows a continuation toast once the looper runs
		// the handler.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Continuando aplicação ...", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageBridge() {
		JsObject bridge = (JsObject) shadow.getJavascriptInterface("appJsObject");
		bridge.showToast("Olá");
		assertEquals("Olá", ShadowToast.getTextOfLatestToast());
		// No assertion follows; the test only requires this call not to throw.
		bridge.log2android("ignorado");
		// The bridge starts a direct call intent with a tel: URI built from the number passed in.
		bridge.makeCall("08000000000");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:08000000000", call.getDataString());
	}

	@Test
	public void loadingFeedback() {
		// Progress below 100 adds a loading suffix to the title, and reaching 100 restores the
		// plain title.
		shadow.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals("Amigo Construtor - Carregando ...", activity.getTitle().toString());
		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals("Amigo Construtor", activity.getTitle().toString());

		// A one-element array lets the anonymous receiver record the result it is given.
		final boolean[] answered = new boolean[1];
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				answered[0] = r.getResult();
			}
		});
		// True means the activity handled the alert itself, and it confirmed the JsResult so the
		// page is not left waiting.
		assertTrue(shadow.getWebChromeClient().onJsAlert(webView, WWW + "index.html", "oi", result));
		assertTrue(answered[0]);
	}

	@Test
	public void historyHousekeeping() {
		WebViewClient client = shadow.getWebViewClient();
		visit("index.html", "menu-principal.html");
		// Finishing menu-principal right after index keeps back available; finishing index and
		// then menu-principal again clears the history.
		client.onPageFinished(webView, WWW + "menu-principal.html");
		assertTrue(webView.canGoBack());
		client.onPageFinished(webView, WWW + "index.html");
		client.onPageFinished(webView, WWW + "menu-principal.html");
		assertFalse(webView.canGoBack());

		visit("produtos-cimento-caue.html", "about:blank");
		// A finished blank page is stepped back from, leaving the previous product listing as the
		// current page.
		client.onPageFinished(webView, "about:blank");
		assertEquals(WWW + "produtos-cimento-caue.html", webView.getUrl());
	}

	@Test
	public void recreationKeepsPageAndHistory() {
		visit("index.html", "menu-principal.html");
		// recreate destroys the activity and builds a new one from the saved state, whose WebView
		// must restore both the page and its history.
		controller.recreate();
		WebView restored = controller.get().findViewById(R.id.webView1);
		assertEquals(WWW + "menu-principal.html", restored.getUrl());
		assertTrue(restored.canGoBack());
	}

	@Test
	public void touchesAreConsumed() {
		long now = SystemClock.uptimeMillis();
		// A single down event at (1,1) must be reported as consumed by the activity.
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}
}
