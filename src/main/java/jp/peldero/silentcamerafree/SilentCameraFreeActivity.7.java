package jp.peldero.silentcamerafree;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;

public class SilentCameraFreeActivity extends Activity implements SensorEventListener{

	/**
	 * The background step does nothing, so this task only defers the view rebuild to
	 * onPostExecute, which runs on the UI thread where views may be changed.
	 */
	private class BackgroundChange extends AsyncTask<Void, Void, Void>{

		@Override
		protected void  onPostExecute(Void arg){
			
			if(browsingModeFlag==true){
				
				//////////////////////////////////////////////////////////
				//View構築(ブラウジングモードボタン用)
				//////////////////////////////////////////////////////////
				
				pBarParent.removeAllViews();
				pBarParent.setPadding(dp5,0,dp5, 0);
				pBarParent.addView(progressBar, progressBarParams);
				parentLayout.addView(pBarParent,pBarParentParams);
				
				// The bar stays hidden until the page reports progress below 100.
				pBarParent.setVisibility(View.GONE);
				
				//ブラウザProgress設定
				webView.setWebChromeClient(new MyWebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						progressBar.setProgress(newProgress);

						// WebView progress runs from 0 to 100, and 100 means loading is finished,
						// so the bar is hidden then.
						if (newProgress == 100) {
							pBarParent.setVisibility(View.GONE);
						} else {
							pBarParent.setVisibility(View.VISIBLE);
						}
					}
				});
				
				// FrameLayout draws later children on top, so adLayout is added after the button
				// area to sit above it.
				parentLayout.addView(fakeandAdParent,fakeandAdParentParams);
				parentLayout.addView(adLayout,adParams);
				fakeandAdParent.addView(fakeParent,fakeParentParams);
				fakeParent.addView(fakeChildTop,fakeChildTopParams);
				fakeParent.addView(fakeChildBottom,fakeChildBottomParams);
				
				// Buttons appear left to right in the order they are added.
				fakeChildTop.addView(bStopButton,bButtonParams);
				fakeChildTop.addView(bResetButton,bButtonParams);
				fakeChildTop.addView(bAutoFocusButton,bButtonParams);
				
				// The zoom buttons are only attached when osVersion is above 7, and their
				// visibility below is only set under the same check.
				if(osVersion > 7){
					fakeChildTop.addView(bZoomOutButton,bButtonParams);
					fakeChildTop.addView(bZoomInButton,bButtonParams);
				}
				
				fakeChildBottom.addView(bAutoShutterButton,bButtonParams);
				fakeChildBottom.addView(bShutterButton,bButtonParams);
				fakeChildBottom.addView(bBackButton, bButtonParams);
				fakeChildBottom.addView(bOpenButton,bButtonParams);
				
				//OPEN中は他のボタンの表示を更新しない
				if(bOpenButtonFlag==false){
					// Each button flag set to true hides its button and false shows it.
					if(stopButtonFlag == true){
						bStopButton.setVisibility(View.GONE);
					}else{
						bStopButton.setVisibility(View.VISIBLE);
					}
					if(resetButtonFlag == true){
						bResetButton.setVisibility(View.GONE);
					}else{
						bResetButton.setVisibility(View.VISIBLE);
					}
					if(autoFocusButtonFlag == true){
						bAutoFocusButton.setVisibility(View.GONE);
					}else{
						bAutoFocusButton.setVisibility(View.VISIBLE);
					}
					if(autoShutterButtonFlag == true){
						bAutoShutterButton.setVisibility(View.GONE);
					}else{
						bAutoShutterButton.setVisibility(View.VISIBLE);
					}
					if(shutterButtonFlag == true){
						bShutterButton.setVisibility(View.GONE);
					}else{
						bShutterButton.setVisibility(View.VISIBLE);
					}
					if(osVersion > 7){
						if(zoomInButtonFlag == true){
							bZoomInButton.setVisibility(View.GONE);
						}else{
							bZoomInButton.setVisibility(View.VISIBLE);
						}
						if(zoomOutButtonFlag == true){
							bZoomOutButton.setVisibility(View.GONE);
						}else{
							bZoomOutButton.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// The BACK and OPEN buttons are updated even while OPEN is active, unlike the
				// buttons above.
				if(backButtonFlag == true){
					bBackButton.setVisibility(View.GONE);
				}else{
					bBackButton.setVisibility(View.VISIBLE);
				}
				if(openButtonFlag == true){
					bOpenButton.setVisibility(View.GONE);
				}else{
					bOpenButton.setVisibility(View.VISIBLE);
				}
				
				//ブラウザのKEEPボタン
				if(browsingKeepFlag == true){
					// A true browsingKeepFlag lets the screen turn off and a false one keeps it
					// on.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				
			}else{
				
				////////////////////////////////////////////////////////
				//View構築（カメラモードボタン用）
				///////////////////////////////////////////////////////
				
				//ボタンエリアparent
				parentLayout.addView(buttonParent,buttonParentParams);
				
				buttonParent.addView(leftParent, leftParentParams);
				leftParent.addView(resetbutton, topButtonParams);
				leftParent.addView(stopbutton, bottomButtonParams);
				buttonParent.addView(rightParent, rightParentParams);
				rightParent.addView(focusbutton, topButtonParams);
				rightParent.addView(shutterbutton, bottomButtonParams);
				
				// Added after buttonParent, so the ad is drawn above the camera buttons.
				parentLayout.addView(adLayout,adParams);	
				parentLayout.addView(timerTextParent,tTParams);	
				timerTextParent.addView(timerText, tTPChildParams);
				timerTextParent.addView(contiText, tTPChildParams);
				timerTextParent.addView(repeatIntervalContiText, tTPChildParams);
				
				//RAPIDモード時のみSTOP、RESETとタイマー表示
				if(rapidModeFlag==true){
					// leftParent holds the RESET and STOP buttons, so they are shown or hidden
					// together with the timer text.
					leftParent.setVisibility(View.VISIBLE);
					timerTextParent.setVisibility(View.VISIBLE);
				}else{
					leftParent.setVisibility(View.GONE);
					timerTextParent.setVisibility(View.GONE);
				}
			
				//Menu用TextView
				//ボタンエリアparent、TextViewChild設定
				vhParent.setOrientation(LinearLayout.VERTICAL);
				parentLayout.addView(vhParent, vhParentParams);
				vhChildParams.leftMargin=dp5;
				vhChildParams.topMargin=dp5;
				aspectText.setText(getResources().getText(R.string.aspect_text));
				vhParent.addView(aspectText, vhChildParams);
				longText.setText(getResources().getText(R.string.long_text));
				vhParent.addView(longText, vhChildParams);
				
				//自動縦横、縦固定のときのみ表示
				if(autoAspectFlag==true||fixedVerticalFlag==true){
					vhParent.setVisibility(View.VISIBLE);
					if(autoAspectFlag==true){
						aspectText.setVisibility(View.VISIBLE);
					}else{
						aspectText.setVisibility(View.GONE);
					}
					
					if(fixedVerticalFlag==true){
						longText.setVisibility(View.VISIBLE);
					}else{
						longText.setVisibility(View.GONE);
					}
				}else{
					vhParent.setVisibility(View.GONE);
				}
				
				//KEEP ON OFF
				if(normalKeepFlag == true){
					// A true normalKeepFlag lets the screen turn off and a false one keeps it on.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}//カメラボタン UI設定
			
			//ズームコントロール
			/////////////////////////////////////////////////
			zoomValue = 0;
			
			//Add広告
			////////////////////////////////////////////////////
			try{
				adLayout.removeAllViews();
				int adWidth;
				// Uses the shorter screen side so the ad width stays the same in both
				// orientations, e.g. 1080x1920 or 1920x1080 both give 1080.
				if(display.getWidth()>display.getHeight()){
					adWidth = display.getHeight();
				}else{
					adWidth = display.getWidth();
				}
				// adLayout was already added above with the previous adParams, so this width takes
				// effect the next time adLayout is added with adParams.
				adParams=new FrameLayout.LayoutParams(
						adWidth, dp50);
				adLayout.addView(adView);
				
			}catch(Exception e){
				e.printStackTrace();
				// Clears adLayout again if adding the ad failed part way, so no partial ad view
				// stays behind.
				try{
					adLayout.removeAllViews();
				}catch(Exception f){
					f.printStackTrace();
				}
			}
			//add広告
			////////////////////////////////////////////////////////
			
			modeChangeFlag = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	
	/**
	 * Selects whether onPostExecute builds the browsing layout or the camera layout.
	 */
	private boolean browsingModeFlag;
	
	//ブラウザProgress用
	private FrameLayout pBarParent;
	private ProgressBar progressBar;
 	  
	//AdView用
	private AdView adView;
	private LinearLayout adLayout;
	private int dp5; //端末のdpに変換する
	private int dp50;
	private Display display;
	
	private FrameLayout parentLayout;
	private LinearLayout buttonParent;
	private LinearLayout leftParent;
	private LinearLayout rightParent;
	private LinearLayout vhParent;
	private LinearLayout timerTextParent;
	private TextView timerText;
	private TextView contiText;
	private TextView repeatIntervalContiText;
	private TextView aspectText;
	private TextView longText;
	private WebView webView;
	
	//Ad用ダミーParent
	private LinearLayout fakeandAdParent;
	private LinearLayout fakeParent;
	private LinearLayout fakeChildTop;
	private LinearLayout fakeChildBottom;
	

	
	private FrameLayout.LayoutParams adParams;
	private LinearLayout.LayoutParams leftParentParams;
	private LinearLayout.LayoutParams rightParentParams;
	private LinearLayout.LayoutParams topButtonParams;
	private LinearLayout.LayoutParams bottomButtonParams;
	private LinearLayout.LayoutParams tTPChildParams;
	private FrameLayout.LayoutParams tTParams;
	
	private LinearLayout.LayoutParams vhChildParams;
	private FrameLayout.LayoutParams  vhParentParams;
	private FrameLayout.LayoutParams progressBarParams;
	private FrameLayout.LayoutParams buttonParentParams;
	private FrameLayout.LayoutParams pBarParentParams;
	
	private LinearLayout.LayoutParams fakeParentParams;
	private FrameLayout.LayoutParams fakeandAdParentParams;
	private LinearLayout.LayoutParams fakeChildTopParams;
	private LinearLayout.LayoutParams	fakeChildBottomParams;
	
	
	//ブラウザ用
	///////////////////////////////
    private ImageView bStopButton;
    private ImageView bResetButton;
    private ImageView bAutoFocusButton;
    private ImageView bZoomInButton;
    private ImageView bZoomOutButton;
    private ImageView bAutoShutterButton;
    private ImageView bShutterButton;
    private ImageView bBackButton;
    private ImageView bOpenButton;
    private LinearLayout.LayoutParams bButtonParams;
    private boolean stopButtonFlag;
    private boolean resetButtonFlag;
    private boolean autoFocusButtonFlag;
    private boolean zoomInButtonFlag;
    private boolean zoomOutButtonFlag;
    private boolean autoShutterButtonFlag;
    private boolean shutterButtonFlag;
    private boolean backButtonFlag;
    private boolean openButtonFlag;
    private boolean autoAspectFlag; //縦横見る用
    private boolean fixedVerticalFlag;
    private boolean browsingKeepFlag; //BKEEP用
    private boolean normalKeepFlag; //NKEEP用
    private boolean bOpenButtonFlag; //OPEN用
    
    private boolean modeChangeFlag; //モード変更用
    
    private int osVersion;

	private ImageView resetbutton;
	private ImageView stopbutton;
	private ImageView shutterbutton;
	private ImageView focusbutton;
	
	//Zoom用
    private int zoomValue;
    
    //RAPIDモード用
    private boolean rapidModeFlag;

}
