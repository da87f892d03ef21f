/*
 * Shows one fact at a time, fetched over HTTP in a background task. onCreate chooses the first
 * request from the intent extras. DownloadFactTask builds the endpoint and query and calls
 * getFactFromServer, then onPostExecute cuts tag-delimited fields out of the reply into the fact,
 * id, neighbour-id and total fields. Those fields drive the paging text and arrow visibility, and
 * the next arrow click fetches the stored neighbour id. Saved state keeps only the id and tag, so
 * a recreated screen refetches its fact.
 */
package me.belvotor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class FactsViewActivity extends Activity {

	/**
	 * Each of these views gets the same listener, which branches on the view's string tag: home,
	 * left or right.
	 */
	private int[] menuItems = new int[] { R.id.imageViewLeft, R.id.imageViewRight, R.id.imageViewHome };
	private String fact, totalFacts;
	private String factId;
	private String factIdNext;
	private String factIdPrevious;
	private String tag;
	private TextView textViewPaging;
	private TextView textViewFact;
	private MediaPlayer mp;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facts);
        textViewPaging = findViewById(R.id.textViewPaging);
        textViewFact = findViewById(R.id.textViewFact);
        for(int i=0; i<menuItems.length; i++) {
        	ImageView menuItem = findViewById(menuItems[i]);
        	menuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String tag = (String) view.getTag();
					if("home".equalsIgnoreCase(tag)) {
						finish();
					} else if("left".equalsIgnoreCase(tag) && factIdPrevious != null) {
						// Showing the spinner and disabling both arrows stops a second request
						// from starting before onPostExecute re-enables them. The direction tag
						// reaches doInBackground as the type, which falls through to the default
						// endpoint with the neighbour id.
						findViewById(R.id.progressBarCenter).setVisibility(View.VISIBLE);
						findViewById(R.id.imageViewRight).setClickable(false);
						findViewById(R.id.imageViewLeft).setClickable(false);
						new DownloadFactTask().execute( factIdPrevious, tag);
					} else if("right".equalsIgnoreCase(tag) && factIdNext != null) {
						findViewById(R.id.progressBarCenter).setVisibility(View.VISIBLE);
						findViewById(R.id.imageViewRight).setClickable(false);
						findViewById(R.id.imageViewLeft).setClickable(false);
						new DownloadFactTask().execute( factIdNext, tag);
					}
				}
        	});
        }
        // A recreated screen reloads its saved fact in onRestoreInstanceState.
        if(savedInstanceState != null) return;
        Intent sender = getIntent();
        // FactsAppActivity always puts a "tag" extra; an intent without extras would make this
        // call throw.
        tag = sender.getExtras().getString("tag");
        if("start".equalsIgnoreCase(tag)) {
        	// Start always opens fact number 1 on the default endpoint.
        	new DownloadFactTask().execute( "1", tag);
        } else if("jump".equalsIgnoreCase(tag)) {
        	String id = sender.getExtras().getString("id");
        	try {
	        	// parseInt only validates, and the original string is still sent. So "12" requests
	        	// id=12, while "abc", an empty string or a missing extra throws and falls back to
	        	// today's fact.
	        	Integer.parseInt(id);
	        	new DownloadFactTask().execute( id, tag);
        	} catch(Exception e) {
        		AlertDialog.Builder alert = new AlertDialog.Builder(this);
			    alert.setTitle("WTFacts");
			    alert.setIcon(R.drawable.free);
			    alert.setMessage("There is no fact number: "+id+". You will be taken to today's facts.");
			    alert.setPositiveButton("Ok", null);
			    alert.show();
			    // The dialog does not block, so the fallback fetch starts while it is still shown.
			    new DownloadFactTask().execute( "-1", "today");
        	}
        } else {
        	// The "-1" id makes doInBackground leave out the id parameter.
        	new DownloadFactTask().execute( "-1", tag);
        }
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	
    	//store current state
		savedInstanceState.putString("factId", factId);
		// factId is still null if no fact has loaded yet.
		savedInstanceState.putString("tag", tag);
		
		//pass the savedInstrance to base class method to save everything
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		//passing the saved instance state to super class restore
		super.onRestoreInstanceState(savedInstanceState);
		
		String factIdSaved = savedInstanceState.getString("factId");
		tag = savedInstanceState.getString("tag");
		
		// The fact text is not saved, so it is refetched. A null saved id is not "-1", but it
		// still reaches getFactFromServer as null, so the request carries no id parameter.
		new DownloadFactTask().execute( factIdSaved, tag);
	}

	private class DownloadFactTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// goPrev and goNext pass only an id, so type is null and the default endpoint is used.
			String type = params.length > 1 ? params[1] : null;
			String urlString = "http://trivia-host.example/fapp.php";
			if("today".equalsIgnoreCase(type)) {
				urlString = "http://trivia-host.example/tr.php";
			} else if("random".equalsIgnoreCase(type)) {
				urlString = "http://trivia-host.example/fr.php";
			}
			String fact = null;
			if("-1".equalsIgnoreCase(id)) {
				fact = getFactFromServer(urlString, null);
			} else {
				fact = getFactFromServer(urlString, id);
			}
			return fact;
		}
	@Override
	protected void onPostExecute(String response) {
		// A null response means a network error or a non-200 status.
		findViewById(R.id.imageViewRight).setClickable(true);
		findViewById(R.id.imageViewLeft).setClickable(true);
		if(response != null) {
			int idStart = response.indexOf("<id>");
			int idEnd = response.indexOf("</id>");
			// Each field needs an opening tag followed later by its closing tag. The substring
			// offsets below are the opening-tag lengths (4, 9, 9, 9, 7). For example, "<id>7</id>"
			// gives idStart 0 and idEnd 5, so substring(4, 5) is "7". "<id>" does not match inside
			// "<id-next>".
			boolean foundId = (idStart > -1) & (idEnd > -1) & (idEnd > idStart);
			if(foundId) {
				factId = response.substring(idStart+4, idEnd);
			} else {
				factId = null;
			}
			int contentStart = response.indexOf("<content>");
			int contentEnd = response.indexOf("</content>");
			boolean foundContent = (contentStart > -1) & (contentEnd > -1) & (contentEnd > contentStart);
			if(foundContent) {
				fact = response.substring(contentStart+9, contentEnd);
			} else {
				fact = null;
				// With no content there is nothing to display below, so the spinner is hidden
				// here; otherwise the display block hides it.
				findViewById(R.id.progressBarCenter).setVisibility(View.GONE);
			}
		
			int nextStart = response.indexOf("<id-next>");
			int nextEnd = response.indexOf("</id-next>");
			boolean foundNext = (nextStart > -1) & (nextEnd > -1) & (nextEnd > nextStart);
			if(foundNext) {
				factIdNext = response.substring(nextStart+9, nextEnd);
				// Each arrow is visible only when the reply names a neighbour id for it, and the
				// click listener also requires that id to be non-null.
				findViewById(R.id.imageViewRight).setVisibility(View.VISIBLE);
			} else {
				factIdNext = null;
				findViewById(R.id.imageViewRight).setVisibility(View.GONE);
			}
			int prevStart = response.indexOf("<id-prev>");
			int prevEnd = response.indexOf("</id-prev>");
			boolean foundPrev = (prevStart > -1) & (prevEnd > -1) & (prevEnd > prevStart);
			if(foundPrev) {
				factIdPrevious = response.substring(prevStart+9, prevEnd);
				findViewById(R.id.imageViewLeft).setVisibility(View.VISIBLE);
			} else {
				factIdPrevious = null;
				findViewById(R.id.imageViewLeft).setVisibility(View.GONE);
			}
			int totalStart = response.indexOf("<total>");
			int totalEnd = response.indexOf("</total>");
			boolean foundTotal = (totalStart > -1) & (totalEnd > -1) & (totalEnd > totalStart);
			if(foundTotal) {
				totalFacts = response.substring(totalStart+7, totalEnd);
			} else {
				totalFacts = null;
			}
		} else {
			// On failure the neighbour ids and total keep their previous values.
			Toast.makeText(FactsViewActivity.this, "Please check your internet connection and try again", Toast.LENGTH_LONG).show();
			textViewFact.setText("Please check your internet connection and try again");
			textViewFact.setTextColor(Color.RED);
			findViewById(R.id.progressBarCenter).setVisibility(View.GONE);
		}
		
		 // This reads the activity field, which the branch above sets whenever the response is
		 // non-null.
		 if(fact != null) {
			 textViewFact.setText(fact);
			 textViewFact.setTextColor(Color.parseColor("#c08c5a"));
			 findViewById(R.id.progressBarCenter).setVisibility(View.GONE);
			 // Paging text appears only when both id and total were found, for example "7 / 120";
			 // otherwise the old paging text stays.
			 if(factId != null && totalFacts != null) {
				 textViewPaging.setText(factId + " / " + totalFacts);
			 }
		 }
	}
	
}

/**
 * Returns the whole body only for an HTTP 200 reply. A non-HTTP connection, any other status or
 * any exception yields null. The id is appended without URL encoding.
 */
private String getFactFromServer(String urlString, String id) {
	String response = null;
	
	/* the trick is to append a '?' operator then the parameter name then the '=' operator followed by 
	 * the actual value ex: appending query like cmd=p where 'cmd' is parameter name and 'p' is value*/
	if(id != null)
	urlString = urlString + "?id=" + id;
	
	try {
		URL url = new URL(urlString);  //creating the URL from the string
		
		URLConnection conn = url.openConnection();  //creating the url connection
		if(conn instanceof HttpURLConnection) {
			HttpURLConnection httpConn = (HttpURLConnection) conn;  
			
			httpConn.setAllowUserInteraction(false);  //disallow user interaction
			
			httpConn.setInstanceFollowRedirects(true);  //following redirects to fetch correct url and content from the new location
			 
			httpConn.setRequestMethod("GET");  //set the method of request as GET
			
			httpConn.connect(); //actually connect
			
			int responseCode = httpConn.getResponseCode();  //get the HTTP status code of response
			
			// On a non-200 status the response stays null, but the connection is still
			// disconnected.
			if(responseCode == HttpURLConnection.HTTP_OK) {  //is ok i.e. 200?
				InputStream in = httpConn.getInputStream();
				response = convertStreamToString(in);  //convert the response into string
				in.close(); //close the input stream
			}
			httpConn.disconnect();  //release the connection
			
		}
		
	} catch(Exception e) {
		response = null;
	}
	return response;
}

private String convertStreamToString(InputStream is) {
    // The "\A" delimiter makes the Scanner return the whole stream as one token;
    // an empty stream yields an empty string.
    
    String resp = "";
    try {
    		resp = new Scanner(is).useDelimiter("\\A").next();

    	} catch (NoSuchElementException e) {
    	  resp = "";
    	}

    return resp;
}

/**
 * Vibrates for 30 ms and plays a click sound, then fetches the previous fact with no type, so the
 * default endpoint is used. Unlike the arrow listener, it neither shows the spinner nor disables
 * the arrows.
 */
public void goPrev(View view) {
	Vibrator vb = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	if (vb != null) {
		vb.vibrate(30);
	}
	// Each call stores a new player in mp, and the player releases itself when playback completes.
	mp = MediaPlayer.create(FactsViewActivity.this, R.raw.click);
	if (mp != null) {
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		mp.release();
		}
		});
	}
	if(factIdPrevious != null)
	new DownloadFactTask().execute(factIdPrevious);
}

/**
 * Mirrors goPrev, but for the next fact.
 */
public void goNext(View view) {
	Vibrator vb = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	if (vb != null) {
		vb.vibrate(30);
	}
	mp = MediaPlayer.create(FactsViewActivity.this, R.raw.click);
	if (mp != null) {
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
	});
}	
	if(factIdNext != null)
	new DownloadFactTask().execute(factIdNext);
}
}
