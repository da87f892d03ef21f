/*
 * Acts as the start screen. It warns when no network is reported, then dispatches each clicked
 * view by its string tag: quit, open the store page, ask for a fact number, or open
 * FactsViewActivity with the tag as an extra. FactsViewActivity reads that "tag" extra, plus "id"
 * for jump, to choose which fact to fetch.
 */
package me.belvotor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class FactsAppActivity extends Activity {
	
	private int[] menuItems = new int[] { R.id.textViewButtonStart, R.id.textViewButtonToday, R.id.textViewButtonRandom };
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wtfact);
        // The check runs only at creation; onClick repeats it on every tap.
        if(!isNetworkAvailable()) {
        	((TextView) findViewById(R.id.textViewAlert)).setText("Sorry, You need an active internet connection to view the facts!");
        }
    }
    
    /**
     * The network check comes first, so with no active network every tag, quit included, only sets
     * the alert text. The view's tag must be a String or the cast throws.
     */
    public void onClick(View view) {
    	String tag = (String) view.getTag();
    	if(!isNetworkAvailable()) {
    		((TextView) findViewById(R.id.textViewAlert)).setText("Sorry, You need an active internet connection to view the facts!");
    	} else if("quit".equalsIgnoreCase(tag)) {
    		finish();
    	} else if("rate".equalsIgnoreCase(tag)) {
    		String url = "http://play.google.com/store/apps/details?id=me.belvotor.app";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
    	} else if("jump".equalsIgnoreCase(tag)) {
    		
    		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		    alert.setTitle("WTFacts");
    		    alert.setIcon(R.drawable.free);
    		    alert.setMessage("Enter the number of the fact you want to see...");
    		    // The typed text is passed on unchecked. FactsViewActivity parses it and falls
    		    // back to today's fact when it is not an integer, for example "abc" or an empty
    		    // entry.
    		    final EditText input = new EditText(this);
    		    alert.setView(input);
    		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
    		    String value = input.getText().toString();
    		    Log.e("value", value);
    			Intent myIntent = new Intent(FactsAppActivity.this, FactsViewActivity.class);
    			myIntent.putExtra("tag", "jump");
    			myIntent.putExtra("id", value);
    			startActivity(myIntent);
    		    }
    		    });
    		    alert.setNegativeButton("Cancel",
    		    new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
    		    // Canceled.
    		    }
    		    });
    		    alert.show();
    		
    	}else {
    		// Any other tag is forwarded as is. FactsViewActivity fetches fact 1 for start, picks
    		// its own endpoints for today and random, and uses the default endpoint otherwise.
    		Intent myIntent = new Intent(this, FactsViewActivity.class);
			myIntent.putExtra("tag", tag);
			startActivity(myIntent);
    	}
    	
    	
    }
    
    /**
     * Returns true when getActiveNetworkInfo returns any object; null means there is no default
     * network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
}
}
