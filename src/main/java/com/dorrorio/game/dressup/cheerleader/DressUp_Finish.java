/*
 * Shows the finished outfit and lets the user save or share it. onCreate sets up ads and widgets,
 * then initCharacter fills CurrentChar with default asset names and overrides them from the JSON
 * string in the "data" intent extra. It then loads each PNG into a layer slot of bitmaps chosen by
 * bitmapidx_hash, and DrawImages flattens the layers into iv_main. The menu handlers call
 * MakeBitmap, which snapshots fl_layer to a JPEG, and then show a toast, send the file, open the
 * store page or finish with a result code. initWidget must run before initCharacter because
 * DrawImages writes into iv_main.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DressUp_Finish extends Activity {

	SharedPreferences settings_prefs;
	SharedPreferences.Editor editor;
	AdViewUtil ad;
	
	Bitmap main_bitmap;
	FrameLayout fl_layer;
	ImageView iv_main;
	
    /**
     * Layer slots in paint order, indexed by the values in bitmapidx_hash; its 19 entries match
     * the 19 keys of fulllist, and a slot stays null when its asset fails to load.
     */
    Drawable[] bitmaps = new Drawable[19];
    
    /**
     * Maps an item key to an asset base name, for example "hair_1" to "hair_1_0", which
     * initCharacter turns into the asset path item/hair_1_0.png.
     */
    HashMap<String,String> CurrentChar = new HashMap<String,String>();
    /**
     * Maps an item key to its layer slot; a higher slot is painted later and so covers the lower
     * ones.
     */
    HashMap<String, Integer> bitmapidx_hash = new HashMap<String, Integer>();
    
    // 드레스업에 쓰이는 아이템 전체 목록
    String[] fulllist = {"lens","bb_cream","face","eye_line","eye_shadow","mascara","eye_brow","lip_stick","face_sticker",
		"hair_1","hair_2","shoes_1","shoes_2","top_1","top_2","acc_1","acc_2","cheerleader_acc","bg"};
	
    // 드레스업에 쓰이는 아이템 목록
  	String[] dressuplist = {"lens","bb_cream","eye_line","eye_shadow","mascara","eye_brow","lip_stick","face_sticker"};
    
  	// 부츠들에서 받아야하는 아이템 목록
    String[] bootslist = {"hair","acc","top","shoes","cheerleader_acc","bg"};
	
	
	/**
	 * Created once in initToast and reused by showToast, so showToast must not run before
	 * initToast.
	 */
	Toast mToast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_finish);
		
		settings_prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		editor = settings_prefs.edit();
		
		initAdView();                   
		ad.ShowFullAD_Admob(this, this, false, true, -1);
		
		initWidget();
		initToast();
		initCharacter();
	}
	
	void initWidget(){
		fl_layer	= (FrameLayout)findViewById(R.id.fl_layer);
		iv_main 	= (ImageView)findViewById(R.id.iv_layer_0);
	}
	
	/**
	 * Handles the five finish-menu buttons; when MakeBitmap returns null the break leaves the
	 * switch with no toast or intent.
	 */
	public void onClickMenu(View v){
		switch(v.getId()){
		case R.id.iv_finish_menu1:
			{
				// Menu 1 saves into a folder named after the app at the root of external storage;
				// the folder is created on first use and handed to the media scanner.
				String path = Environment.getExternalStorageDirectory().toString();
	            File file = new File(path+"/"+getString(R.string.app_name));
	            if (!file.exists()) {
	                file.mkdir();
	                new MediaScanner(this, file);
	            }
	            
	            File SaveFile = MakeBitmap(file.getPath());
	            if (SaveFile == null) break;
	    		
	    		File dir = new File(SaveFile.getParent());

	        	// The toast shows only the folder and file name, as <folder>/<app>_<time>.jpeg,
	        	// between the two message strings.
	        	showToast(getString(R.string.str_save1)+dir.getName()+"/"+SaveFile.getName()+getString(R.string.str_save2));
            
			}
			break;
		case R.id.iv_finish_menu2:
            {
            	// Menus 2 and 5 write into the app's own pictures directory and pass the file as a
            	// file Uri in EXTRA_STREAM of an ACTION_SEND intent.
            	String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        		File SaveFile = MakeBitmap(path);
        		if (SaveFile == null) break;
        		Uri uri=Uri.fromFile(SaveFile);
        		
        		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"Enjoy DressUp");
                // startActivity throws ActivityNotFoundException if no installed app accepts this
                // send.
                startActivity(sendIntent);
			}
			break;
		case R.id.iv_finish_menu3:
			Share.market(this); 
			break;
		case R.id.iv_finish_menu4:
			// Unlike the back key, which finishes with no result set, this exit returns result
			// code 1144 to the caller.
			setResult(1144);
			finish();
			break;
		case R.id.iv_finish_menu5:
			{
				String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();        		
        		File SaveFile = MakeBitmap(path);
        		if (SaveFile == null) break;
        		
        		// 파일 로컬 URI를 얻음
        		Uri uri = Uri.fromFile(SaveFile); 
        		// 파일을 첨부하는 액션 발송
        		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        		shareIntent.setType("image/jpeg"); 
        		shareIntent.putExtra(Intent.EXTRA_STREAM, uri); 
        		// Walks the activities that accept the image/jpeg send and targets the first one
        		// whose class name contains the substring below; the break stops after one launch,
        		// and if none match nothing is sent but the saved file remains.
        		for (ResolveInfo app : getPackageManager().queryIntentActivities(shareIntent, 0)) {
        		if (app.activityInfo.name.contains("facebook")) { // if 페북
        		ActivityInfo activityInfo = app.activityInfo;
        		ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        		// Pins the intent to the matched component and starts it in a new task.
        		shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		shareIntent.setComponent(component);
        		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "타이틀"); 
        		shareIntent.putExtra(Intent.EXTRA_TEXT, "메세지 혹은 URL"); 
        		startActivity(shareIntent); 
        		break;
        		}
        		}
			}
			
			break;
		}
	}
	
	/**
	 * Captures fl_layer, including its background, as a quality-100 JPEG named
	 * <app_name>_yyyyMMdd_hhmmss.jpeg in path, and hands the file to the media scanner.
	 * Returns null when the file can't be written.
	 */
	File MakeBitmap(String path){
		// Enabling and building the drawing cache makes getDrawingCache return fl_layer as
		// currently drawn, background included.
		fl_layer.setDrawingCacheEnabled(true);
		fl_layer.buildDrawingCache();
		
    	Bitmap bitmap = fl_layer.getDrawingCache();
    
		String time = "";
    	try {  
    		Calendar cala = Calendar.getInstance(); //캘린더 객체 생성해서 
    		// hh is the 12-hour hour, so a save at 13:05:09 gives the suffix _010509 after the
    		// date.
    		time = (String) DateFormat.format("yyyyMMdd_hhmmss", cala); //원하는 형식으로 출력 
    		FileOutputStream fos = new FileOutputStream(path + "/" + getString(R.string.app_name)+"_"+time +".jpeg"); 
		    
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    fos.close();
    	} catch (IOException e) {
		    e.printStackTrace();
		    return null;
		}
    	
    	// Rebuilds the same path from the same time string, so the returned File names the file
    	// just written.
    	File file = new File(path + "/" + getString(R.string.app_name)+"_"+time+".jpeg");

        new MediaScanner(this, file);
        
        return file;
	}
	
	/**
	 * Builds the layer stack in order: defaults, then overrides from the intent, then asset
	 * loading, then drawing; every fulllist key has a default, so each slot has a name to load
	 * even when the extra is partial.
	 */
	void initCharacter(){
		
		CurrentChar.put("lens",		"lens_1_0");
		CurrentChar.put("bb_cream",	"bb_cream_1_0");
		CurrentChar.put("face",		"face_1_0");
		CurrentChar.put("eye_line",	"eye_line_1_0");
		CurrentChar.put("eye_shadow","eye_shadow_1_0");
		CurrentChar.put("mascara",	"mascara_1_0");
		CurrentChar.put("eye_brow",	"eye_brow_1_0");
		CurrentChar.put("lip_stick","lip_stick_1_0");
		CurrentChar.put("face_sticker","face_sticker_1_0");
		
		CurrentChar.put("hair_1",	"hair_1_0");
		CurrentChar.put("hair_2",	"hair_2_0");
		CurrentChar.put("acc_1",		"acc_1_0");
		CurrentChar.put("acc_2",		"acc_2_0");
		CurrentChar.put("top_1",		"top_1_0");
		CurrentChar.put("top_2",		"top_2_0");
		CurrentChar.put("shoes_1",	"shoes_1_0");
		CurrentChar.put("shoes_2",	"shoes_2_0");
		
		CurrentChar.put("cheerleader_acc",	"cheerleader_acc_0");
		CurrentChar.put("bg",		"bg_1_4");
		
		
		// Slot 0 (bg) becomes the view background and slot 1 (bb_cream) the base bitmap; from slot
		// 2 up come face, makeup and lens, then clothes, with hair_1 at 10 under both tops and
		// hair_2 at 15 above them.
		bitmapidx_hash.put("lens",9);
		bitmapidx_hash.put("bb_cream",1);
		bitmapidx_hash.put("face",2);
		bitmapidx_hash.put("eye_line",5);
		bitmapidx_hash.put("eye_shadow",3);
		bitmapidx_hash.put("mascara",6);
		bitmapidx_hash.put("eye_brow",4);
		bitmapidx_hash.put("lip_stick",7);
		bitmapidx_hash.put("face_sticker",8);
		
		bitmapidx_hash.put("hair_1",10);
		bitmapidx_hash.put("hair_2",15);
		bitmapidx_hash.put("acc_1",17);
		bitmapidx_hash.put("acc_2",16);
		bitmapidx_hash.put("top_1",13);
		bitmapidx_hash.put("top_2",12);
		bitmapidx_hash.put("shoes_1",14);
		bitmapidx_hash.put("shoes_2",11);
		
		bitmapidx_hash.put("cheerleader_acc",18);
		bitmapidx_hash.put("bg",0);
		

		String newStr;
		try {
			// A key missing from the JSON only logs and keeps its default, while text that is not
			// valid JSON skips every override.
			JSONObject Jobj = new JSONObject(getIntent().getStringExtra("data"));
		for (int i = 0; i < fulllist.length; i++) {
			try {
				newStr = Jobj.getString(fulllist[i]);
				CurrentChar.put(fulllist[i], newStr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < fulllist.length; i++) {
	        // The default face, for example, loads from item/face_1_0.png.
	        AssetManager am = getResources().getAssets();
	        InputStream is = null;
	        
			Drawable image;
			
			try {
				is = am.open("item/"+CurrentChar.get(fulllist[i])+".png");
				
				// An OutOfMemoryError is swallowed and leaves the slot as it was, null on first
				// load, so that layer is not drawn.
				image = Drawable.createFromStream(is, null);
				is.close();
				bitmaps[bitmapidx_hash.get(fulllist[i])] = image;
			} catch (OutOfMemoryError e) {
				
			} catch (IOException e) {
				e.printStackTrace();
				bitmaps[bitmapidx_hash.get(fulllist[i])] = null;
			}
			
		}
		DrawImages();
	}
	
	/**
	 * Copies slot 1 to a mutable ARGB_8888 bitmap and paints slots 2 to 18 over it; each layer
	 * goes at the top-left corner, so assets line up only if they share one frame, and slot 1 must
	 * hold a BitmapDrawable for the cast.
	 */
	void DrawImages(){

		Bitmap temp = Bitmap.createBitmap(((BitmapDrawable) bitmaps[1]).getBitmap());
	    // The copy is needed because a Canvas can draw only into a mutable bitmap.
	    Bitmap bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		
		
		// Starts at 2 because slot 0 is shown as the view background, not drawn into the
		// composite, and slot 1 is already the copied base.
		for(int i = 2; i < bitmaps.length; ++i)
		{
			if(bitmaps[i]!=null)
				canvas.drawBitmap(((BitmapDrawable) bitmaps[i]).getBitmap(), 0, 0, null);
		}
		canvas.setBitmap(bitmap);
	    
	    // Slot 0 is set as the view background instead of being painted in, so it shows behind the
	    // composite; it is null if its asset failed to load.
	    iv_main.setBackgroundDrawable(bitmaps[0]);
	    iv_main.setImageBitmap(bitmap);
	}
	
	
	/**
	 * 키 이벤트 리스너
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with no result set; any other key returns false and is left unhandled
		// here.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		}
		return flag;
	}
	
	private void initAdView() {
		ad = new AdViewUtil(getApplicationContext());
		ad.initAdView(findViewById(R.id.ll_banner), this, this);
	}
	
	private void DestroyAdView() {
		ad.DestroyAdView();
	}
	
	/**
	 * Releases the ad view and unbinds the view tree under fl_layer when the activity is
	 * destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		DestroyAdView();
		ViewUnbindHelper.unbindReferences(this, R.id.fl_layer);
	}
	
	void initToast(){
		mToast = Toast.makeText(DressUp_Finish.this, "", Toast.LENGTH_LONG);
	}
	void showToast(String msg){
		mToast.setText(msg);
    	mToast.show();
	}
}
