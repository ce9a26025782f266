/*
 * Builds a settings screen in code from preference objects whose values go to the default
 * SharedPreferences. onCreate makes the screen with a title category, reads the SDK level and
 * creates the preferences; then Config1Task sets their keys, titles and list entries in
 * doInBackground and adds them to the screen in onPostExecute. Both phases read strParams, the
 * camera parameter text passed as the "CAMERAPARAMS" extra, and osVersion, which decides whether
 * the zoom and front-camera items are built and shown. Clicking the save folder item opens a
 * storage list (selectStorage) and then a folder browser (selectFolder), which share adb, items
 * and grandPath and store the chosen path under "savefolder_pre".
 */
package jp.peldero.silentcamerafree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Config1 extends PreferenceActivity  {

	/**
	 * Built in onCreate and handed to setPreferenceScreen only in onPostExecute, after all items
	 * are added.
	 */
	private PreferenceScreen screen;
	/**
	 * One dialog builder shared by selectStorage and every selectFolder level; each setItems call
	 * replaces the previous list and listener.
	 */
	private AlertDialog.Builder adb;
	/**
	 * Storage roots offered by selectStorage; a click index picks from it, so it holds one or two
	 * paths.
	 */
	private String[] items;
	/**
	 * grandPath is the folder being browsed and ends with "/"; selectFolder appends to it or
	 * replaces it.
	 */
	private String storagePath,grandPath;
	/**
	 * SDK_INT: zoom needs a value above 7 and front-camera priority needs 9 or more, in both task
	 * phases.
	 */
	private int osVersion;

	/** options(1)優先コンフィグ設定 **/
	private	Preference saveFolderPre;  // 保存フォルダ選択
	private	ListPreference sizePre,shutterPre;  // 保存サイズ、シャッター動作選択
	private	CheckBoxPreference autoFocusPre,zoomPre,incameraPre,volumePre;
	private CheckBoxPreference aspectPre,longPre,shortcutPre,galleryBugPre,galleryPre,taskPre,normalKeepPre;
	/**
	 * Read in doInBackground and again in onPostExecute to repeat the front-camera check.
	 */
	private String strParams;

	/** パラメータ初期設定**/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スクリーン生成
		screen = this.getPreferenceManager().createPreferenceScreen(this);

		// Added before the task runs, so the category heading stays first on the screen.
		PreferenceCategory newPrefCate = new PreferenceCategory(this);
		newPrefCate.setTitle(R.string.config1title);
		this.screen.addPreference(newPrefCate);

		// OSバージョン取得
		osVersion = Build.VERSION.SDK_INT;
		// オブジェクト定義
		saveFolderPre = new Preference(this);
		sizePre = new ListPreference(this);
		shutterPre = new ListPreference(this);
		autoFocusPre = new CheckBoxPreference(this);
		zoomPre = new CheckBoxPreference(this);
		incameraPre = new CheckBoxPreference(this);
		volumePre = new CheckBoxPreference(this);
		aspectPre = new CheckBoxPreference(this);
		longPre = new CheckBoxPreference(this);
		shortcutPre = new CheckBoxPreference(this);
		galleryBugPre = new CheckBoxPreference(this);
		galleryPre = new CheckBoxPreference(this);
		taskPre = new CheckBoxPreference(this);
		normalKeepPre = new CheckBoxPreference(this);
		
		// ロード開始
		// onPostExecute runs on the UI thread, so the screen is filled and set only after this
		// task has configured every preference.
		new Config1Task().execute();
	}

	/*************** インナークラス(コンフィグ設定) ****************/
	private	class Config1Task extends  AsyncTask<Void, Void, Void> {

		// バックグラウンドで各設定項目を構築
		@Override
		protected Void doInBackground(Void... params) {

        	try{
        		// パラメータ取得
        		// getStringExtra gives null when the extra is missing. It is read as "" then, so
        		// the size list is skipped, leaving sizePre without key or entries, and it is not
        		// shown.
        		strParams = getIntent().getStringExtra("CAMERAPARAMS");
        		if(strParams == null) strParams = "";
        		int numberStart;
        		int numberEnd;

        	    // 保存サイズ設定
        	    if(strParams.indexOf("preview-size-values=") != -1){
        	    	// Example: for "a=1;preview-size-values=640x480,320x240;b=2", numberStart is
        	    	// just after '=' and numberEnd is the next ';', so sizes is "640x480,320x240".
        	    	numberStart = strParams.indexOf("preview-size-values=") + "preview-size-values=".length();
        	    	numberEnd = strParams.indexOf(";",numberStart);
        			String sizes;
        			try{
        				// With no ';' after the sizes, numberEnd is -1, substring throws, and the
        				// catch takes the rest of the string.
        				sizes = strParams.substring(numberStart, numberEnd);
        			}catch(StringIndexOutOfBoundsException e){
        				sizes = strParams.substring(numberStart);
        			}
        			String[] sizeList = sizes.split(",");
        			// The stored values are positions, not size text: two sizes give "0" and "1",
        			// so save_size holds an index into this list order.
        			String[] entryvalues = new String[sizeList.length];
        			for(int i=0; i<sizeList.length; i++) {
    	        		entryvalues[i] = Integer.toString(i);
    	        	}

        			// The key is set only inside this branch, so without size values sizePre stays
        			// blank and is left off the screen.
        			sizePre.setKey("save_size");
        			sizePre.setTitle(R.string.save_size);
        			sizePre.setSummary(R.string.save_size_summary);
        			sizePre.setDialogTitle(R.string.save_size);
        			sizePre.setEntries(sizeList);
        			sizePre.setEntryValues(entryvalues);
        		}
        	}catch(NullPointerException e){
        		e.printStackTrace();
        	}

    	    // 保存フォルダ選択
    		saveFolderPre.setTitle(R.string.savefolder_title);
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Config1.this);
    		// Shows the stored folder, or the default from getExternalStoragePath, which checks
    		// writable storage each time.
    		saveFolderPre.setSummary(getString(R.string.savefolder_summary) + sp.getString("savefolder_pre", getExternalStoragePath()));
    		saveFolderPre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    			
    			public boolean onPreferenceClick(Preference preference) {
    	    		// 保存フォルダ選択
    				selectStorage();
    				// Returning false lets the default click handling go on; the dialog is already
    				// opened by selectStorage.
    				return false;
    			}
    		});

    		// オートフォーカス設定
    		autoFocusPre.setKey("autofocus_check");
    		// The default of true applies only while "autofocus_check" has no stored value.
    		autoFocusPre.setTitle(R.string.autofocus_check);
    		autoFocusPre.setSummary(R.string.autofocus_check_summary);
    		autoFocusPre.setDefaultValue(true);

    		if(osVersion > 7){
    		    // zoom倍率取得
    		    String zoomnumber = "0";
    		    if (strParams.indexOf("zoom-ratios=") != -1) {
    		    	int numberStart = strParams.indexOf("zoom-ratios=")
    		    			+ "zoom-ratios=".length();
    		    	int numberEnd = strParams.indexOf(";", numberStart);
    		    	String zoomlevels;
    				try{
    					zoomlevels = strParams.substring(numberStart, numberEnd);
    				}catch(StringIndexOutOfBoundsException e){
    					zoomlevels = strParams.substring(numberStart);
    				}
    		    	// The count of comma-separated ratios: "100,150,200" gives "3"; without
    		    	// zoom-ratios it stays "0".
    		    	zoomnumber = Integer.toString(zoomlevels.split(",").length);
    		    }

    		    // デジタルズーム機能カスタム設定
    		    zoomPre.setKey("zoomhidden_check");
    		    zoomPre.setTitle(R.string.zoomhidden_check);
    		    zoomPre.setSummary(getString(R.string.zoomhidden_check_summary)
    		    		+ " " + zoomnumber + " " + getString(R.string.zoomhidden_check_summary2));
    		}

    		// シャッター動作設定
    		String[] previewactions = {
    					getString(R.string.action_preview0),
    					getString(R.string.action_preview1),
    					getString(R.string.action_preview2),};
                // Values are the positions "0" to "2" of the three actions; "0", the first, is the
                // default.
                String[] previewvalues = {"0","1","2",};
                shutterPre.setKey("shutter_action");
                shutterPre.setTitle(R.string.shutter_action);
                shutterPre.setSummary(R.string.shutter_action_summary);
                shutterPre.setDialogTitle(R.string.shutter_action);
                shutterPre.setEntries(previewactions);
                shutterPre.setEntryValues(previewvalues);
                shutterPre.setDefaultValue("0");


    		if(osVersion >= 9) {
        		// 内カメ優先設定
                if(strParams.indexOf("INCAMERA_TRUE;") != -1){
        			incameraPre.setKey("incamera_check");
        			incameraPre.setTitle(R.string.incamera_check);
        			incameraPre.setSummary(R.string.incamera_check_summary);
                }
            }

    		// ボリュームボタンシャッター設定
    		volumePre.setKey("volumebutton_check");
    		volumePre.setTitle(R.string.volumebutton_check);
    		volumePre.setSummary(R.string.volumebutton_check_summary);

    		// アスペクト比チェックボックス設定
    		aspectPre.setKey("aspect_check");
    		aspectPre.setTitle(R.string.aspect_check);
    		aspectPre.setSummary(R.string.aspect_check_summary);

    		// ロングタッチ時swipe機能設定
    		longPre.setKey("long_check");
    		longPre.setTitle(R.string.long_check);
    		longPre.setSummary(R.string.long_check_summary);

    		// ショットカット機能設定
    		shortcutPre.setKey("shortcut_check");
    		shortcutPre.setTitle(R.string.shortcut_check);
    		shortcutPre.setSummary(R.string.shortcut_check_summary);
    		shortcutPre.setDefaultValue(true);

    		// ギャラリーバグ解消設定
    		galleryBugPre.setKey("gallerybug_check");
    		galleryBugPre.setTitle(R.string.gallerybug_check);
    		galleryBugPre.setSummary(R.string.gallerybug_check_summary);

    		// ギャラリー呼び出し設定
    		galleryPre.setKey("gallery_check");
    		galleryPre.setTitle(R.string.gallery_check);
    		galleryPre.setSummary(R.string.gallery_check_summary);

    		// タスクキル設定
    		taskPre.setKey("task_check");
    		taskPre.setTitle(R.string.task_check);
    		taskPre.setSummary(R.string.task_check_summary);

    		// ノーマルキープスクリーン設定
    		normalKeepPre.setKey("normal_keep_check");
    		normalKeepPre.setTitle(R.string.normal_keepscreen_check);
    		normalKeepPre.setSummary(R.string.normal_keepscreen_check_summary);

			return null;
		}

		// スレッド処理後画面設定
		@Override
		protected void onPostExecute(Void result) {
			// The order of these addPreference calls is the order shown under the category.
			screen.addPreference(galleryBugPre);

			// 保存サイズ設定
			try{
				// Entries are set only when preview sizes were parsed, so this skips the blank
				// list.
				if(sizePre.getEntries() != null) screen.addPreference(sizePre);
			}catch(NullPointerException e){
				e.printStackTrace();
			}

	        // 保存フォルダ選択
			screen.addPreference(saveFolderPre);

	        // シャッター動作設定
	        screen.addPreference(shutterPre);

			// オートフォーカス設定
    		screen.addPreference(autoFocusPre);

    		if(osVersion >= 9) {
        		// 内カメ優先設定
                if(strParams.indexOf("INCAMERA_TRUE;") != -1){
                    screen.addPreference(incameraPre);
                }
            }

    		// Same SDK test as the one that configured zoomPre.
    		if(osVersion > 7) {
        		// デジタルズーム機能カスタム設定
        		try{
        			screen.addPreference(zoomPre);
        		}catch(NullPointerException e){
        			e.printStackTrace();
        		}
    		}

    		// ボリュームボタンシャッター設定
		    screen.addPreference(volumePre);

    		// アスペクト比チェックボックス設定
		    screen.addPreference(aspectPre);

    		// ロングタッチ時swipe機能設定
		    screen.addPreference(longPre);

    		// ショットカット機能設定
    		screen.addPreference(shortcutPre);

    		// ギャラリー呼び出し設定
    		screen.addPreference(galleryPre);

    		// タスクキル機能設定
    		screen.addPreference(taskPre);

    		// ノーマルキープスクリーン設定
    		screen.addPreference(normalKeepPre);

    		// スクリーンをセット
    		setPreferenceScreen(screen);
		}

		// 保存フォルダストレージ基点選択
		public void selectStorage(){

			
			// A new builder each time; selectFolder reuses it for the folder dialogs.
			adb=new AlertDialog.Builder(Config1.this);
			adb.setTitle(R.string.savefolder_storage);
			String envPath;

			/*** 内部SDカードのパスを取得 ***/
			// 基本設定
			envPath = System.getenv("EXTERNAL_STORAGE2");
			// Each of the three blocks below replaces items when its storage is writable, so the
			// last such block decides the list. A variable that is set but points to an
			// unwritable path leaves items unchanged. An unset EXTERNAL_STORAGE2 resets items to
			// EXTERNAL_STORAGE alone; the later unset variables do so only while items is null,
			// so a second storage found earlier stays in the list.
			if(envPath != null){
				// canWrite is false for a path that is missing or not writable.
				File file = new File(envPath);
				if(file.canWrite()){
					/*** リストの定義(EXTERNAL_STORAGE2がある場合)) ***/
			    	items= new String[]{System.getenv("EXTERNAL_STORAGE"), System.getenv("EXTERNAL_STORAGE2")};
				}
			}else{
				/*** リストの定義(EXTERNAL_STORAGE2ない場合) ***/
				items= new String[1];
				items[0] = System.getenv("EXTERNAL_STORAGE");
			}

			envPath = System.getenv("EXTERNAL_ALT_STORAGE");
			if(envPath != null){
				File file = new File(envPath);
				if(file.canWrite()){
					/*** リストの定義(EXTERNAL_ALT_STORAGEがある場合)) ***/
			    	items= new String[]{System.getenv("EXTERNAL_STORAGE"), System.getenv("EXTERNAL_ALT_STORAGE")};
				}
			}else if(items == null){
				/*** リストの定義(EXTERNAL_ALT_STORAGEがない場合)) ***/
				items= new String[1];
				items[0] = System.getenv("EXTERNAL_STORAGE");
			}

			// 機種別特殊対応(IS12S・SO-03Dのみ）
			envPath = System.getenv("EXTERNAL_STORAGE_ALL");
			// The variable only opens the model checks; models match by substring of Build.MODEL
			// and use fixed mount paths.
			if(envPath != null){
				if(Build.MODEL.indexOf("IS12S") != -1){
					File file = new File("/mnt/ext_card");
					if(file.canWrite()){
						/*** リストの定義(IS12Sの場合) ***/
				    	items= new String[]{System.getenv("EXTERNAL_STORAGE"), "/mnt/ext_card"};
					}
				}
				else if(Build.MODEL.indexOf("SO-03D") != -1){
					File file = new File("/mnt/sdcard/external_sd");
					if(file.canWrite()){
						/*** リストの定義(SO-03Dの場合) ***/
				    	items= new String[]{System.getenv("EXTERNAL_STORAGE"), "/mnt/sdcard/external_sd"};
					}
				}
			}else if(items == null){
				/*** リストの定義(EXTERNAL_STORAGE_ALLがない場合)) ***/
				items= new String[1];
				items[0] = System.getenv("EXTERNAL_STORAGE");
			}

			// The listener reads items at click time, so it uses the list built just above.
			adb.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

			    	// Cleared so selectFolder, whose append starts from grandPath, begins at the
			    	// chosen root: picking "/mnt/sdcard" gives grandPath "/mnt/sdcard/".
			    	grandPath = "";
			    	storagePath = "";
					switch(which){
					   	case 0:  /** 選択肢が１位の時の処理 */
					   		storagePath = items[0];
					   		break;
					   	case 1:  /** 選択肢が２位の時の処理 */
					   		storagePath = items[1];
					   		break;
					}

					selectFolder(storagePath + "/", false);
				}
			});

			adb.show();
		}

		//保存フォルダ選択
		public void selectFolder(String path,boolean refresh){

			// true replaces the path (going up a level); false appends a name relative to
			// grandPath.
			if(refresh){
				grandPath = path;
		 	}else{
		 		grandPath = grandPath + path;
			}

			ArrayList<String> folders = new ArrayList<String>();

			try{
				File file = new File(grandPath);
		        // listFiles gives null for a path that is not a readable directory; the outer
		        // catch then stops it and no dialog opens.
		        for (File f : file.listFiles()) {
		            if (f.isDirectory()) {
		            	folders.add(f.getName() + "/");
		            }
		        }

		        // Sorted before the two fixed entries are put in front, so they stay at positions
		        // 0 and 1 and subfolders start at 2.
		        Collections.sort(folders);
				folders.add(0, getString(R.string.savefolder_sp));
				folders.add(1, getString(R.string.savefolder_re));

		        final String[] folderItems = folders.toArray(new String[0]);

				adb.setTitle(grandPath);
				adb.setItems(folderItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor;
						switch(which){
						case 0:
							/*** 設定保存先の場合 **/
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Config1.this);
							editor = sp.edit();
					    	// Stored with its trailing "/".
					    	editor.putString("savefolder_pre",grandPath);
					    	editor.commit();

					    	saveFolderPre.setSummary(getString(R.string.savefolder_summary) + grandPath);

							break;
						case 1:
							/*** 前フォルダの場合 **/
					    	// 前の階層のフォルダをセット
				    		String shortpath = grandPath.substring(0,grandPath.length()-1);
		                   	shortpath = shortpath.substring(0,shortpath.lastIndexOf("/")+1);
		                   	selectFolder(shortpath,true);
							break;
						default:
							/*** サブフォルダの場合 **/
							selectFolder(folderItems[which], false);
							break;
						}
					}
				});

				// Each level opens a new dialog from the shared builder.
				adb.show();	

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// 外部ストレージパス取得
		public String getExternalStoragePath(){
			/*** 書き込み可能なSDカードのパスを取得 ***/
			String envPath;
			// Checks in order EXTERNAL_STORAGE2, EXTERNAL_ALT_STORAGE and the model paths and
			// returns the first writable one with "/SILENT_CAMERA/" appended.
			envPath = System.getenv("EXTERNAL_STORAGE2");
			if(envPath != null){
				File file = new File(envPath);
				if(file.canWrite()) return envPath + "/SILENT_CAMERA/";
			}

			envPath = System.getenv("EXTERNAL_ALT_STORAGE");
			if(envPath != null){
				File file = new File(envPath);
				if(file.canWrite()) return envPath + "/SILENT_CAMERA/";
			}

			// 機種別特殊対応(IS12S・SO-03Dのみ）
			envPath = System.getenv("EXTERNAL_STORAGE_ALL");
			if(envPath != null){
				if(Build.MODEL.indexOf("IS12S") != -1){
					File file = new File("/mnt/ext_card");
					if(file.canWrite()) return "/mnt/ext_card/SILENT_CAMERA/";
				}
				else if(Build.MODEL.indexOf("SO-03D") != -1){
					File file = new File("/mnt/sdcard/external_sd");
					if(file.canWrite()) return "/mnt/sdcard/external_sd/SILENT_CAMERA/";
				}
			}
			// The fallback is returned without a write check.
			return System.getenv("EXTERNAL_STORAGE") + "/SILENT_CAMERA/";
		}
	}
}
