/*
 * Builds a second settings screen of manual shooting options the same way as Config1: onCreate
 * makes the screen, a title category and five preference objects, then Config2Task sets their
 * keys, input limits and defaults in doInBackground and adds them to the screen in onPostExecute.
 * The three text fields accept only numbers, and their values are stored as strings in the default
 * SharedPreferences.
 */
package jp.peldero.silentcamerafree;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;

public class Config2 extends PreferenceActivity  {

	/** options(2)マニュアルコンフィグ設定 **/
	private	EditTextPreference timerPre,contiPre,contiwaitPre;
	private	CheckBoxPreference contiFocusPre,otherFolderPre;
	private PreferenceScreen screen;

	/** デフォルトパラメータ設定**/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スクリーン生成
		screen = this.getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory newPrefCate = new PreferenceCategory(this);
		newPrefCate.setTitle(R.string.config2title);
		this.screen.addPreference(newPrefCate);

		timerPre = new EditTextPreference(this);
		contiPre = new EditTextPreference(this);
		contiwaitPre = new EditTextPreference(this);
		contiFocusPre = new CheckBoxPreference(this);
		otherFolderPre = new CheckBoxPreference(this);

		// ロード開始
		new Config2Task().execute();
	}

	/*************** 内部クラス(コンフィグ設定) ****************/
	private	class Config2Task extends  AsyncTask<Void, Void, Void> {

		// バックグラウンドで各設定項目を構築
		@Override
		protected Void doInBackground(Void... params) {

    		// タイマー設定
    		timerPre.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			// The length filter above allows two digits, so the timer value ranges from 0 to 99;
			// "0" is the default.
			timerPre.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			timerPre.setDefaultValue("0");
			timerPre.getEditText().setSelectAllOnFocus(true);
			timerPre.setKey("timer_set");
			timerPre.setTitle(R.string.timer_set);
			timerPre.setSummary(R.string.timer_set_summary);
			timerPre.setDialogTitle(R.string.timer_set);

    		// 連写設定
    		contiPre.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			contiPre.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			// Also two digits at most, so the count is 0 to 99, with a default of 1.
			contiPre.setDefaultValue("1");
			contiPre.getEditText().setSelectAllOnFocus(true);
			contiPre.setKey("conti_set");
			contiPre.setTitle(R.string.conti_set);
			contiPre.setSummary(R.string.conti_set_summary);
			contiPre.setDialogTitle(R.string.conti_set);

    		// 連写間隔
    		contiwaitPre.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
    		// The filter allows four digits, so values go up to 9999; the default is 1000.
    		contiwaitPre.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    		contiwaitPre.setDefaultValue("1000");
    		contiwaitPre.getEditText().setSelectAllOnFocus(true);
    		contiwaitPre.setKey("contiwait_set");
    		contiwaitPre.setTitle(R.string.contiwait_set);
    		contiwaitPre.setSummary(R.string.contiwait_set_summary);
    		contiwaitPre.setDialogTitle(R.string.contiwait_set);

    		// 連写時のフォーカス設定
    		contiFocusPre.setKey("contifocus_check");
    		contiFocusPre.setTitle(R.string.contifocus_check);
    		contiFocusPre.setSummary(R.string.contifocus_check_summary);

    		// 別フォルダ設定
    		otherFolderPre.setKey("otherfolder_check");
    		otherFolderPre.setTitle(R.string.otherfolder_check);
    		otherFolderPre.setSummary(R.string.otherfolder_check_summary);

			return null;
		}

		// スレッド処理後画面設定
		@Override
		protected void onPostExecute(Void result) {
			// The order of these calls is the order shown on the screen.
			screen.addPreference(timerPre);
			screen.addPreference(contiPre);
			screen.addPreference(contiwaitPre);
			screen.addPreference(contiFocusPre);
			screen.addPreference(otherFolderPre);

			// スクリーンをセット
    		setPreferenceScreen(screen);
		}
	}
}
