/*
 * Shows bundled HTML pages in a full-screen WebView and controls how the user moves between them.
 * Links outside the app's assets go to other apps. A JavaScript object lets the pages call into
 * Android. A shared flag, androidVersionWithUrlParseError, is set in onCreate for one SDK level or
 * when a "?idCarrossel" URL fails to load. onKeyDown reads that flag to choose between passing the
 * carousel index as a query string and writing it into the page's HTML. The options menu offers
 * home, about and exit, and the WebView history is saved in the instance-state Bundle and restored
 * from it.
 */
package br.com.pelsatro.intercemet.amigoconstrutor2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class AmigoConstrutorActivity extends Activity {

	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "AmigoConstrutor";

	private WebView webView1;
	final Activity activity = this;
    final Context context = this;
    /**
     * When true, a carousel index is written into the page source instead of being sent as a query
     * string; it starts false and is never reset once set.
     */
    private boolean androidVersionWithUrlParseError = false;
    /**
     * Stays null unless getControlls obtains the zoom controller through reflection, which is only
     * attempted below Honeycomb.
     */
    private ZoomButtonsController zoom_controll = null;
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise the platform throws;
        // this enables the title-bar progress indicator used by onProgressChanged.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_amigo_construtor);

        webView1 = findViewById(R.id.webView1);
        // JavaScript must be on for the pages' scripts and for calls to the appJsObject interface
        // added below.
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.getSettings().setUseWideViewPort(true);
        disableZoomControls();

        webView1.setPadding(0, 0, 0, 0);
        webView1.setInitialScale(100);
        webView1.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView1.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	activity.setTitle(getText(R.string.app_name) + " - Carregando ...");
                // Activity progress runs from 0 to 10000, so the WebView's 0–100 value is scaled;
                // for example, 45 becomes 4500.
                activity.setProgress(progress * 100);
                if(progress == 100)
                    activity.setTitle(R.string.app_name);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
               // The alert is confirmed at once and its message is never displayed; returning true
               // tells the WebView that no default dialog is needed.
               result.confirm();
               return true;
            }
        });

        webView1.setWebViewClient(new WebViewClient() {
        	// Remembers the previous finished URL, so onPageFinished can tell when the main menu
        	// was reached straight from index.html.
        	private String lastLoadedPage = null;

        	@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// Every '#' is removed and the result is loaded again; for example,
        		// ".../pagina.html#" reloads ".../pagina.html".
        		if( failingUrl.endsWith("#") ) {
            		view.loadUrl(failingUrl.replaceAll("#", "") );
	        	} else {
	        		if( failingUrl.contains("?idCarrossel") ) {
	        			// A failed load with this query string marks the platform as unable to
	        			// load such URLs, so onKeyDown will later inline the index instead.
	        			if( !androidVersionWithUrlParseError )
	        				androidVersionWithUrlParseError = true;
	        			String urlSemParametros = failingUrl.substring(0, failingUrl.indexOf("?idCarrossel"));
	        			// For example, ".../www/produtos.html?idCarrossel=3" gives
	        			// urlSemParametros ".../www/produtos.html" and idCarrossel "3".
	        			String idCarrossel = failingUrl.substring(failingUrl.indexOf("?idCarrossel")).replaceAll("\\?idCarrossel=", "");
	        			String html = getHTMLDataBuffer(urlSemParametros);
	        			// The page's statement that reads the index from its URL is replaced with
	        			// a literal assignment, so the page no longer needs the query string.
	        			html = html.replace("var idCarrossel = $.url().param('idCarrossel');", "var idCarrossel = " + idCarrossel + ";");

	        			// goBack drops the failed entry. The base URL keeps relative assets
	        			// resolving, and failingUrl is recorded as the history URL.
	        			view.goBack();
	        			view.loadDataWithBaseURL(urlSemParametros, html, "text/html", "UTF-8", failingUrl);

	        		} else {
	        			// Any other load error falls back to the main menu page.
	        			webView1.loadUrl("file:///android_asset/www/menu-principal.html");
	        		}
	        	}
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean ok = false;

         	   // Only bundled asset pages stay in the WebView; any other URL opens in an external
         	   // app, and returning true stops the WebView loading it, also when no app handles it.
         	   if( !url.startsWith("file:///android_asset/") ) {
         		  Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         		  try {
         			  startActivity(myIntent);
         		  } catch (ActivityNotFoundException e) {
         			  Toast.makeText(context, "Nenhum aplicativo abre este link", Toast.LENGTH_SHORT).show();
         		  }
         		  ok = true;
         	   }

         	   return ok;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(url != null){
                    // Reaching the menu straight from index.html clears the history, so Back from
                    // the menu cannot return to the index page.
                    if( url.endsWith("www/menu-principal.html") ) {
                    	if( lastLoadedPage != null
                    			&& lastLoadedPage.endsWith("www/index.html")
                    	)
                        view.clearHistory();
                    } else if(url.equals("about:blank")){
                        // Blank pages are skipped by stepping back past them when history allows.
                        if(view!= null && view.canGoBack())
                            view.goBack();
                    }
                    lastLoadedPage = url;
                }
            }
        });

        // Pages reach the JsObject methods through the global name "appJsObject".
        webView1.addJavascriptInterface(new JsObject(this), "appJsObject");

        // Tratamento do bug de  URL "string#AncorFake?parametro=valor"
        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2 )
        	androidVersionWithUrlParseError = true;

        // Se é a primeira inicialização
        if (savedInstanceState == null) {
        	// Carga inicial da home
            webView1.loadUrl("file:///android_asset/www/index.html");
        } else {
        	// Restaura o estado salvo no objeto savedInstanceState
        	webView1.restoreState(savedInstanceState);
        }
    }

    private String getHTMLDataBuffer( String url ) {
        String buftmp = null;
        InputStream is = null;
        try {
         if( url.contains("sdcard") ) {
        	String tempPath = url.substring(7, url.length());
            File f = new File(tempPath);
            is = new FileInputStream(f);
         } else {
        	 String tempPath = url.replace("file:///android_asset/", "");
        	 is = getApplicationContext().getAssets().open(tempPath);
         }
	        Reader reader = null;
			try {
				// If the charset name were rejected, reader would stay null.
				reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        char[] arr = new char[1024];
	        StringBuilder buf = new StringBuilder();
	        int numChars;
	        // Reads in chunks of 1024 characters until read returns -1; a zero-length read appends
	        // nothing and the loop continues.
	        do {
	        	numChars = reader.read(arr, 0, arr.length);
	        	if (numChars > 0) {
	        		buf.append(arr, 0, numChars);
	        	}
	        } while (numChars >= 0);
	        try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        buftmp = buf.toString();
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
        } finally {
        	// The raw stream is closed in finally, so it is closed on the success path and on the
        	// caught-exception paths.
        	if (is != null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	  }
        }
        return buftmp;
    }

    @SuppressLint("NewApi")
	private void disableZoomControls() {
        webView1.getSettings().setBuiltInZoomControls(false);
        webView1.getSettings().setSupportZoom(false);

        // setDisplayZoomControls only exists from Honeycomb on; older versions instead hide the
        // zoom buttons on every touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView1.getSettings().setDisplayZoomControls(false);
        } else
            getControlls();
    }

    // WebView Zoom Notification Handler
    private void getControlls() {
        try {
            // Any reflection failure is swallowed and leaves zoom_controll null, which turns the
            // onTouchEvent hiding into a no-op.
            Class webviewclass = Class.forName("android.webkit.WebView");
            Method method = webviewclass.getMethod("getZoomButtonsController");
            zoom_controll = (ZoomButtonsController) method.invoke(webView1);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the default handling, hides the zoom buttons if they were found, and always reports the
     * touch as consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (zoom_controll != null)
            zoom_controll.setVisible(false);
        return true;
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   String urlPagina = null;
	   String urlAtual = null;
	   boolean consumed = false;
	   // Back with history: a product detail page maps to its list page and the carousel index of
	   // that product, so the list opens on the same item.
	   if ((webView1 != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {
		   urlAtual = webView1.getUrl();
		   int idCarrossel = -1;
		   boolean useIdInHtmlFile = false;

		   // Matching goes from family prefix to exact file name; for example,
		   // "produtos-argamassa-basicas-contrapiso.html" gives the list page with index 6.
		   if(	urlAtual.contains("produtos-argamassa-basicas-") ) {
			   urlPagina = "file:///android_asset/www/produtos-argamassa-basicas.html";
			   if( urlAtual.contains("produtos-argamassa-basicas-assentceramico.html") ) {
				   idCarrossel = 0;
			   } else if( urlAtual.contains("produtos-argamassa-basicas-assentconcreto.html") ) {
				   idCarrossel = 7;
			   } else if( urlAtual.contains("produtos-argamassa-basicas-contrapiso.html") ) {
				   idCarrossel = 6;
			   } else if( urlAtual.contains("produtos-argamassa-basicas-massaunica.html") ) {
				   idCarrossel = 5;
			   } else if( urlAtual.contains("produtos-argamassa-basicas-revest2-ceramico.html") ) {
				   idCarrossel = 3;
			   } else if( urlAtual.contains("produtos-argamassa-basicas-revest2-concreto.html") ) {
				   idCarrossel = 4;
			   } else if( urlAtual.contains("produtos-argamassa-basicas-revest3-ceramico.html") ) {
				   idCarrossel = 1;
			   } else  if( urlAtual.contains("produtos-argamassa-basicas-revest3-concreto.html") ) {
				   idCarrossel = 2;
			   } else {
				   // Unlisted pages use the single character just before ".html" as the index. For
				   // example, "...-basicas-7.html" yields 7 and sets useIdInHtmlFile, while a
				   // letter there leads to NumberFormatException and -1.
				   String idNoUrl = urlAtual.substring(urlAtual.indexOf(".html") - 1, urlAtual.indexOf(".html"));
				   try {
					   idCarrossel = Integer.parseInt(idNoUrl);
					   useIdInHtmlFile = true;
				   } catch (NumberFormatException nFE) {
					   idCarrossel = -1;
				   }
			   }

		   } else if(	urlAtual.contains("produtos-argamassa-colantes-") ) {
			   urlPagina = "file:///android_asset/www/produtos-argamassa-colantes.html";
			   if( urlAtual.contains("produtos-argamassa-colantes-ACI.html") ) {
				   idCarrossel = 0;
			   } else if( urlAtual.contains("produtos-argamassa-colantes-ACII.html") ) {
				   idCarrossel = 4;
			   } else if( urlAtual.contains("produtos-argamassa-colantes-ACIII.html") ) {
				   idCarrossel = 3;
			   } else if( urlAtual.contains("produtos-argamassa-colantes-chapisco.html") ) {
				   idCarrossel = 1;
			   } else if( urlAtual.contains("produtos-argamassa-colantes-sobrepiso.html") ) {
				   idCarrossel = 2;
			   } else {
				   // Same one-digit fallback as in the first family.
				   String idNoUrl = urlAtual.substring(urlAtual.indexOf(".html") - 1, urlAtual.indexOf(".html"));
				   try {
					   idCarrossel = Integer.parseInt(idNoUrl);
					   useIdInHtmlFile = true;
				   } catch (NumberFormatException nFE) {
					   idCarrossel = -1;
				   }
			   }

		   } else if(	urlAtual.contains("produtos-cimento-caue-") ) {
			   urlPagina = "file:///android_asset/www/produtos-cimento-caue.html";
			   if( urlAtual.contains("produtos-cimento-caue-CPIIE32.html") ) {
				   idCarrossel = 0;
			   } else if( urlAtual.contains("produtos-cimento-caue-CPIIF32.html") ) {
				   idCarrossel = 1;
			   } else if( urlAtual.contains("produtos-cimento-caue-CPIII32RS.html") ) {
				   idCarrossel = 2;
			   } else if( urlAtual.contains("produtos-cimento-caue-CPIII40RS.html") ) {
				   idCarrossel = 3;
			   } else if( urlAtual.contains("produtos-cimento-caue-CPVARIESTRUTURAL.html") ) {
				   idCarrossel = 4;
			   } else if( urlAtual.contains("produtos-cimento-caue-CPVARIRSEXATO.html") ) {
				   idCarrossel = 5;
			   } else {
				   // Same one-digit fallback as in the first family.
				   String idNoUrl = urlAtual.substring(urlAtual.indexOf(".html") - 1, urlAtual.indexOf(".html"));
				   try {
					   idCarrossel = Integer.parseInt(idNoUrl);
					   useIdInHtmlFile = true;
				   } catch (NumberFormatException nFE) {
					   idCarrossel = -1;
				   }
			   }

		   } else if(	urlAtual.contains("produtos-cimento-cimpor-") ) {
			   urlPagina = "file:///android_asset/www/produtos-cimento-cimpor.html";
			   if( urlAtual.contains("produtos-cimento-cimpor-CPIIF32.html") ) {
				   idCarrossel = 0;
			   } else if( urlAtual.contains("produtos-cimento-cimpor-CPIIZ32.html") ) {
				   idCarrossel = 1;
			   } else if( urlAtual.contains("produtos-cimento-cimpor-CPIV32.html") ) {
				   idCarrossel = 2;
			   } else if( urlAtual.contains("produtos-cimento-cimpor-CPVARI.html") ) {
				   idCarrossel = 3;
			   } else if( urlAtual.contains("produtos-cimento-cimpor-CPVARIRS.html") ) {
				   idCarrossel = 4;
			   } else  {
				   // Same one-digit fallback as in the first family.
				   String idNoUrl = urlAtual.substring(urlAtual.indexOf(".html") - 1, urlAtual.indexOf(".html"));
				   try {
					   idCarrossel = Integer.parseInt(idNoUrl);
					   useIdInHtmlFile = true;
				   } catch (NumberFormatException nFE) {
					   idCarrossel = -1;
				   }
			   }
		   }

		   // Both a list page and a valid index are needed; otherwise Back is a plain goBack.
		   // Either way the key is consumed.
		   if( urlPagina != null && idCarrossel != -1 ) {
		      consumed = true;
		      // Stepping back first leaves the detail page as a forward entry, and the load that
		      // follows puts the list page in its place.
		      webView1.goBack();
		      if( useIdInHtmlFile ) {
		    	  // The digit is appended to the file name; for example,
		    	  // ".../produtos-argamassa-colantes.html" with index 3 becomes
		    	  // ".../produtos-argamassa-colantes3.html".
		    	  String paginaComId = urlPagina.substring(0, urlPagina.indexOf(".html")) + idCarrossel + ".html";
		    	  webView1.loadUrl(paginaComId);
		      } else if( !androidVersionWithUrlParseError ){
		    	  webView1.loadUrl(urlPagina + "?idCarrossel=" + idCarrossel);
		      } else {
		    	  // On affected platforms the index is written into the HTML, as in
		    	  // onReceivedError, with the query URL kept as the history URL.
		    	  String html = getHTMLDataBuffer(urlPagina);
		    	  html = html.replace("var idCarrossel = $.url().param('idCarrossel');", "var idCarrossel = " + idCarrossel + ";");
		    	  webView1.loadDataWithBaseURL(urlPagina, html, "text/html", "UTF-8", urlPagina + "?idCarrossel=" + idCarrossel);
		      }
		    } else {
		      consumed = true;
		      webView1.goBack();
		    }

	   } else {
		   // Back with no history asks for confirmation, and the positive button finishes the
		   // activity.
		   if((keyCode == KeyEvent.KEYCODE_BACK) ) {
			   consumed = true;
		        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_exit_title)
				.setMessage(R.string.dialog_exit_msg)
		        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
		        }).setNegativeButton(R.string.dialog_no, null).show();
		   } else {
			   // Keys other than Back get the default handling and its consumed result.
			   consumed = super.onKeyDown(keyCode, event);
		   }
	   }

	   return consumed;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.amigo_construtor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
			case R.id.action_home:
				if( webView1 != null ) {
					try {
						if(webView1.canGoBack()) {
							// Finds the oldest history entry. With three entries behind the
							// current page, seek moves -1, -2, -3, fails at -4, is bumped to -3,
							// and then jumps there.
							int seek = -1;
							while(webView1.canGoBackOrForward(seek)) {seek--;}
							seek++;
							webView1.goBackOrForward(seek);
						}
					} catch (Exception e) {
						// Se a navegação pelo histórico falhar, recarrega a página inicial
						webView1.loadUrl("file:///android_asset/www/index.html");
					}
				}

				break;

			case R.id.action_about:
				// Dialogo "Sobre"
				AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
				adbuilder.setTitle("Sobre");
				adbuilder.setIcon(R.drawable.logo);
				String texto = "Amigo Contrutor - Acme Materiais\n" +
								" - - - - - - - - - - - - - - - - - - - " +
								"\n\nEste aplicativo é um utilitário para acesso rápido as informações dos produtos da Acme Materiais." +
								"\n\n - - - - - - - - - - - - - - - - - - - \n" +
								" © 2014 - Acme Materiais";
				adbuilder.setMessage(texto);
				// The dialog can only be closed with its OK button.
				adbuilder.setCancelable(false);
				adbuilder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog dialogAbout = adbuilder.create();
				dialogAbout.show();

				break;

			case R.id.action_exit:
				// Confirmação para sair da aplicação
				AlertDialog.Builder adbuilderexit = new AlertDialog.Builder(this);
				adbuilderexit.setTitle("Sair");
				adbuilderexit.setMessage("Deseja encerrar a aplicação?");
				adbuilderexit.setCancelable(true);
				adbuilderexit.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming exit runs onStop, finishes the activity and then ends the
						// process.
						onStop();
						finish();
						System.exit(0);
					}
				});

				adbuilderexit.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(), "Continuando aplicação ...", Toast.LENGTH_LONG).show();
					}
				});

				AlertDialog dialogExit = adbuilderexit.create();
				dialogExit.show();

				break;

			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}

	/**
	 * Salvam e restauram o estado do WebView
	 */

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // saveState writes the WebView history into the Bundle; onCreate and
        // onRestoreInstanceState read it back with restoreState.
        super.onSaveInstanceState(outState);
		if( webView1 != null ) {
			// Salva o Estado da atividade
            webView1.saveState(outState);
		}
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if( webView1 != null ) {
                webView1.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onRestart() {
            super.onRestart();
    }

    @Override
    protected void onResume() {
            super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
