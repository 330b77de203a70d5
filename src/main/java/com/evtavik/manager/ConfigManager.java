/*
 * Asks the server for the app version record through the "GetSKBVersion" method, with type "1",
 * and passes the parsed ResultEntity<ConfigInfo> to the callback. The call is asynchronous:
 * getAppVersion returns at once, and the result or error message arrives later through the
 * callback.
 */
package com.evtavik.manager;

import com.google.gson.reflect.TypeToken;
import com.evtavik.entity.ConfigInfo;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.http.RequestServiceTask;
import com.evtavik.utils.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 系统配置管理
 *
 */
public class ConfigManager {
	
		public static void getAppVersion(IRequestCallBack<ResultEntity<ConfigInfo>> callBack){
			String methodName="GetSKBVersion";
			HashMap<String, Object> params =new HashMap<String, Object>();
			params.put("type", "1");
			RequestServiceTask request= new RequestServiceTask(methodName,params){

				@Override
				protected void onPostExecute(String jsonstr) {
					try{
						Type type = new TypeToken<ResultEntity<ConfigInfo>> (){}.getType();
						ResultEntity<ConfigInfo> resultEntity = JsonParser.json2Object(jsonstr, type);
						// The parsed entity decides success itself. A failed status passes the
						// server's own message on to the callback.
						if(resultEntity.Success()){
							callBack.Success(resultEntity);
						}
						else{
							callBack.Exception(resultEntity.getMsg());
						}
					}catch(Exception ex){
						// Any parse failure, including an empty or malformed response, becomes one
						// fixed error message, and the exception is dropped.
						callBack.Exception("获取返回结果异常!");
					}
				
				}			
			};
			request.execute();
		}

}
