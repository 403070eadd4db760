package br.com.pelsatro.intercemet.amigoconstrutor2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JsObject {

	private static final boolean DEBUG = false;
    private Context mContext;

    /** Instantiate the interface and set the context */
    public JsObject(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
    	Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /** Recebe mensagens de log do JavaScript; atualmente são ignoradas */
    @JavascriptInterface
    public void log2android(String str){
    }

    /** Este metodo deve ser usado para chamada direta do telefone */
    @JavascriptInterface
    public void makeCall(String str){
		// The page passes digits only; "123" becomes "tel:123".
		String number = "tel:" + str;
    	// ACTION_CALL places the call directly without showing the dialer first.
    	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
    	mContext.startActivity(callIntent);
    }

    @Override
    @JavascriptInterface
    public String toString() {
        return "Android Javascript Interface Object";
    }
}
