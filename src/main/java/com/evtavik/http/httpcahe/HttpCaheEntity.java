/*
 * Plain record for one cached request and its response.
 */
package com.evtavik.http.httpcahe;

/**
 * 模型类.
 *
 */
public class HttpCaheEntity {
    /**
     * Fields are boxed so null can mean "not set": the DAO skips a null id, url or req when
     * filtering, and skips null time or response fields when updating.
     */
    Long id;
    String url;
    String req;
    Long reqTime;
    String resp;
    Long respTime;
    public HttpCaheEntity() {
    }
    public HttpCaheEntity(Long id, String url, String req, Long reqTime,
                          String resp, Long respTime) {
        this.id = id;
        this.url = url;
        this.req = req;
        this.reqTime = reqTime;
        this.resp = resp;
        this.respTime = respTime;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(", ").append(url).append(", ").append(reqTime)
        .append(", ").append(req).append(", ").append(respTime).append(", ").append(resp);
        return sb.toString();
    }
}
