/*
 * Logs a merchant in through the "MerchantLoginNew" service and keeps login state in app
 * preferences. The "isLogin" flag is written by setIsLogin and logOut and read by isLogin. The
 * combined "id|password" string is stored encoded under "UserEncryp" and read back by
 * getUseridAndUserPWD. The user ID alone is stored under "UserID". logOut resets the flag and the
 * stored credentials and clears the shared SystemInfo user.
 */
package com.evtavik.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.UserInfo;
import com.evtavik.http.RequestServiceTask;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.AES;
import com.evtavik.utils.AesPlus;
import com.evtavik.utils.JsonParser;
import com.evtavik.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LoginManager {
	private String serviceName="MerchantLoginNew";
	private Context context;
	public LoginManager() {
		// The context comes from the SystemInfo singleton, so SystemInfo must already hold a
		// context before a LoginManager is built.
		context = SystemInfo.getInstance().getContext();
	}
	public void UserLogin(String userName, String userpwd, final IRequestCallBack<ResultEntity<UserInfo>> userLoginCallBack){
		
		HashMap<String, Object> parms=new HashMap<String, Object>();
		try {
			parms.put("MerchantName", userName);
			// Only the password is encrypted. If encryption throws, "MerchantPwd" is never put,
			// and the request below is still sent without it.
			parms.put("MerchantPwd", AesPlus.Encrypt(userpwd, "LOGIN_KEY_16CHAR"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestServiceTask serviceTask = new RequestServiceTask("http://service.example:9091/doPost.ashx?action=",serviceName,parms){

				@Override
				protected void onPostExecute(String jsonstr) {
					try{
						Type type = new TypeToken<ResultEntity<UserInfo>> (){}.getType();
						ResultEntity<UserInfo> resultEntity = JsonParser.json2Object(jsonstr, type);
						// The Success callback gets the whole entity. This method does not call
						// setIsLogin or save credentials, so the caller must do that.
						if(resultEntity.Success()){
							userLoginCallBack.Success(resultEntity);
						}
						else{
							userLoginCallBack.Exception(resultEntity.getMsg());
						}
					}catch(Exception ex){
						ex.printStackTrace();
						// Parse failures show a generic "system busy, try again later" message,
						// and the parse error is only printed.
						userLoginCallBack.Exception("系统繁忙!请稍后重试!");
					}
				}
			};
		serviceTask.execute();
	}
	
	/**
	 *  判断当前是否已经登录
	 * @return
	 */
	public boolean isLogin(){
		return PreferencesUtils.getBoolean(context, "isLogin");
	}
	
	/**
	 * 	设置登录结果
	 * @param isLogin
	 */
	public void setIsLogin(boolean isLogin){
		PreferencesUtils.putBoolean(context, "isLogin",isLogin);
	}
	
	/**
	 *  退出登录
	 */
	public void logOut(){
		// This writes the same flag and key that setIsLogin and saveUseridAndUserPWD write, so
		// after logOut isLogin() returns false.
		PreferencesUtils.putBoolean(context, "isLogin",false);
		PreferencesUtils.putString(context, "UserEncryp", "");
		//同时UserInfo设置为null
		SystemInfo.getInstance().setUserInfo(null);
	}
	
	public void saveUseridAndUserPWD(String useridAndUserPWD)
	{
		// The whole combined string is stored encoded via AES.encryptBASE64. getUseridAndUserPWD
		// reverses it with decryptBASE64.
		String saveUserIdAndPwd = AES.encryptBASE64(useridAndUserPWD);
		PreferencesUtils.putString(context, "UserEncryp", saveUserIdAndPwd);
		
		//单独保存用户名
		String []  useridPWDSArray = useridAndUserPWD.split("\\|");
		// The split uses an escaped "|" because split takes a regex. For "m01|secret" the stored
		// UserID is "m01". Input without "|" stores the whole string as UserID.
		String userID = useridPWDSArray[0];
		//保存用户名
		PreferencesUtils.putString(context, "UserID", userID);
	}
	
	
	public String getUseridAndUserPWD()
	{
		String saveUserIdAndPwd = PreferencesUtils.getString(context, "UserEncryp", "");
		
		// This returns the decoded combined string, so callers split it themselves to get the ID
		// and the password.
		saveUserIdAndPwd = AES.decryptBASE64(saveUserIdAndPwd);
		return saveUserIdAndPwd;
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUserID()
	{
		return PreferencesUtils.getString(context, "UserID");
	}
}
