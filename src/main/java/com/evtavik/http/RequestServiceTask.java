/*
 * Runs one service call off the main thread. The URL is a base URL joined with a service name, and
 * doInBackground sends it through the HttpClientComponent taken from ComponentEngine. A POST sends
 * a Map as a JSON body or a list of name-value pairs as given, a GET sends no parameters, and the
 * result is the response text or an error string. The request type is read in doInBackground, so
 * it must be set before execute().
 */
package com.evtavik.http;

import android.os.AsyncTask;

import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.Environment;
import com.evtavik.utils.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class RequestServiceTask extends AsyncTask<Void, Void, String> {
    public enum RequestType {
        POST, GET
    }

    private RequestType httpType = RequestType.POST;

    public void SetRequestType(RequestType requestType) {
        this.httpType = requestType;
    }

    private String serviceName;
    private String service_url;
    /**
     * Holds either a List<BasicNameValuePair> or a HashMap, depending on the constructor.
     * doInBackground chooses the POST form from this runtime type.
     */
    private Object params;
    /**
     * Only the four-argument list constructor sets this. A GET always passes false instead.
     */
    private boolean noCache;

    public RequestServiceTask(
            String service_Url,
            String serviceName,
            List<BasicNameValuePair> params) {
        this.service_url = service_Url;
        this.serviceName = serviceName;
        this.params = params;
    }

    public RequestServiceTask(
            String service_Url,
            String serviceName,
            List<BasicNameValuePair> params, boolean noCache) {
        this.service_url = service_Url;
        this.serviceName = serviceName;
        this.params = params;
        this.noCache = noCache;
    }


    /**
     * With an empty service name, the URL is service_Url unchanged.
     */
    public RequestServiceTask(String service_Url,
                              List<BasicNameValuePair> params) {

        this.service_url = service_Url;
        this.serviceName = "";
        this.params = params;
    }

    /**
     * Takes the base from Environment.SERVICE_API_URL.
     */
    public RequestServiceTask(String serviceName,
                              HashMap<String, Object> params) {

        this.service_url = Environment.SERVICE_API_URL;
        this.serviceName = serviceName;
        this.params = params;
    }

    public RequestServiceTask(String service_Url,
                              String serviceName, HashMap<String, Object> params) {

        this.service_url = service_Url;
        this.serviceName = serviceName;
        this.params = params;
    }

    /**
     * Plain concatenation with no separator, so base "api/" and service "login" give "api/login".
     */
    private String getUrl() {
        return String.format("%s%s", this.service_url, this.serviceName);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String jsonStr;
        try {
            HttpClientComponent httpClientComponent = ComponentEngine.getInstance().getComponent(HttpClientComponent.class);

            String url = this.getUrl();
            if (this.httpType == RequestType.POST) {
                // A null params fails instanceof and reaches the list branch as null.
                if (params instanceof Map) {
                    jsonStr = httpClientComponent.post(url, params != null ? JsonParser.object2Json(params) : "", null, this.noCache);
                } else {
                    jsonStr = httpClientComponent.post(url, (List<BasicNameValuePair>) params, null, this.noCache);
                }
            } else {
                jsonStr = httpClientComponent.get(url, null, false);
            }
        } catch (Exception ex) {
            // Exceptions become the result instead of propagating. A message "timeout" gives
            // "{errm:timeout}", with neither key nor value quoted.
            jsonStr = String.format("{errm:%s}", ex.getMessage());
        }
        return jsonStr;
    }


    /**
     * The field name matches the key in the error string built by doInBackground.
     */
    public class Errmsg implements Serializable {
        public String errm;
    }

}
