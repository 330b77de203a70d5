/*
 * Requests the benefit record for one oId from the point service and hands the parsed
 * ResultEntity<Benefit> to the caller's callback. Only the request "type" code is encrypted; the
 * oId goes as given. The outcome arrives later in onPostExecute, where a status of "0" goes to
 * Success and anything else goes to Exception.
 */
package com.evtavik.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evtavik.entity.Benefit;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.http.RequestServiceTask;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.AES;
import com.evtavik.utils.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BenefitManager {
	private Context context = SystemInfo.getInstance().getContext();

	public static void getBenefit(String oId,IRequestCallBack<ResultEntity<Benefit>> callBack) throws Exception{
		try{
			List<BasicNameValuePair> paramsList=new ArrayList<BasicNameValuePair>();
			// The fixed request code is AES-encrypted with the fixed key before sending. If that
			// encryption throws, the outer catch turns it into the "参数异常" (parameter error)
			// exception.
			paramsList.add(new BasicNameValuePair("type", AES.Encrypt("10038", "AES_KEY_16_CHARS")));
			paramsList.add(new BasicNameValuePair("oId",oId));
			RequestServiceTask serviceTask = new RequestServiceTask("http://203.0.113.10:8056//PointRepositoryOpenLibrary/MService",paramsList){
				@Override
				protected void onPostExecute(String jsonstr) {
					
					try 
					{
						// The anonymous TypeToken subclass keeps the full generic type, so the
						// JSON parser can build the nested Benefit and not just a raw
						// ResultEntity.
						Type type = new TypeToken<ResultEntity<Benefit>> () {}.getType();
						ResultEntity<Benefit> resultEntity = JsonParser.json2Object(jsonstr, type);
						// This endpoint counts status "0" as success by comparing the string
						// directly, not through resultEntity.Success().
						if("0".equals(resultEntity.getStatus()))
						{
							callBack.Success(resultEntity);
						}
						else
						{
							callBack.Exception(resultEntity.getMsg());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// A JSON parse failure or a null result, which throws on getStatus(),
						// reports a fixed "获取数据异常" (data error) message.
						callBack.Exception("获取数据异常");
					}
				
				}
				
			};
			
			serviceTask.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("参数异常");
		}
		
	}
}
