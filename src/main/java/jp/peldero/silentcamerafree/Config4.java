/*
 * Builds a settings screen with a URL field, a list of fractions and five checkboxes. onCreate
 * creates the screen, a title category and the empty preferences, then starts Config4Task.
 * doInBackground gives each preference its key, title, summary and default, picking the fraction
 * list from the CAMERAPARAMS extra. onPostExecute adds them on the main thread and sets the
 * screen, so the task relies on every field having been created in onCreate.
 */
package jp.peldero.silentcamerafree;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;

//設定画面Activity
public class Config4 extends PreferenceActivity {
	
	/**
	 * Its stored value is the denominator of the chosen fraction as a string, or "0" for the first
	 * entry.
	 */
	private ListPreference fakeSizePre;
	private CheckBoxPreference verticalPre, backkeyPre, historyPre, cachePre, browsingKeepPre;
	private EditTextPreference urlPre;
	/**
	 * Not handed to the activity until onPostExecute.
	 */
	private PreferenceScreen screen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = getPreferenceManager().createPreferenceScreen(this);
		//カテゴリを追加
		PreferenceCategory cat = new PreferenceCategory(this);
		cat.setTitle(R.string.config4title);
		screen.addPreference(cat);
		urlPre = new EditTextPreference(this);
		fakeSizePre = new ListPreference(this);
		verticalPre = new CheckBoxPreference(this);
		backkeyPre = new CheckBoxPreference(this);
		historyPre = new CheckBoxPreference(this);
		cachePre = new CheckBoxPreference(this);
		browsingKeepPre = new CheckBoxPreference(this);
		//非同期処理を実行
		new Config4Task().execute();
	}
	
	//非同期処理
	private class Config4Task extends AsyncTask<Void, Void, Void> {

		//非同期処理(他のスレッド)開始
		protected Void doInBackground(Void... arg0) {
			
			//EditText、インプットタイプの設定
        	urlPre.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        	//URL設定
        	urlPre.setDefaultValue("http://");
        	urlPre.setKey("url_set");
        	urlPre.setTitle(R.string.url_set);
        	urlPre.setSummary(R.string.url_set_summary);
        	urlPre.setDialogTitle(R.string.url_set);
            //カメラパラメータを取得
            try {
            	String[] fakeSizePreEntries;
            	String[] fakeSizePreValues;
            	// This is null when the CAMERAPARAMS extra is absent. It is read as "" then, so
            	// the seven-choice list of the else branch below is offered.
            	String strParams = getIntent().getStringExtra("CAMERAPARAMS");
            	if (strParams == null) strParams = "";
            	// When the key is present, only its value is checked for a 1280x size; when it is
            	// absent, the seven-choice list is used.
            	if (strParams.indexOf("preview-size-values=") != -1) {
            		String tempEntries;
            		//文字列の不要な部分を削除
            		int numberStart = strParams.indexOf(
            				"preview-size-values=") + "preview-size-values=".length();
            		int numberEnd = strParams.indexOf(";", numberStart);
            		try {
            			// With no semicolon after the value, numberEnd is -1 and substring throws,
            			// so the catch takes the rest of the string.
            			tempEntries = strParams.substring(numberStart, numberEnd);
            		} catch (StringIndexOutOfBoundsException e) {
            			tempEntries = strParams.substring(numberStart);
            		}
	            	//フェイクサイズのリスト
	        		//プレビューサイズに1280x～がある時は1/8を追加
	        		if (tempEntries.indexOf("1280x") != -1) {
		            	// Example: "preview-size-values=1280x720,640x480;" yields
		            	// "1280x720,640x480", which contains 1280x, so this eight-choice list with
		            	// 1/8 at position 1 is built.
		            	fakeSizePreEntries = new String[8];
		            	fakeSizePreValues = new String[8];
		            	fakeSizePreEntries[0] = getString(R.string.fake_entry);
		            	fakeSizePreEntries[1] = "1/8(" + getString(R.string.deprecated) + ")";
		            	fakeSizePreEntries[2] = "1/7";
		            	fakeSizePreEntries[3] = "1/6";
		            	fakeSizePreEntries[4] = "1/5";
		            	fakeSizePreEntries[5] = "1/4";
		            	fakeSizePreEntries[6] = "1/3";
		            	fakeSizePreEntries[7] = "1/2";
		            	fakeSizePreValues[0] = "0";
		            	// Each value is its entry's denominator, so 1/8 stores "8"; the entry and
		            	// value arrays must keep the same length and order.
		            	fakeSizePreValues[1] = "8";
		            	fakeSizePreValues[2] = "7";
		            	fakeSizePreValues[3] = "6";
		            	fakeSizePreValues[4] = "5";
		            	fakeSizePreValues[5] = "4";
		            	fakeSizePreValues[6] = "3";
		            	fakeSizePreValues[7] = "2";
	        		} else {
	            		// Same list as the outer else branch, used when the preview sizes contain
	            		// no 1280x.
	            		fakeSizePreEntries = new String[7];
	            		fakeSizePreValues = new String[7];
	        			fakeSizePreEntries[0] = getString(R.string.fake_entry);
		            	fakeSizePreEntries[1] = "1/7";
		            	fakeSizePreEntries[2] = "1/6";
		            	fakeSizePreEntries[3] = "1/5";
		            	fakeSizePreEntries[4] = "1/4";
		            	fakeSizePreEntries[5] = "1/3";
		            	fakeSizePreEntries[6] = "1/2";
		            	fakeSizePreValues[0] = "0";
		            	fakeSizePreValues[1] = "7";
		            	fakeSizePreValues[2] = "6";
		            	fakeSizePreValues[3] = "5";
		            	fakeSizePreValues[4] = "4";
		            	fakeSizePreValues[5] = "3";
		            	fakeSizePreValues[6] = "2";
	        		}
            	} else {
            		fakeSizePreEntries = new String[7];
            		fakeSizePreValues = new String[7];
        			fakeSizePreEntries[0] = getString(R.string.fake_entry);
	            	fakeSizePreEntries[1] = "1/7";
	            	fakeSizePreEntries[2] = "1/6";
	            	fakeSizePreEntries[3] = "1/5";
	            	fakeSizePreEntries[4] = "1/4";
	            	fakeSizePreEntries[5] = "1/3";
	            	fakeSizePreEntries[6] = "1/2";
	            	fakeSizePreValues[0] = "0";
	            	fakeSizePreValues[1] = "7";
	            	fakeSizePreValues[2] = "6";
	            	fakeSizePreValues[3] = "5";
	            	fakeSizePreValues[4] = "4";
	            	fakeSizePreValues[5] = "3";
	            	fakeSizePreValues[6] = "2";
            	}
            	//フェイクサイズ
            	fakeSizePre.setKey("fake_size");
            	fakeSizePre.setTitle(R.string.fake_size);
            	fakeSizePre.setSummary(R.string.fake_size_summary);
            	fakeSizePre.setDialogTitle(R.string.fake_size);
            	fakeSizePre.setEntries(fakeSizePreEntries);
            	fakeSizePre.setEntryValues(fakeSizePreValues);
            	// Default "4" matches the 1/4 entry, which exists in both list variants.
            	fakeSizePre.setDefaultValue("4");
            } catch (NullPointerException e) {
            	e.printStackTrace();
            }
			//画面設定
    		verticalPre.setKey("browsing_vertical_check");
    		verticalPre.setTitle(R.string.browsing_vertical_check);
    		verticalPre.setSummary(R.string.browsing_vertical_summary);
    		verticalPre.setDefaultValue(true);
    		backkeyPre.setKey("backkey_check");
    		backkeyPre.setTitle(R.string.backkey_check);
    		backkeyPre.setSummary(R.string.backkey_check_summary);
    		backkeyPre.setDefaultValue(true);

    		//履歴
    		historyPre.setKey("history_check");
    		// No summary or default is set for this checkbox.
    		historyPre.setTitle(R.string.history_check);
    		//キャッシュ
    		cachePre.setKey("cache_check");
    		cachePre.setTitle(R.string.cache_check);
    		cachePre.setSummary(R.string.cache_check_summary);
    		cachePre.setDefaultValue(true);
    		//自動画面OFFを無効化
    		browsingKeepPre.setKey("browsing_keep_check");
    		browsingKeepPre.setTitle(R.string.browsing_keepscreen_check);
    		browsingKeepPre.setSummary(R.string.browsing_keepscreen_check_summary);
    		
        	return null;
        	
		}
		
		//他スレッドの処理終了後、メインスレッドで実行
		protected void onPostExecute(Void result) {

        	// The order of these calls is the on-screen order: URL, fraction list, then the five
        	// checkboxes.
        	screen.addPreference(urlPre);
        	
        	try {
            	screen.addPreference(fakeSizePre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	screen.addPreference(verticalPre);
        	screen.addPreference(backkeyPre);
        	screen.addPreference(historyPre);
        	screen.addPreference(cachePre);
    		screen.addPreference(browsingKeepPre);
        	
			//最終的に表示するスクリーン(リスト)
	    	setPreferenceScreen(screen);
			
		}
		
	}
	
}
