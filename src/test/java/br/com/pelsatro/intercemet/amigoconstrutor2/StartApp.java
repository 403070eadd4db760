/*
 * Starts the activity under Robolectric and prints its title, the URL loaded into the WebView, and
 * the titles of its options menu items, asserting nothing.
 */
package br.com.pelsatro.intercemet.amigoconstrutor2;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Inicia a aplicação no Robolectric e mostra o que a tela exibe: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AmigoConstrutorActivity activity = Robolectric.buildActivity(AmigoConstrutorActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webView1);
		System.out.println("Título: " + activity.getTitle());
		System.out.println("WebView: " + shadowOf(webView).getLastLoadedUrl());
		// RoboMenu gives onCreateOptionsMenu a menu to fill without any action bar, so its items
		// can be listed afterwards.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("Menu: " + menu.getItem(i).getTitle());
	}
}
