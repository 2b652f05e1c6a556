/*
 * Shows a titleless screen with two buttons that each launch another app through an intent. One
 * opens a store page with ACTION_VIEW, and the other sends a plain-text share message through a
 * system chooser. The button fields are bound in initializeVariable before their listeners are
 * set, and onClick branches on the clicked view's id.
 */
package tk.pelrolio.mytorch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Developer_dialog  extends Activity implements android.view.View.OnClickListener{

	
	Button getmore,shareit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, since Android rejects
		// feature requests once content has been set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.developer_dialog);
		// Listeners are attached right after this, so the fields must already be filled here or
		// they would be null.
		initializeVariable();
		getmore.setOnClickListener(this);
		shareit.setOnClickListener(this);
	}
	private void initializeVariable() {
		getmore = findViewById(R.id.button_getMore);
		shareit = findViewById(R.id.button_shareIt);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_getMore){
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.mantras");
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
	         startActivity(storeIntent);
		}
		if(v.getId() == R.id.button_shareIt ){
		    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	        sharingIntent.setType("text/plain");
	        String shareBody = "Hey checkout this."+"It is a wonderful,simple torch app.You can able to download it : https://play.google.com/store/apps/details?id=com.example.torch";
	        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Simple Bright Torch");
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	        // createChooser makes the system show the app picker on every share rather than going
	        // straight to a default app.
	        startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
	}
	}
