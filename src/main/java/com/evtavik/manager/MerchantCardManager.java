/*
 * Static wrappers for member-card service calls, each of which builds parameters, starts a
 * RequestServiceTask and reports through an IRequestCallBack. Activation and card-package lookup
 * send plain map parameters to a named method and parse ResultEntity<Void>. The issued-card list
 * and the total-count calls post name/value pairs to the point service, with most values
 * AesPlus-encrypted under one key, and parse Pagination3 pages. Every call returns at once, and
 * results arrive later on the callback.
 */
package com.evtavik.manager;

import com.google.gson.reflect.TypeToken;
import com.evtavik.entity.CardRecordInfo;
import com.evtavik.entity.CardTotalRecordInfo;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.Pagination3;
import com.evtavik.entity.ResultEntity;
import com.evtavik.http.RequestServiceTask;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.AesPlus;
import com.evtavik.utils.JsonParser;
import com.evtavik.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MerchantCardManager {
	
	/**
	 * 会员卡激活
	 * @param CardId
	 * @param Code
	 * @param MemberName
	 * @param PhoneNo
	 * @param IdentityId
	 * @param Email
	 * @param callBack
	 */
	public static void cardActivate(String CardId,String Code,String MemberName,String PhoneNo,String IdentityId,String Email,final IRequestCallBack<ResultEntity<Void> > callBack){
		HashMap<String, Object> pramas = new HashMap<String, Object>();
		pramas.put("cardId", CardId);
		pramas.put("code", Code);
		pramas.put("memberName", MemberName);
		pramas.put("phoneNo", PhoneNo);
		pramas.put("identityId", IdentityId);
		pramas.put("email", Email);
		// The certification code is always sent as the fixed "000000", whatever the caller
		// supplied.
		pramas.put("certCode", "000000");
		// With no logged-in user the oId is sent as an empty string rather than failing.
		pramas.put("oId", SystemInfo.getInstance().getUserInfo() == null ? "" : SystemInfo.getInstance().getUserInfo().oId);
		RequestServiceTask serviceTask = new RequestServiceTask("MemberJiHuo", pramas) {
			
			@Override
			protected void onPostExecute(String jsonstr) {
				try 
				{
					Type type = new TypeToken<ResultEntity<Void>> () {}.getType();
					ResultEntity<Void> returnValue = JsonParser.json2Object(jsonstr, type);
					// Void data means the caller learns only success or the server's message.
					if(returnValue.Success())
					{
						callBack.Success(returnValue);
					}
					else
					{
						callBack.Exception(returnValue.getMsg());
					}
				} catch (Exception e) {
					// Any parse error, including an empty response, becomes the same generic
					// "system busy" text.
					callBack.Exception("系统繁忙请稍后再试!");
				}
				
			}
		};
		serviceTask.execute();
	}
	
	/**
	 * 卡包查询
	 * @param cId
	 * @param remark
	 * @param callBack
	 */
	public static void cardPackageInquiry(String cId,String remark,final IRequestCallBack<ResultEntity<Void> > callBack){
		HashMap<String, Object> pramas = new HashMap<String, Object>();
		// Both values are passed unencrypted. Only status and message are read back, since the
		// data type is Void.
		pramas.put("cId", cId);
		pramas.put("remark", remark);
		RequestServiceTask serviceTask = new RequestServiceTask("CardPackageInquiry", pramas) {
			
			@Override
			protected void onPostExecute(String jsonstr) {
				try 
				{
					Type type = new TypeToken<ResultEntity<Void>> () {}.getType();
					ResultEntity<Void> returnValue = JsonParser.json2Object(jsonstr, type);
					if(returnValue.Success())
					{
						callBack.Success(returnValue);
					}
					else
					{
						callBack.Exception(returnValue.getMsg());
					}
				} catch (Exception e) {
					callBack.Exception("系统繁忙请稍后再试!");
				}
				
			}
		};
		serviceTask.execute();
		
	}
	
	/**
	 * 发卡明细
	 * @param mType
	 * @param pageIndex
	 * @param dateFormat
	 * @param oId
	 * @param callBack
	 */
	public static void getIssuerList(String mType,int pageIndex,String dateFormat,String oId,final IRequestCallBack<Pagination3<CardRecordInfo> > callBack){
		List<BasicNameValuePair> paramsList=new ArrayList<BasicNameValuePair>();
		try{
			// Each value, including the fixed request code, is encrypted with the same key. If one
			// encryption throws, the list keeps only the pairs added before it, and the request is
			// still sent.
			paramsList.add(new BasicNameValuePair("oId",  AesPlus.Encrypt(oId, "AES_KEY_16_CHARS")));
			paramsList.add(new BasicNameValuePair("mType", AesPlus.Encrypt(mType, "AES_KEY_16_CHARS")));
			// The int page index is turned into text before encryption, so page 3 is encrypted as
			// "3".
			paramsList.add(new BasicNameValuePair("pCountIndex", AesPlus.Encrypt(pageIndex+"", "AES_KEY_16_CHARS")));
			paramsList.add(new BasicNameValuePair("dateFormat", AesPlus.Encrypt(dateFormat, "AES_KEY_16_CHARS")));
			paramsList.add(new BasicNameValuePair("type", AesPlus.Encrypt("10050", "AES_KEY_16_CHARS")));
		}catch(Exception ex){
			ex.printStackTrace();
			LogUtil.i("发卡明细", "加密异常");
		}
		
		// The second argument is empty here because the full service address is given in the first
		// argument.
		RequestServiceTask request=new RequestServiceTask("http://203.0.113.10:8056//PointRepositoryOpenLibrary/MService","",paramsList){

			@Override
			protected void onPostExecute(String jsonstr) {
				try{
					Type type = new TypeToken< Pagination3<CardRecordInfo> > (){}.getType();
					Pagination3<CardRecordInfo> resultEntity = JsonParser.json2Object(jsonstr, type);
					if(resultEntity.Success()){
						callBack.Success(resultEntity);
					}
					else{
						// Pagination3 carries its error text in getMessage(), unlike
						// ResultEntity's getMsg().
						callBack.Exception(resultEntity.getMessage());
					}
				}catch(Exception ex){
					callBack.Exception("系统繁忙请稍后再试!");
				}
			}
		};
		
		request.execute();
	}
	
	
	/**
	 * 获取发卡总量
	 * @param oId
	 * @param pCountIndex
	 * @param dateFormat
	 * @param totalCount
	 * @param callBack
	 */
	public static void getTotalRecord(String oId,int pCountIndex,String dateFormat,String totalCount,final IRequestCallBack<Pagination3<CardTotalRecordInfo> > callBack){
		List<BasicNameValuePair> paramsList=new ArrayList<BasicNameValuePair>();
		try{
			// The request type is sent as a fixed hex string, not encrypted at call time like the
			// values below.
			paramsList.add(new BasicNameValuePair("type","737A280E753F4FE86A3E877748D00EE8"));
			paramsList.add(new BasicNameValuePair("oId",  AesPlus.Encrypt(oId, "AES_KEY_16_CHARS")));
			paramsList.add(new BasicNameValuePair("pCountIndex", AesPlus.Encrypt(pCountIndex+"", "AES_KEY_16_CHARS")));
			paramsList.add(new BasicNameValuePair("dateFormat", AesPlus.Encrypt(dateFormat, "AES_KEY_16_CHARS")));
			// pageSize ("15") and totalCount go unencrypted, while oId, page index and date format
			// are encrypted.
			paramsList.add(new BasicNameValuePair("pageSize","15"));
			paramsList.add(new BasicNameValuePair("totalCount",totalCount));
		}catch(Exception ex){
			ex.printStackTrace();
			LogUtil.i("发卡记录", "加密异常");
		}
		
		RequestServiceTask request=new RequestServiceTask("http://203.0.113.10:8056//PointRepositoryOpenLibrary/MService", "", paramsList) {
			
			@Override
			protected void onPostExecute(String jsonstr) {
				try{
					Type type = new TypeToken< Pagination3<CardTotalRecordInfo> > (){}.getType();
					// This parses the same way as getIssuerList, but into CardTotalRecordInfo
					// items.
					Pagination3<CardTotalRecordInfo> resultEntity = JsonParser.json2Object(jsonstr, type);
					if(resultEntity.Success()){
						callBack.Success(resultEntity);
					}
					else{
						callBack.Exception(resultEntity.getMessage());
					}
				}catch(Exception ex){
					callBack.Exception("系统繁忙请稍后再试!");
				}
			}
			
		};
		
		request.execute();
	}

}
