/*
 * Wraps five remote service calls behind static methods, each of which takes the same three steps.
 * It names a service, fills a parameter map, partly from the user info in the SystemInfo
 * singleton, and runs an anonymous RequestServiceTask. That task's onPostExecute parses the raw
 * response string with Gson into a ResultEntity of the expected payload type. The result goes to
 * callBack.Success, or a message goes to callBack.Exception. Four of the methods route on the
 * entity's Success() flag; isAuthorize only rejects a null entity. No state is kept between calls;
 * each call builds its own map and task.
 */
package com.evtavik.manager;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.evtavik.entity.AuthorizeEntity;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.MercIdAndTermIdEntity;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.VoucherInfo;
import com.evtavik.http.RequestServiceTask;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.DeviceManager;
import com.evtavik.utils.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;

public class VoucherManager {

	/**
	 * 获取票券信息
	 * 
	 * @param consume_code 消费券号码
	 * @param callBack 异步请求回调
	 */
	public static void getVoucherInfo(String consume_code,
			final IRequestCallBack<ResultEntity<VoucherInfo>> callBack) {
		
		// The service name picks the remote operation; it and the map are handed to
		// RequestServiceTask, whose keys become the request fields.
		String serviceName = "GetVoucherInfo";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// getUserInfo() is dereferenced without a check here, so user info must already be set
		// before this method is called.
		params.put("merchant_id", SystemInfo.getInstance().getUserInfo().uId);
		params.put("consume_code", consume_code);
		// oId falls back to an empty string when there is no user info.
		params.put("oId", SystemInfo.getInstance().getUserInfo() == null ? "" : SystemInfo.getInstance().getUserInfo().oId);

		// The anonymous subclass exists only to turn the response string into one of the two
		// callback calls.
		RequestServiceTask serviceTask = new RequestServiceTask(serviceName,
				params) {

			@Override
			protected void onPostExecute(String result) {
				try {
					// The empty anonymous TypeToken subclass keeps the full generic type
					// ResultEntity<VoucherInfo> at runtime, which Gson needs because generic
					// arguments are erased.
					Type type = new TypeToken<ResultEntity<VoucherInfo>>() {
					}.getType();
					ResultEntity<VoucherInfo> resultEntiy = JsonParser
							.json2Object(result, type);
					// A false Success() flag sends the server's getMsg() text to Exception. Parse
					// errors, and any exception thrown inside callBack.Success itself, land in the
					// catch and are reported through Exception with their message.
					if (resultEntiy.Success()) {
						callBack.Success(resultEntiy);
					} else {
						callBack.Exception(resultEntiy.getMsg());
					}
				} catch (Exception ex) {
					callBack.Exception(ex.getMessage());
				}
			}
		};
		// Nothing is requested until execute() is called; building the task alone sends nothing.
		serviceTask.execute();
	}

	/**
	 * 确认消费
	 * 
	 * @param coupon_no  卡号或者消费券号码
	 * @param consume_code 消费码
	 * @param effective_date 消费有效期
	 * @param callBack 异步请求回调
	 */
	public static void confirmConsume(String coupon_no, String consume_code,
			String effective_date,
			final IRequestCallBack<ResultEntity<Void>> callBack) {
		String serviceName = "ConfirmConsume";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("coupon_no", coupon_no);
		params.put("consume_code", consume_code);
		// mercId and termId are read from the stored user info rather than passed in, so they must
		// be filled before a consume is confirmed.
		params.put("mercId", SystemInfo.getInstance().getUserInfo().mercId);
		params.put("termId", SystemInfo.getInstance().getUserInfo().termId);
		params.put("effective_date", effective_date);
		// The IMEI is read from a new DeviceManager on every confirmation.
		params.put("imei", new DeviceManager().getImei());
		params.put("oId", SystemInfo.getInstance().getUserInfo() == null ? ""
				: SystemInfo.getInstance().getUserInfo().oId);
		params.put("merchant_id", SystemInfo.getInstance().getUserInfo() == null ? ""
		: SystemInfo.getInstance().getUserInfo().uId);
		params.put("merchant_name", SystemInfo.getInstance().getUserInfo() == null ? ""
				: SystemInfo.getInstance().getUserInfo().oName);
		

		RequestServiceTask serviceTask = new RequestServiceTask(serviceName,
				params) {
			@Override
			protected void onPostExecute(String result) {
				try {
					Type type = new TypeToken<ResultEntity<Void>>() {
					}.getType();
					ResultEntity<Void> resultEntiy = JsonParser
							.json2Object(result, type);
					if (resultEntiy.Success()) {
						callBack.Success(resultEntiy);
					} else {
						callBack.Exception(resultEntiy.getMsg());
					}
				} catch (Exception ex) {
					callBack.Exception(ex.getMessage());
				}
			}
		};
		serviceTask.execute();
	}
	
	/**
	 * 设备验证
	 * 
	 * @param imei 设备的IMEI
	 * @param callBack 异步请求回调
	 */
	public static void isAuthorize(String imei,final IRequestCallBack<ResultEntity<AuthorizeEntity>> callBack){
		
		String serviceName = "IsAuthorize";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the user id and the given IMEI are sent to check whether this device is authorized.
		params.put("uId", SystemInfo.getInstance().getUserInfo().uId);//用户ID
		params.put("imei", imei);
		
		RequestServiceTask serviceTask = new RequestServiceTask(serviceName,
				params) {

			@Override
			protected void onPostExecute(String result) {
				try {
					Type type = new TypeToken<ResultEntity<AuthorizeEntity>>() {
					}.getType();
					ResultEntity<AuthorizeEntity> resultEntiy = JsonParser
							.json2Object(result, type);
					// A null parse result is turned into an exception so that its busy-system
					// message reaches callBack.Exception through the catch below.
					if(resultEntiy == null){
						throw new NullPointerException("系统繁忙,请稍后再试!");
					}
					// Unlike the other methods, the entity is passed on without checking
					// Success(), so the caller must read the authorization outcome from the entity
					// itself.
					callBack.Success(resultEntiy);
				} catch (Exception ex) {
					callBack.Exception(ex.getMessage());
				}
			}
		};
		serviceTask.execute();	
	}
	/**
	 * 设备授权
	 * 
	 * @param imei 设备的IMEI
	 * @param callBack 异步请求回调
	 */
	public static void appPosAuthorize(String imei,final IRequestCallBack<ResultEntity<Void>> callBack){
		
		String serviceName = "AppPosAuthorize";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uId", SystemInfo.getInstance().getUserInfo().uId);//用户ID
		params.put("imei", imei);
		// Build.MODEL sends the device model string along with the IMEI when the device is
		// authorized.
		params.put("model", Build.MODEL);
		RequestServiceTask serviceTask = new RequestServiceTask(serviceName,
				params) {

			@Override
			protected void onPostExecute(String result) {
				try {
					Type type = new TypeToken<ResultEntity<Void>>() {
					}.getType();
					ResultEntity<Void> resultEntiy = JsonParser
							.json2Object(result, type);
					if (resultEntiy.Success()) {
						callBack.Success(resultEntiy);
					} else {
						callBack.Exception(resultEntiy.getMsg());
					}
				} catch (Exception ex) {
					callBack.Exception(ex.getMessage());
				}
			}
		};
		serviceTask.execute();
	}
	
	/**
	 * 获取mercId,termId
	 * 
	 * @param callBack 异步请求回调
	 */
	public static void GetMercTermId(final IRequestCallBack<ResultEntity<MercIdAndTermIdEntity>> callBack){
		String serviceName = "GetMercTermId";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the user id is sent; the merchant and terminal ids come back in the response
		// payload.
		params.put("uId", SystemInfo.getInstance().getUserInfo().uId);//用户ID
		
		RequestServiceTask serviceTask = new RequestServiceTask(serviceName,
				params) {

			@Override
			protected void onPostExecute(String result) {
				try {
					Type type = new TypeToken<ResultEntity<MercIdAndTermIdEntity>>() {
					}.getType();
					ResultEntity<MercIdAndTermIdEntity> resultEntiy = JsonParser
							.json2Object(result, type);
					if (resultEntiy.Success()) {
						callBack.Success(resultEntiy);
					} else {
						callBack.Exception(resultEntiy.getMsg());
					}
				} catch (Exception ex) {
					callBack.Exception(ex.getMessage());
				}
			}
		};
		serviceTask.execute();
	}
}
