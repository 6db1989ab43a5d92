/*
 * Cocos2d-x activity that loads the native game library, sets up analytics and the EgamePay
 * billing SDK, and connects the native layer to billing and exit prompts. On creation it reads
 * total RAM from /proc/meminfo and tells native code when memory is low. A purchase starts at
 * orderX with an index into two parallel tables of charge-point aliases and amounts. egamePay
 * passes that alias to EgamePay.pay, and the listener reports the index, or -1, back through
 * sendPaycode and logs a status string through N0Base. Exits go through EgamePay.exit on the UI
 * thread, reached from the back key, exitGame2, setGinfo or the static tuichu, which uses
 * actInstance set in onCreate.
 */
package com.quaberio.wu.egame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.n0stop.n0base.N0Base;
import com.popgame.popcentersdk.N0Run;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class xzhanjing extends Cocos2dxActivity {
	String chargeInfo = "";
	String Imei = "";
	String android = "";
	String args = "";
	
	static {
		// 游戏的引擎库
		System.loadLibrary("game");
	}

	/**
	 * Reads the first line of /proc/meminfo, expected as "MemTotal: <n> kB", and divides field 1
	 * by 1024. For example, "MemTotal: 2048000 kB" gives 2000 MB. On IOException it returns 0.
	 */
	private long getTotalMemory() {
		String firstLine;
		String[] fields;
		long totalMemory = 0;

		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/proc/meminfo"), 8192);// 系统内存信息文件
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			fields = firstLine.split("\\s+");

			totalMemory = Integer.parseInt(fields[1]) / 1024;// 系统总内存单位是KB，除以1024转换为MB
			reader.close();

		} catch (IOException e) {
		}
		return totalMemory;// 单位为MB
	}

	protected void onCreate(Bundle savedInstanceState) {
		N0Run.ngamerun(this,"YOUR_CHANNEL_ID"); 
		
		super.onCreate(savedInstanceState);

		// gameOverBySDK() and tuichu() use actInstance.
		actInstance = this;
		System.out.println("jb-----");
        Log.i("getTotalMemory", getTotalMemory() + "");
        // A failed read returns 0, so an unreadable meminfo also counts as below 1024 MB and sends
        // the low-memory notice.
        if (getTotalMemory() < 1024) {
           CheckMem(true);
        }
        MobClickCppHelper.init(this);
		
        // The Toasts in the purchase listener use this field, so it has to be set before any
        // purchase completes.
        context = this;
		// 实例化并初始化
		EgamePay.init(this);
		
	}
	
	public static Activity actInstance;   //当前Activity
	/**
	 * Read together with payJine using the same purchase index. Index 0 is alias "TOOL5" with
	 * amount "200", and index 5 is "TOOL8" with "100".
	 */
	private static final String[] mmPaycode = { "TOOL5","TOOL6","TOOL7","","","TOOL8","TOOL11","TOOL15","TOOL9",
		"TOOL4","TOOL10","TOOL1","TOOL2","TOOL3","TOOL13","TOOL14","TOOL12","" };  //计费点

	private static int payIndex = -1;   //当前购买道具的序号

	/**
	 * Amounts are paired position by position with mmPaycode. Both tables hold 18 entries, so a
	 * usable index is 0 to 17.
	 */
	private static final String[] payJine = { "200","500","1000","","","100","1000","2000","200",
		"200","400","300","600","1000","1800","2000","1500","" };  //计费金额
	public static int buIndex = 0;
    //  native调用
    public static native void GetUID(String uid);
	//内存不足时通知native层
    public static native void CheckMem(boolean lowMemory);
    //将支付结果通知native层
    public static native void sendPaycode(int paycode);

    public static native void tuichuyoumeng();
    
    private Context context;
    
	//按序号购买计费点
	public void orderX(final int biaohao){
		// An index outside 0 to 17 throws in the mmPaycode lookup on the log line below, which the
		// catch handles, so no payment is started.
		System.out.println("@@@@@@@@-----111");
		try{
		
			// payIndex is static: run() sets it again for its own order, and egamePay() keeps a copy
			// for the callbacks, so a second order made before the callback arrives changes neither.
			payIndex = biaohao;
			Log.d("@@@@@@@@", "PayCode-Index:"+biaohao+"::"+mmPaycode[biaohao]);
			//在UI线程中发起支付
			runOnUiThread(new Runnable(){  
		        @Override
				public void run() {
		        	HashMap<String, String> payParams = new HashMap<String, String>();  
		        	payParams.put("toolsAlias", mmPaycode[biaohao]);//计费点别名，必填  
		        	payIndex = biaohao;
		    		xzhanjing.this.egamePay(payParams);    //在这里执行计费点
		        }  
		    });  
		}catch(Exception e){
			System.out.println("@@@@@@@@-----");
			e.printStackTrace();
		}
	}
	
	/**
	 * 调用EgamePay支付
	 */
	private void egamePay(HashMap<String, String> payParams) {
		Imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		android = Settings.Secure.getString(this.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Builds the pay-log prefix
		// "cid:...##imei:...##androidid:...##chargepoint:<alias>##amount:<amount>##status:". The
		// success and failure callbacks append "1" or "0" to it.
		args = "cid:" + "YOUR_CHANNEL_ID" + "##gamever:1.0.0" + "##imei:" + Imei
				+ "##androidid:" + android + "##chargepoint:";
		args += ("" + mmPaycode[payIndex] + "##amount:");
		args += ("" + payJine[payIndex] + "##status:");
		final int index = payIndex;
		final String payArgs = args;
		EgamePay.pay(xzhanjing.this, payParams, new EgamePayListener() {
			// 计费点购买成功
			public void paySuccess(Map<String, String> params) {
				args = payArgs + "1";
				chargeInfo = "payctrl:paylog?args=" + args + "&delayTime=1";
				// Success reports the purchased index to native code. Failure and cancel send -1
				// instead.
				sendPaycode(index);
				Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
				paylog(chargeInfo);
			}

			// 计费点购买失败
			public void payFailed(Map<String, String> params, int errorInt) {
				args = payArgs + "0";
				chargeInfo = "payctrl:paylog?args=" + args + "&delayTime=1";
				sendPaycode(-1);
				Toast.makeText(context, "购买失败 ERR_CODE:" + errorInt,
						Toast.LENGTH_SHORT).show();
				paylog(chargeInfo);
			}

			// 计费点购买取消
			public void payCancel(Map<String, String> params) {
				// Cancel reports -1 but, unlike failure, writes no pay log.
				sendPaycode(-1);

				Toast.makeText(context, "购买取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
 
	/**
	 * Receives "payctrl:paylog?args=<args>&delayTime=1" from the listener and hands it to
	 * N0Base.runCharge.
	 */
	public void paylog(String sc) {
		N0Base.runCharge(this, sc);
	}

	
	// 更多游戏
    public void  moreGame(){
    	System.out.println("jinru----gengduo11");
    	 EgamePay.moreGame(actInstance);
    }

    public void  exitGame2(){
    	System.out.println("jinru----222");
    	gameOverBySDK();
    }
    
    
    //退出游戏，自定义方法
	public static void tuichu(){
		System.out.println("tuichu----111");
		

    	// The new thread only posts the exit dialog back to the UI thread. EgamePay.exit then
    	// calls exit(), which finishes the activity and ends the process, or cancel(), which
    	// leaves the game running.
    	new Thread() {  
            public void run() {  
            	actInstance.runOnUiThread(new Runnable(){  
    		        @Override
    				public void run() {
    		        	System.out.println("tuichu----222");
    		        	
    		        	 EgamePay.exit(actInstance, new EgameExitListener() {  

    		                 @Override  
    		                 public void exit() {  
    		                     //确认退出 执行finish  
    		                	actInstance.finish();
    		                	// 结束整个游戏
    		     				System.exit(0);  
    		                 }  
    		   
    		                 @Override  
    		                 public void cancel() {         
    		                 }  
    		              
    		             });  
    		        }
    		    });
            }
    	}.start();
	}

    /**
     * Same flow as tuichu, but it finishes this instance rather than actInstance.
     */
    public void gameOverBySDK() {  
    	new Thread() {  
            public void run() {  
            	actInstance.runOnUiThread(new Runnable(){  
    		        @Override
    				public void run() {
    		        	 EgamePay.exit(actInstance, new EgameExitListener() {  

    		                 @Override  
    		                 public void exit() {  
    		                     //确认退出 执行finish  
    		                	 xzhanjing.this.finish();
    		                     // 结束整个游戏
    		     				System.exit(0);  
    		                 }  
    		   
    		                 @Override  
    		                 public void cancel() {         
    		                 }  
    		              
    		             });  
    		        }
    		    });
            }
    	}.start();
    }  
	
       @Override
       public boolean onKeyDown(int keyCode, KeyEvent event) {
          boolean processed = false;

          // The back key is consumed by returning true and opens the SDK exit prompt. Every other
          // key goes to Cocos2dxActivity.
          if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	  exitGame2();
              processed = true;
        	  System.out.println("--onKeyDown----");
          }else{
        	  processed = super.onKeyDown(keyCode, event);
          }

        return processed;
       }  
   	/** 进度窗口，单例模式 */
	private ProgressDialog mProgressDialog;

	
	
	// 显示窗口
	private void showProgressDialog() {
		// Creates the dialog once and reuses it. A second call while it is showing does nothing.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	
	  /**
	   * Returns the current activity typed as Object, or null before onCreate has run.
	   */
	  public static Object rtnActivity(){
		  System.out.println("jinru----111");
		  return actInstance;
		}

	
	/**
	 * Like exitGame2, it only opens the exit prompt through gameOverBySDK.
	 */
	public void setGinfo() {
		   System.out.println("tuichuaaa--");
		   gameOverBySDK();
	    }
	
}
