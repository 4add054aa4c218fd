/*
 * Request body for one API call: the API type and method are fixed by the constructor, the context
 * starts as an empty RequestContext, and the parameter list stays null until setParameters is
 * called.
 */
package com.dorlaria.request.smom;

import java.util.ArrayList;

/**
 *Api的请求数据
 *
 */
public class SMOMRequestBean {
    public SMOMRequestBean(String apiType,String method)
    {
        this.ApiType = apiType;
        this.Method = method;
    }

    private RequestContext Context = new RequestContext();
    private String ApiType;
    private String Method;
    private ArrayList<RequestParameter> Parameters;

    public void setParameters(ArrayList<RequestParameter> parameters) {
        Parameters = parameters;
    }

    public void setContext(RequestContext context) {
        Context = context;
    }

    public RequestContext getContext() {
        return Context;
    }

    public String getApiType() {
        return ApiType;
    }

    public String getMethod() {
        return Method;
    }

    public ArrayList<RequestParameter> getParameters() {
        return Parameters;
    }
}
