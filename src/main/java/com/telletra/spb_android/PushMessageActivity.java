/*
 * Handles a tapped push from its JSON payload, its pipe-separated EXT field and its TITLE. It
 * first confirms the push as read through PushManager, then routes on the first EXT field. Type 0
 * and unknown types restart Startup with the message fields as extras. Type 1 either opens an
 * http(s) link in a browser or restarts Startup with an image field. The activity has no screen of
 * its own and always finishes right after routing.
 */
package com.telletra.spb_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import m.client.push.library.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String jsonStr	= PushMessageActivity.this.getIntent().getStringExtra("JSON");
		String ext      = PushMessageActivity.this.getIntent().getStringExtra("EXT");
		String title    = PushMessageActivity.this.getIntent().getStringExtra("TITLE");

		try {
			// Parsing comes first, so a malformed payload jumps to the catch, skipping both the
			// read confirmation and any navigation; the activity still finishes.
			JSONObject json = new JSONObject(jsonStr);
			PushManager.getInstance().pushMessageReadConfirm(PushMessageActivity.this, jsonStr);

			ArrayList<String> extParts = null;

			// 확장 필드 분석하기
			if (ext != null) {
				// split takes a regex, so the pipe is escaped; "0|Hello|page" gives three parts.
				// Any non-null ext, even an empty one, yields at least one part, so the size check
				// below only matters after the null check.
				String[] parts 	= ext.split("\\|");
				extParts  	= new ArrayList<String>(Arrays.asList(parts));
			}

			if (extParts != null)
			{
				if (extParts.size() > 0) {
					int msgCount = extParts.size();
					Log.e("==============", "PushMessageActivity size = " +  msgCount );
					Log.e("==============", "PushMessageActivity type = " + extParts.get(0));
					Log.e("==============", "PushMessageActivity title = " + title);
					Log.e("==============", "PushMessageActivity message = " + ext);

					if (extParts.get(0).equals("0")) {
						Log.e("PUSH","PushMessageActivity get 0");
						Intent intent = new Intent(this, Startup.class);
						intent.putExtra("JSON", json.toString());
						intent.putExtra("type", extParts.get(0));
						intent.putExtra("title", title);
						intent.putExtra("message", msgCount > 1 ? extParts.get(1) : "");
						// The url is forwarded only when there are exactly three parts, and
						// Startup.processAppInit opens MainActivity with it when it is non-empty.
						// With "0|Hello|page" the url is "page"; with four parts it is "".
						if(msgCount == 3){
							intent.putExtra("url", extParts.get(2));
						}else{
							intent.putExtra("url", "");
						}

						PushMessageActivity.this.startActivity(intent);
					} else if (extParts.get(0).equals("1")) {
						Log.e("PUSH","PushMessageActivity get 1");

						String url = "";
						// For type 1 the link sits in the fourth part, so "1|Hi|img|link" gives
						// url "link"; with fewer parts it stays empty and the Startup branch is
						// taken.
						if(extParts.size() > 3){
							url = extParts.get(3);
						}
						Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
						String scheme = uri == null ? null : uri.getScheme();
						// Only an http or https scheme goes to the browser; an empty link, a link
						// without a scheme or one with any other scheme falls back to Startup,
						// with part three as the img extra.
						if(scheme == null
								|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)))
						{
							Intent intent = new Intent(this, Startup.class);
							intent.putExtra("JSON", json.toString());
							intent.putExtra("type", extParts.get(0));
							intent.putExtra("title", title);
							intent.putExtra("message", msgCount > 1 ? extParts.get(1) : "");
							intent.putExtra("img", msgCount > 2 ? extParts.get(2) : "");

							PushMessageActivity.this.startActivity(intent);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							// Clearing component and selector leaves the target to be resolved
							// only by ACTION_VIEW with the browsable category.
							intent.setComponent(null);
							intent.setSelector(null);
							PushMessageActivity.this.startActivity(intent);
						}


					} else {
						Log.e("PUSH","PushMessageActivity No Type");

						Intent intent = new Intent(this, Startup.class);
						intent.putExtra("JSON", json.toString());
						intent.putExtra("type", extParts.get(0));
						intent.putExtra("title", title);
						// For an unrecognised type the message extra carries the type field
						// itself, not a second part.
						intent.putExtra("message", extParts.get(0));

						startActivity(intent);
					}
				}
			}

		} catch (JSONException e1) {
			Log.e("Err", "예외 발생");
		}

		finish();
	}
}
