/*
 * Lists stored push messages read from the local database and opens a detail screen for the one
 * tapped. onCreate and onResume share the same load. Each row's msgdata JSON and extdata string
 * become a PushListInfo, and rows that fail to parse are skipped. An empty table shows a dialog
 * that leads to Startup once dismissed. The static init flag links this screen to
 * PushDetailActivity: it starts at 1, the detail screen sets it to 0 after a delete, and onResume
 * rebuilds the list and adapter only while it is 0.
 */
package com.telletra.spb_android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telletra.spb_android.db.DBUtils;
import com.telletra.spb_android.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListActivity extends Activity {
    ListView listView;
    /**
     * 1 by default; 0 requests a reload in onResume. Nothing in this class sets it back to 1, so
     * once it is 0 every later resume reloads.
     */
    public static int init = 1;
    
    PushListAdapter adapter;

    /**
     * The adapter keeps this same list object rather than a copy, and the click handlers index
     * into it by position.
     */
    private ArrayList<PushListInfo> mPushList = new ArrayList<PushListInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	Log.w("PUSH", "PushListActivity onCreate()");

	setContentView(R.layout.activity_list);

        Cursor res = DBUtils.getDbOpenHelper(this).getPushAppMassageALL();

	// moveToFirst is needed before reading. A null cursor or zero rows takes the empty-box branch
	// instead.
	if (res != null && res .getCount()>0&& res.moveToFirst()) {
	    do {
		try {
		    String jsonData = res.getString(res.getColumnIndex("msgdata"));

		    String ext = res.getString(res.getColumnIndex("extdata"));

		    String data = res.getString(res.getColumnIndex("date"));

		    String msgKey = res.getString(res.getColumnIndex("msgkey"));

		    Log.e("PushListActivity", "[PushListActivity] jsonData:" + jsonData + ", ext:" + ext + ", date:" + data);

		    JSONObject json = new JSONObject(jsonData);
		    // The title falls back from sub_title to MESSAGE and then to the empty string, since
		    // optString without a default returns "".
		    String title = json.optString("sub_title", json.optString("MESSAGE"));
		    List<String> list = new ArrayList<String>();

		    if (ext != null) {
			// split takes a regex, so the pipe is escaped; unescaped, it would split between every
			// character.
			String[] extData = ext.split("\\|");
			list = new ArrayList<String>(Arrays.asList(extData));
		    }
		    // For example, extdata "A|B|C" gives "B" and extdata "A" gives "A". A null extdata
		    // leaves the list empty, so message is null unless the JSON has an alert field.
		    String message = json.optString("alert", list.size() > 1 ? list.get(1) : ext);

		    // Inserting at index 0 reverses cursor order, so the last row read is shown first.
		    // Every entry built here is type "0" with an empty url and image.
		    mPushList.add(0, new PushListInfo("0", title, message, "", "", "", data, msgKey));

		}
		catch (JSONException e) {
		    // The row is logged and skipped; the loop continues with the next row.
		    Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
		}
		catch(NullPointerException ex)
		{
		    Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
		}
	    } while (res.moveToNext());
	}
	else {
	    final CustomDialog descDialog = new CustomDialog(PushListActivity.this, "\uc54c\ub9bc\ud568\uc5d0 \ub0b4\uc6a9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", "\ud655\uc778");
	    descDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    descDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
		    // The listener runs on any dismissal, not only the button, and starts Startup without
		    // finishing this activity.
		    Intent intent = new Intent(PushListActivity.this, Startup.class);
		    startActivity(intent);
		}
	    });
	    descDialog.show();
	}
	if (res != null) res.close();

	adapter = new PushListAdapter(this, mPushList);

	// 리스트뷰 참조 및 Adapter달기
	listView = findViewById(R.id.listView);
	listView.setAdapter(adapter);

	// XML에서 정의한 리스트뷰의 이벤트를 처리하기 위해 OnItemClickListener객체 설정
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// position maps straight into mPushList because the adapter renders that same list in the
		// same order.
		PushListInfo item = mPushList.get(position);
		String type = item.getType();
		// Type "0" passes msgkey so the detail screen can delete the row.
		if (type.equals("0")) {
		    Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
		    intent.putExtra("type", type);
		    intent.putExtra("title", item.getTitle());
		    intent.putExtra("message", item.getMessage());
		    intent.putExtra("msgkey", item.getMsgKey());
		    startActivity(intent);
		}
		else if (type.equals("1")) {
		    // With no url, the detail screen opens with the image extra. Otherwise the url goes to
		    // any app that handles ACTION_VIEW for it.
		    if (TextUtils.isEmpty(item.getUrl())) {
			Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", item.getTitle());
			intent.putExtra("message", item.getMessage());
			intent.putExtra("img", item.getImage());
			startActivity(intent);
		    }
		    else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
			startActivity(i);
		    }
		}
	    }

	});
    }

    /**
     * Renders each PushListInfo as one listitem_push row showing msgkey, title, message and date.
     */
    public class PushListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PushListInfo> mList = new ArrayList<PushListInfo>();

	public PushListAdapter(Context context, ArrayList<PushListInfo> al) {
	    mContext = context;
	    mList = al;
	}

	@Override
	public int getCount() {
	    return mList.size();
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = convertView;
	
	    // convertView is a recycled row. Inflating only when it is null reuses rows while
	    // scrolling, and every text field is set below, so no stale text remains.
	    if (view == null) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the root layout_* attributes of listitem_push are not applied.
		view = inflater.inflate(R.layout.listitem_push, null);
	    }
	
	    PushListInfo listviewitem = mList.get(position);
	    
	    TextView msgkeyText = view.findViewById(R.id.listitem_textiew_msgkey);
	    msgkeyText.setText(listviewitem.getMsgKey());

	    TextView textView = view.findViewById(R.id.listitem_textiew_title);
	    textView.setText(listviewitem.getTitle());

	    TextView detailTextView = view.findViewById(R.id.listitem_textiew_message);
	    detailTextView.setText(listviewitem.getMessage());

	    TextView dateTextView = view.findViewById(R.id.listitem_textiew_date);
	    dateTextView.setText(listviewitem.getDate());

	    view.getTag(position);

	    return view;
	}
    }
    
    


    /**
     * Holds one list entry. type selects the click behaviour, and msgKey identifies the database
     * row used for deletion.
     */
    public class PushListInfo {
	private String type;
	private String title;
	private String message;
	private String encrypt;
	private String url;
	private String image;
	private String date;
	private String msgKey;

	public PushListInfo(String type, String title, String message, String encrypt, String url, String image, String date, String msgKey) {
	    this.type = type;
	    this.title = title;
	    this.message = message;
	    this.encrypt = encrypt;
	    this.url = url;
	    this.image = image;
	    this.date = date;
	    this.msgKey = msgKey;
	}
	
	public String getType() {
	    return type;
	}

	public String getTitle() {
	    return title;
	}

	public String getMessage() {
	    return message;
	}

	public String getEncrypt() {
	    return encrypt;
	}

	public String getUrl() {
	    return url;
	}

	public String getImage() {
	    return image;
	}

	public String getDate() {
	    return date;
	}
	
	public String getMsgKey() {
	    return msgKey;
	}
	
    }
    
    @Override
    protected void onResume() {
	super.onResume();

	Log.w("PUSH", "PushListActivity onResume()");

	// onCreate always runs before onResume, so listView already exists here. On the first resume
	// init is still 1, which avoids loading twice.
	if(init == 0) {
	
    	    // Cleared first because the load appends; without it every entry would appear again.
    	    mPushList.clear();
    	    Cursor res = DBUtils.getDbOpenHelper(this).getPushAppMassageALL();
    	    
    	    if (res != null && res .getCount()>0 && res.moveToFirst()) {
    		do {
    		    try {
      			String jsonData = res.getString(res.getColumnIndex("msgdata"));

     			String ext = res.getString(res.getColumnIndex("extdata"));

     			String data = res.getString(res.getColumnIndex("date"));

      			String msgKey = res.getString(res.getColumnIndex("msgkey"));

      			Log.e("PushListActivity", "[PushListActivity] jsonData:" + jsonData + ", ext:" + ext + ", date:" + data);

      			JSONObject json = new JSONObject(jsonData);
      			String title = json.optString("sub_title", json.optString("MESSAGE"));
      			List<String> list = new ArrayList<String>();

      			if (ext != null) {
      			    String[] extData = ext.split("\\|");
      			    list = new ArrayList<String>(Arrays.asList(extData));
      			}
      			String message = json.optString("alert", list.size() > 1 ? list.get(1) : ext);

      			mPushList.add(0, new PushListInfo("0", title, message, "", "", "", data, msgKey));

    		    }
    		    catch (JSONException e) {
              		Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
     		    }
    		    catch(NullPointerException ex)
    		    {
    			Log.e("Err", "\uc608\uc678 \ubc1c\uc0dd");
    		    }
    		} while (res.moveToNext());
    	    }
    	    else {
    		// Also reached when the last message was just deleted, so an emptied box shows this
    		// dialog and leads to Startup.
    		final CustomDialog descDialog = new CustomDialog(PushListActivity.this, "\uc54c\ub9bc\ud568\uc5d0 \ub0b4\uc6a9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4!", "\ud655\uc778");
    		descDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    		descDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    
    		    @Override
    		    public void onDismiss(DialogInterface dialog) {
    			Intent intent = new Intent(PushListActivity.this, Startup.class);
    			startActivity(intent);
    		    }
    		});
    		descDialog.show();
    	    }
    	    if (res != null) res.close();
    
    	    // A new adapter and listener replace the old ones, and both read the refilled
    	    // mPushList.
    	    adapter = new PushListAdapter(this, mPushList);
    	    listView.setAdapter(adapter);
    	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
            	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            
            	PushListInfo item = mPushList.get(position);
            	String type = item.getType();
            	if (type.equals("0")) {
            	    Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
            	    intent.putExtra("type", type);
            	    intent.putExtra("title", item.getTitle());
            	    intent.putExtra("message", item.getMessage());
            	    intent.putExtra("msgkey", item.getMsgKey());
            	    startActivity(intent);
            	} else if (type.equals("1")) {
            	    if (TextUtils.isEmpty(item.getUrl())) {
            		Intent intent = new Intent(PushListActivity.this, PushDetailActivity.class);
            		intent.putExtra("type", type);
            		intent.putExtra("title", item.getTitle());
            		intent.putExtra("message", item.getMessage());
            		intent.putExtra("img", item.getImage());
            		startActivity(intent);
            	    } else {
                   		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                   		startActivity(i);
           	    }
            	}
                    }
    		
    	    });
	}
    }
}
