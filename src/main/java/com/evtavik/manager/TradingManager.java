/*
 * Saves, lists and fetches consumption (trading) records for the logged-in user from SystemInfo.
 * SaveConsumeRecord needs the user's merchant and terminal IDs. When either is empty, it first
 * fetches them with VoucherManager.GetMercTermId, stores them on the shared user, and only then
 * starts the save request. The list call posts name/value pairs with a fixed page size and hands
 * back any parsed page. The detail call follows the usual ResultEntity success/message pattern.
 */
package com.evtavik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.MercIdAndTermIdEntity;
import com.evtavik.entity.Pagination4;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.TradingEntity;
import com.evtavik.entity.TradingTotalEntity;
import com.evtavik.entity.UserInfo;
import com.evtavik.http.RequestServiceTask;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.DeviceManager;
import com.evtavik.utils.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TradingManager {
	/**
	 * 每页显示的条数
	 */
	private final int pageSize=15;
	/**
	 * Like the other managers, the context is read from SystemInfo when the instance is built.
	 */
	private Context context=SystemInfo.getInstance().getContext();				
	/**
	 * 消费录入
	 * @param tradingEntity
	 * @param callBack
	 */
	public void SaveConsumeRecord(final TradingEntity tradingEntity,final IRequestCallBack<ResultEntity<TradingEntity>> callBack){
		final UserInfo userInfo = SystemInfo.getInstance().getUserInfo();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("merchant_id", tradingEntity.getMerchant_id());
		params.put("source", 1);
		params.put("member_no", tradingEntity.getcId());
		params.put("payment_method", tradingEntity.getDealType());
		params.put("payment_amount", tradingEntity.getMny());
		// userInfo is dereferenced here and below without a null check, so a logged-in user is a
		// precondition of this method.
		params.put("fraction", userInfo.opPointRatio);
		params.put("imei", new DeviceManager().getImei());
		params.put("oId",  SystemInfo.getInstance().getUserInfo()==null?"":SystemInfo.getInstance().getUserInfo().oId);
		params.put("merchant_name", tradingEntity.getShopName());
		// The task is only built here. It runs either at once below or after the merchant/terminal
		// IDs are fetched.
		final RequestServiceTask serviceTask = new RequestServiceTask("SaveConsumeRecord", params) {
				@Override
				protected void onPostExecute(String jsonstr) {
					try {
						Type type = new TypeToken<ResultEntity<TradingEntity>> (){}.getType();
						ResultEntity<TradingEntity> resultEntiy = JsonParser.json2Object(jsonstr, type);
						if(resultEntiy.Success()){
							callBack.Success(resultEntiy);
						}
						else{
							callBack.Exception(resultEntiy.getMsg());
						}
					} catch (Exception ex) {
						// On a parse error the exception's own message is passed on, not a fixed
						// text.
						callBack.Exception(ex.getMessage());
					}
				}
		};
		// Both IDs must be non-empty. One missing ID, for example termId "", sends the code down
		// the fetch path.
		if(!TextUtils.isEmpty(userInfo.mercId)&&!TextUtils.isEmpty(userInfo.termId)){
			params.put("mercId", userInfo.mercId);
			params.put("termId", userInfo.termId);
			serviceTask.execute();
		}
		else{
			// 商户号或终端号缺失时先向服务端获取
			VoucherManager.GetMercTermId(new IRequestCallBack<ResultEntity<MercIdAndTermIdEntity>>() {

				@Override
				public void Success(ResultEntity<MercIdAndTermIdEntity> obj) {
					// The save runs only when the fetch returns status "1" with data. Any other
					// status or null data calls neither execute() nor the caller's callback.
					if("1".equals(obj.getStatus()) && obj.getData()!=null ){
						userInfo.mercId = obj.getData().mercId;
						userInfo.termId = obj.getData().termId;
						params.put("mercId", userInfo.mercId);
						params.put("termId", userInfo.termId);
						// The fetched IDs are written back to the shared user, so later saves skip
						// the fetch.
						SystemInfo.getInstance().setUserInfo(userInfo);
						serviceTask.execute();
					}
				}
				
				@Override
				public void Exception(String obj) {
					// Fetch failures go straight to the caller's callback, and the save request is
					// never started.
					callBack.Exception(obj);
				}
			});
		}
	}
	
	/**
	 * 获取消费记录列表
	 * @param start_date
	 * @param end_date
	 * @param p_method
	 * @param pageIndex
	 * @param mMobile
	 * @param cId
	 * @param callBack
	 */
	public void GetConsumeRecordList(String start_date,String end_date,String p_method,int pageIndex,String mMobile,String cId,final IRequestCallBack<Pagination4<TradingTotalEntity>> callBack){
		List<BasicNameValuePair> paramsList=new ArrayList<BasicNameValuePair>();
		// The type is a fixed hex code, and the other values are sent unencrypted, unlike the
		// card-record calls.
		paramsList.add(new BasicNameValuePair("type","427A650E2CFE56AFE494591B981BDE35"));
		paramsList.add(new BasicNameValuePair("startTime", start_date));
		paramsList.add(new BasicNameValuePair("endTime", end_date));
		// The page size comes from the pageSize field (15). pageIndex picks the page.
		paramsList.add(new BasicNameValuePair("pageSize", pageSize+""));
		paramsList.add(new BasicNameValuePair("pCountIndex", pageIndex+""));
		paramsList.add(new BasicNameValuePair("oId",  SystemInfo.getInstance().getUserInfo()==null?"":SystemInfo.getInstance().getUserInfo().oId));
		paramsList.add(new BasicNameValuePair("dealType", p_method));
		paramsList.add(new BasicNameValuePair("mMobile", mMobile));
		paramsList.add(new BasicNameValuePair("cId", cId));
		final RequestServiceTask serviceTask = new RequestServiceTask("http://203.0.113.10:8056//PointRepositoryOpenLibrary/MService", "", paramsList){
			@Override
			protected void onPostExecute(String jsonStr) {
				try {
					Type type = new TypeToken<Pagination4<TradingTotalEntity>> (){}.getType();
					Pagination4<TradingTotalEntity> tradingPagination = JsonParser.json2Object(jsonStr, type);
					// Any parsed page counts as success, with no status check. Only a parse
					// failure reaches Exception.
					callBack.Success(tradingPagination);
				} catch (Exception e) {
					callBack.Exception("获取数据异常!");
				}
			}
		};
		serviceTask.execute();
	}
	/**
	 * 获取消费记录详情
	 * @param order_no
	 * @param callBack
	 */
	public void GetConsumeRecordInfo(String order_no,final IRequestCallBack<ResultEntity<TradingEntity>> callBack){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("order_no",order_no);
		// With no logged-in user the oId is sent as an empty string.
		params.put("oId",  SystemInfo.getInstance().getUserInfo()==null?"":SystemInfo.getInstance().getUserInfo().oId);
		final RequestServiceTask serviceTask = new RequestServiceTask("GetConsumeRecordInfo", params) {
				@Override
				protected void onPostExecute(String jsonstr) {
					try {
						Type type = new TypeToken<ResultEntity<TradingEntity>> (){}.getType();
						ResultEntity<TradingEntity> resultEntiy = JsonParser.json2Object(jsonstr, type);
						if(resultEntiy.Success()){
							callBack.Success(resultEntiy);
						}
						else{
							callBack.Exception(resultEntiy.getMsg());
						}
					} catch (Exception ex) {
						// As in SaveConsumeRecord, the exception's own message goes to the
						// callback, and it may be null.
						callBack.Exception(ex.getMessage());
					}
				}
		};
		serviceTask.execute();
	}
}
