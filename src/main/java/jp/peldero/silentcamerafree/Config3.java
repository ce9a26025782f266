/*
 * Builds a camera settings screen from the parameter text passed in the CAMERAPARAMS intent extra,
 * which the parsing expects as key=value pairs split by semicolons, with comma-separated option
 * lists. onCreate creates the screen, a title category and empty preferences, then starts
 * Config3Task. doInBackground parses six option lists off the main thread and fills the matching
 * ListPreferences. onPostExecute, on the main thread, adds each filled list plus an exposure
 * checkbox and sets the screen. The preference fields and defaultNumber are shared across these
 * steps, so the task must start only after onCreate has created every field.
 */
package jp.peldero.silentcamerafree;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

//カメラ設定Activity
public class Config3 extends PreferenceActivity {
	
	/**
	 * Raw parameter text, null when the extra is absent; then every indexOf below throws a
	 * NullPointerException that is caught and logged, so only the category ends up on screen.
	 */
	private String strParams;
	/**
	 * Index of the initial choice, used by each list block below in turn. Each block's search starts
	 * from 0 (the flash block's from the field's start), so a list falls back to its first entry when
	 * no entry matches.
	 */
	private int defaultNumber;
	/**
	 * Created empty in onCreate; a list gets entries, and so is shown, only when its parameter
	 * offers at least two options.
	 */
	private ListPreference flashModePre, focusModePre, whiteBalancePre, otherEffectPre, sceneModePre, antiBandingPre;
	/**
	 * Configured and added only in onPostExecute, after its own check of strParams; doInBackground
	 * never touches it.
	 */
	private CheckBoxPreference exposurePre;
	/**
	 * Built in onCreate but not handed to the activity until onPostExecute, so none of its
	 * preferences appear while the task runs.
	 */
	private PreferenceScreen screen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = getPreferenceManager().createPreferenceScreen(this);
		//カテゴリを追加
		PreferenceCategory cat = new PreferenceCategory(this);
		cat.setTitle(R.string.config3title);
		screen.addPreference(cat);
		strParams = getIntent().getStringExtra("CAMERAPARAMS");
		// All seven preferences must exist before the task starts, because both task methods
		// dereference them.
		flashModePre = new ListPreference(this);
		focusModePre = new ListPreference(this);
		whiteBalancePre = new ListPreference(this);
		otherEffectPre = new ListPreference(this);
		sceneModePre = new ListPreference(this);
		antiBandingPre = new ListPreference(this);
		exposurePre = new CheckBoxPreference(this);
		//非同期処理を実行
		new Config3Task().execute();
	}
	
	//非同期処理
	private class Config3Task extends AsyncTask<Void, Void, Void> {
    	
		//非同期処理(他のスレッド)開始
        protected Void doInBackground(Void... arg0) {

        	// Each of the six blocks has its own try, so a NullPointerException in one, such as
        	// from a null strParams, does not skip the blocks after it.
        	try {
	        	//フラッシュモード
	        	if (strParams.indexOf("flash-mode-values=") != -1) {
	        		String tempEntries;
	        		//文字列の不要な部分を削除
	        		int numberStart = strParams.indexOf("flash-mode-values=") + "flash-mode-values=".length();
	        		// This is -1 when the pair is last and has no trailing semicolon.
	        		int numberEnd = strParams.indexOf(";", numberStart);
	        		try {
	        			// With numberEnd at -1 substring throws, and the catch takes the rest of
	        			// the string instead. Example: "flash-mode-values=off,on,torch;x=1" gives
	        			// "off,on,torch".
	        			tempEntries = strParams.substring(numberStart, numberEnd);
	        		} catch (StringIndexOutOfBoundsException e) {
	        			tempEntries = strParams.substring(numberStart);
	        		}
	        		//配列数表示(リスト)、値の配列
	        		String[] flashModeEntries = tempEntries.split(",");
	        		// The stored values are positions, not mode names: for off,on,torch they are
	        		// "0","1","2", so the saved preference is an index into the order the
	        		// parameters listed.
	        		String[] flashModeValues = new String[flashModeEntries.length];
	        		for (int i=0; i<flashModeValues.length; i++) {
	        			flashModeValues[i] = Integer.toString(i);
	        		}
	        		// With a single option the list keeps null entries, so onPostExecute leaves it
	        		// off the screen.
	        		if (flashModeValues.length > 1) {
	        			flashModePre.setKey("flashmode_list");
	        			flashModePre.setTitle(R.string.flashmode_list);
	        			flashModePre.setSummary(R.string.flashmode_list_summary);
	        			flashModePre.setDialogTitle(R.string.flashmode_list);
	        			flashModePre.setEntries(flashModeEntries);
	        			flashModePre.setEntryValues(flashModeValues);
	            		//有効なフラッシュモードを取得
	        			for (int i=0; i<flashModeEntries.length; i++) {
	        				// An entry containing torch wins and ends the search; before that, the
	        				// last entry containing on is kept. For off,on,torch, i=1 sets 1, then
	        				// i=2 sets 2 and breaks, so the default is "2". For
	        				// auto,on,off,red-eye the default is 1.
	        				if (flashModeEntries[i].indexOf("torch") != -1) {
	        					defaultNumber = i;
	        					break;
	        				} else if (flashModeEntries[i].indexOf("on") != -1) {
	        					defaultNumber = i;
	        				}
	        			}
	        			//初期値
	        			flashModePre.setDefaultValue(flashModeValues[defaultNumber]);
	        		}
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
	        	//フォーカスモード
	        	if (strParams.indexOf("focus-mode-values=") != -1) {
	        		String tempEntries;
	        		//文字列の不要な部分を削除
	        		int numberStart = strParams.indexOf("focus-mode-values=") + "focus-mode-values=".length();
	        		int numberEnd = strParams.indexOf(";", numberStart);
	        		try {
	        			tempEntries = strParams.substring(numberStart, numberEnd);
	        		} catch (StringIndexOutOfBoundsException e) {
	        			tempEntries = strParams.substring(numberStart);
	        		}
	        		//配列数表示(リスト)、値の配列
	        		String[] focusModeEntries = tempEntries.split(",");
	        		String[] focusModeValues = new String[focusModeEntries.length];
	        		for (int i=0; i<focusModeValues.length; i++) {
	        			focusModeValues[i] = Integer.toString(i);
	        		}
	        		if (focusModeValues.length > 1) {
	        			focusModePre.setKey("focusmode_list");
	        			focusModePre.setTitle(R.string.focusmode_list);
	        			focusModePre.setDialogTitle(R.string.focusmode_list);
	        			focusModePre.setEntries(focusModeEntries);
	        			focusModePre.setEntryValues(focusModeValues);
	        			for (int i=0; i<focusModeEntries.length; i++) {
	        				// Exact match, so the first entry equal to auto is chosen; each entry
	        				// before it sets 0, which is also the result when none matches. For
	        				// infinity,auto,macro the default is 1.
	        				if (focusModeEntries[i].equals("auto")) {
	        					defaultNumber = i;
	        					break;
	        				} else {
	        					defaultNumber = 0;
	        				}
	        			}
	        			//初期値
	        			focusModePre.setDefaultValue(focusModeValues[defaultNumber]);
	        		}
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
	        	//ホワイトバランス
	        	if (strParams.indexOf("whitebalance-values=") != -1) {
	        		String tempEntries;
	        		//文字列の不要な部分を削除
	        		int numberStart = strParams.indexOf("whitebalance-values=") + "whitebalance-values=".length();
	        		int numberEnd = strParams.indexOf(";", numberStart);
	        		try {
	        			tempEntries = strParams.substring(numberStart, numberEnd);
	        		} catch (StringIndexOutOfBoundsException e) {
	        			tempEntries = strParams.substring(numberStart);
	        		}
	        		//配列数表示(リスト)、値の配列
	        		String[] whiteBalanceEntries = tempEntries.split(",");
	        		String[] whiteBalanceValues = new String[whiteBalanceEntries.length];
	        		for (int i=0; i<whiteBalanceValues.length; i++) {
	        			whiteBalanceValues[i] = Integer.toString(i);
	        		}
	        		if (whiteBalanceValues.length > 1) {
	        			whiteBalancePre.setKey("whitebalance_list");
	        			whiteBalancePre.setTitle(R.string.whitebalance_list);
	        			whiteBalancePre.setDialogTitle(R.string.whitebalance_list);
	        			whiteBalancePre.setEntries(whiteBalanceEntries);
	        			whiteBalancePre.setEntryValues(whiteBalanceValues);
	        			// Reset because the field still holds the focus block's index, which could
	        			// lie past the end of this shorter list.
	        			defaultNumber = 0;
	        			for (int i=0; i<whiteBalanceEntries.length; i++) {
	        				// No break, so the last entry containing auto is chosen;
	        				// auto,incandescent,daylight gives 0, and a list with no auto keeps 0.
	        				if (whiteBalanceEntries[i].indexOf("auto") != -1) {
	        					defaultNumber = i;
	        				}
	        			}
	        			//初期値
	        			whiteBalancePre.setDefaultValue(whiteBalanceValues[defaultNumber]);
	        		}
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
	        	//他効果
	        	if (strParams.indexOf("effect-values=") != -1) {
	        		String tempEntries;
	        		//文字列の不要な部分を削除
	        		int numberStart = strParams.indexOf("effect-values=") + "effect-values=".length();
	        		int numberEnd = strParams.indexOf(";", numberStart);
	        		try {
	        			tempEntries = strParams.substring(numberStart, numberEnd);
	        		} catch (StringIndexOutOfBoundsException e) {
	        			tempEntries = strParams.substring(numberStart);
	        		}
	        		//配列数表示(リスト)、値の配列
	        		String[] otherEffectEntries = tempEntries.split(",");
	        		String[] otherEffectValues = new String[otherEffectEntries.length];
	        		for (int i=0; i<otherEffectValues.length; i++) {
	        			otherEffectValues[i] = Integer.toString(i);
	        		}
	        		if (otherEffectValues.length > 1) {
	        			otherEffectPre.setKey("othereffect_list");
	        			otherEffectPre.setTitle(R.string.othereffect_list);
	        			otherEffectPre.setDialogTitle(R.string.othereffect_list);
	        			otherEffectPre.setEntries(otherEffectEntries);
	        			otherEffectPre.setEntryValues(otherEffectValues);
	        			defaultNumber = 0;
	        			for (int i=0; i<otherEffectEntries.length; i++) {
	        				// Last entry containing none is chosen; for none,mono,sepia the
	        				// default is 0.
	        				if (otherEffectEntries[i].indexOf("none") != -1) {
	        					defaultNumber = i;
	        				}
	        			}
	        			//初期値
	        			otherEffectPre.setDefaultValue(otherEffectValues[defaultNumber]);
	        		}
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
	        	//シーンモード
	        	if (strParams.indexOf("scene-mode-values=") != -1) {
	        		String tempEntries;
	        		//文字列の不要な部分を削除
	        		int numberStart = strParams.indexOf("scene-mode-values=") + "scene-mode-values=".length();
	        		int numberEnd = strParams.indexOf(";", numberStart);
	        		try {
	        			tempEntries = strParams.substring(numberStart, numberEnd);
	        		} catch (StringIndexOutOfBoundsException e) {
	        			tempEntries = strParams.substring(numberStart);
	        		}
	        		//配列数表示(リスト)、値の配列
	        		String[] sceneModeEntries = tempEntries.split(",");
	        		String[] sceneModeValues = new String[sceneModeEntries.length];
	        		for (int i=0; i<sceneModeValues.length; i++) {
	        			sceneModeValues[i] = Integer.toString(i);
	        		}
	        		if (sceneModeValues.length > 1) {
	        			sceneModePre.setKey("scenemode_list");
	        			sceneModePre.setTitle(R.string.scenemode_list);
	        			sceneModePre.setDialogTitle(R.string.scenemode_list);
	        			sceneModePre.setEntries(sceneModeEntries);
	        			sceneModePre.setEntryValues(sceneModeValues);
	        			defaultNumber = 0;
	        			for (int i=0; i<sceneModeEntries.length; i++) {
	        				// Last entry containing off is chosen; for auto,off,night the default
	        				// is 1.
	        				if (sceneModeEntries[i].indexOf("off") != -1) {
	        					defaultNumber = i;
	        				}
	        			}
	        			//初期値
	        			sceneModePre.setDefaultValue(sceneModeValues[defaultNumber]);
	        		}
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
	        	//アンチバンディング
	        	if (strParams.indexOf("antibanding-values=") != -1) {
	        		String tempEntries;
	        		//文字列の不要な部分を削除
	        		int numberStart = strParams.indexOf("antibanding-values=") + "antibanding-values=".length();
	        		int numberEnd = strParams.indexOf(";", numberStart);
	        		try {
	        			tempEntries = strParams.substring(numberStart, numberEnd);
	        		} catch (StringIndexOutOfBoundsException e) {
	        			tempEntries = strParams.substring(numberStart);
	        		}
	        		//配列数表示(リスト)、値の配列
	        		String[] antiBandingEntries = tempEntries.split(",");
	        		String[] antiBandingValues = new String[antiBandingEntries.length];
	        		for (int i=0; i<antiBandingValues.length; i++) {
	        			antiBandingValues[i] = Integer.toString(i);
	        		}
	        		if (antiBandingValues.length > 1) {
	        			antiBandingPre.setKey("antibanding_list");
	        			antiBandingPre.setTitle(R.string.antibanding_list);
	        			antiBandingPre.setDialogTitle(R.string.antibanding_list);
	        			antiBandingPre.setEntries(antiBandingEntries);
	        			antiBandingPre.setEntryValues(antiBandingValues);
	        			defaultNumber = 0;
	        			for (int i=0; i<antiBandingEntries.length; i++) {
	        				// Last entry containing auto is chosen; for 50hz,60hz,auto,off the
	        				// default is 2.
	        				if (antiBandingEntries[i].indexOf("auto") != -1) {
	        					defaultNumber = i;
	        				}
	        			}
	        			//初期値
	        			antiBandingPre.setDefaultValue(antiBandingValues[defaultNumber]);
	        		}
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	// The results travel through the preference fields rather than through the return
        	// value.
        	return null;
        	
        }
        
		//他スレッドの処理終了後、メインスレッドで実行
        protected void onPostExecute(Void result) {

        	// This runs on the main thread after doInBackground returns. The order of the
        	// addPreference calls is the order on screen: flash, exposure, focus, white balance,
        	// effect, scene, antibanding. A list that doInBackground left without entries (absent,
        	// or with one option) is not shown.
        	try {
            	// getEntries stays null for a list that doInBackground never filled.
            	if (flashModePre.getEntries() != null) screen.addPreference(flashModePre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
	        	//露光補正
	        	if (strParams.indexOf("exposure-compensation=") != -1
	        			&& strParams.indexOf("max-exposure-compensation=0") == -1) {
	        		exposurePre.setKey("exposure_check");
	                exposurePre.setTitle(R.string.exposure_check_title);
	                exposurePre.setSummary(R.string.exposure_check_summary);
	        		screen.addPreference(exposurePre);
	        	}
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
            	if (focusModePre.getEntries() != null) screen.addPreference(focusModePre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
            	if (whiteBalancePre.getEntries() != null) screen.addPreference(whiteBalancePre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
            	if (otherEffectPre.getEntries() != null) screen.addPreference(otherEffectPre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
            	if (sceneModePre.getEntries() != null) screen.addPreference(sceneModePre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	try {
            	if (antiBandingPre.getEntries() != null) screen.addPreference(antiBandingPre);
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        	
        	// Called last, so the activity receives the screen with every chosen preference
        	// already added.
        	setPreferenceScreen(screen);
        	
        }

    }

}
