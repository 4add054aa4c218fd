/*
 * Plain holder shaped like a login reply: Context, Message, Result as UserInfo, and Success. The
 * capitalised field names match the JSON keys read in ApiControl.afterInvoke, so Gson's default
 * field naming maps them directly.
 */
package com.dorlaria.request.smom;

public class LoginResponseBean {
    private RequestContext Context;

    public void setContext(RequestContext context){
        Context = context;
    }

    private String Message;

    public void setMessage(String message){
        Message = message;
    }

    private UserInfo Result;

    public void setResult(UserInfo result){
        Result = result;
    }

    private boolean Success;

    public void setSuccess(boolean success){
        Success = success;
    }

    public RequestContext getContext(){
        return this.Context;
    }
    public String getMessage(){
        return this.Message;
    }
    public UserInfo getResult(){
        return this.Result;
    }
    public boolean isSuccess(){
        return this.Success;
    }
}
