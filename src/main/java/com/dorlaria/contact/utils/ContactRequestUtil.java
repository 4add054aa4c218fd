/*
 * Static helpers that post JSON requests to the MP host through RequestUtils.rest, parse the JSON
 * replies with org.json and Gson, and pass results to small listener interfaces. Each request
 * method first checks the network, and when it is down shows a toast and returns without calling
 * the listener. Gson uses the pattern yyyy-MM-dd HH:mm:ss for dates in both directions. Volley
 * failures reach onFail with the error message, or an empty string for a null error.
 * dealRequestVolleyError turns such messages into user text, and a request sent with a tag can
 * later be cancelled with cancleRequestByTag.
 */
package com.dorlaria.contact.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactRequestUtil {
    /**
     * Matches the last name part of the endpoint path used below.
     */
    public static final String REQ_SEACHDEPTANDEMPLOYEEBYTOKEN = "seachDeptAndEmployeeByToken";
    /**
     * Filters are optional: ids are sent only when positive and the token only when non-empty, so
     * 0 or -1 leaves the field out. Pages are serialized by Gson and nested as JSON objects.
     */
    public static void seachDeptAndEmployeeByToken(final Context context, long userId, long orgId, String token, Page empPage, Page deptPage, String tag, final OnSeachDeptAndEmpListener listener) {
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, context.getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = UrlConstants.MP_HOST + "com.dorlaria.orgmgr.svr.seachDeptAndEmployeeByToken.biz.ext";
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject params = new JSONObject();
        try {
            if (userId > 0) {
                params.put("userId", userId);
            }
            if (orgId > 0) {
                params.put("orgId", orgId);
            }
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            if (empPage != null) {
                params.put("empPage", new JSONObject(gson.toJson(empPage)));
            }
            if (deptPage != null) {
                params.put("deptPage", new JSONObject(gson.toJson(deptPage)));
            }
            // The tag is attached to the request so cancleRequestByTag(tag) can drop it.
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        List<MpDepartments> depts = null;
                        // Each of the four parts is optional; a missing or JSON-null key leaves
                        // that argument null rather than an empty list.
                        if (response.has("depts") && !response.isNull("depts") && response.get("depts") != null) {
                            JSONArray deptArray = response.getJSONArray("depts");
                            depts = gson.fromJson(deptArray.toString(), new TypeToken<List<MpDepartments>>() {
                            }.getType());
                        }

                        List<MpEmployeeUserV> employees = null;
                        if (response.has("employees") && !response.isNull("employees") && response.get("employees") != null) {
                            JSONArray empArray = response.getJSONArray("employees");
                            employees = gson.fromJson(empArray.toString(), new TypeToken<List<MpEmployeeUserV>>() {
                            }.getType());
                        }

                        Page deptPageParam = null;
                        if (response.has("deptPage") && !response.isNull("deptPage") && response.get("deptPage") != null) {
                            JSONObject dpJson = response.getJSONObject("deptPage");
                            deptPageParam = gson.fromJson(dpJson.toString(), Page.class);
                        }

                        Page empPageParam = null;
                        if (response.has("empPage") && !response.isNull("empPage") && response.get("empPage") != null) {
                            JSONObject epJson = response.getJSONObject("empPage");
                            empPageParam = gson.fromJson(epJson.toString(), Page.class);
                        }
                        // Employees come before the pages, and empPage before deptPage, following
                        // the interface rather than the order they were parsed above.
                        listener.onSuccess(depts, employees, empPageParam, deptPageParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure reports the exception message, which can be null.
                        listener.onFail(e.getMessage());
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onFail(error == null ? "" : error.getMessage());
                }
            }, tag);
        } catch (Exception e) {

        }
    }

    /**
     * from picks the endpoint: 1 for the change-password code, 2 for the registration code; any
     * other value leaves url empty.
     */
    public static void getValidateCode(int from, final Context context, String phone, final onValidateCodeListener listener) {
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, context.getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "";
        if (from == 1) {
            url = UrlConstants.MP_HOST + "com.dorlaria.sysmgr.user.getValidateCode4ChangePWD.biz.ext";
        } else if (from == 2) {
            url = UrlConstants.MP_HOST + "com.dorlaria.newsmgr.register.getValidateCode.biz.ext";
        }

        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.has("validateCode") && !response.isNull("validateCode") && response.get("validateCode") != null) {
                            // String.valueOf turns a numeric code into text, e.g. 123456 becomes
                            // "123456".
                            listener.onSuccess(String.valueOf(response.get("validateCode")));
                        } else {
                            // optString gives an empty string when errMsg is absent.
                            listener.onFail(response.optString("errMsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail(e.getMessage());
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onFail(error == null ? "" : error.getMessage());
                }
            });
        } catch (Exception e) {
            // Reached only when building params fails; the exception is printed and the listener
            // is not called.
            e.printStackTrace();
        }
    }

    /**
     * A null or empty tag does nothing; otherwise every pending request with that tag is cancelled
     * through the client's HTTP manager.
     */
    public static void cancleRequestByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        VPClient.getInstance().getHttpManager().cancelAll(tag);
    }

    /**
     * Searches the message text for Volley error class names, checking NoConnectionError before
     * ServerError. Example: a message containing "com.android.volley.NoConnectionError" returns
     * the no-network text, while "TimeoutError", null or empty returns "".
     */
    public static String dealRequestVolleyError(String error) {
        if (!TextUtils.isEmpty(error)) {
            if (error.contains("NoConnectionError")) {
                return VPClient.getInstance().getApplicationContext().getResources().getString(R.string.request_nonetwork);
            } else if (error.contains("ServerError")) {
                return VPClient.getInstance().getApplicationContext().getResources().getString(R.string.request_error);
            }
        }
        return "";
    }

    /**
     * A null context or empty account returns at once with no callback, and so does a missing
     * network after its toast.
     */
    public static void getUserByAccount(final Context context, String account, final RequestListener requestListener) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, context.getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = UrlConstants.MP_HOST + "com.dorlaria.sysmgr.user.getHideTelNoByUserCode.biz.ext";
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject params = new JSONObject();
        try {
            params.put("account", account);
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Map<String, Object> result = new HashMap<>();
                        // errCode must be present and equal to "S". A missing errCode gives
                        // onFail("no errCode"); any other code gives onFail with errMsg, or ""
                        // when errMsg is absent.
                        if (response.has(Constant.ERROR_CODE) && !response.isNull(Constant.ERROR_CODE) && response.get(Constant.ERROR_CODE) != null) {
                            if (Constant.HTTP_SUCCESS.equals(response.getString(Constant.ERROR_CODE))) {
                                if (response.has("user") && !response.isNull("user") && response.get("user") != null) {
                                    String jsonString = response.getString("user");
                                    // The user field may be a single object or an array, and
                                    // tokenizing its text decides which. Either way the result
                                    // gets a "users" list, with one element for an object.
                                    Object json = new JSONTokener(jsonString).nextValue();
                                    List<MpUsers> users = new ArrayList<>();
                                    if (json instanceof JSONObject) {
                                        MpUsers user = gson.fromJson(response.getJSONObject("user").toString(), MpUsers.class);
                                        users.add(user);
                                        result.put("users", users);
                                    } else if (json instanceof JSONArray) {
                                        JSONArray array = (JSONArray) json;
                                        users = gson.fromJson(response.getJSONArray("user").toString(), new TypeToken<List<MpUsers>>() {
                                        }.getType());
                                        result.put("users", users);
                                    }
                                    // If user is neither an object nor an array, for example a
                                    // plain string, onSuccess still runs but the map has no
                                    // "users" key.
                                    if (requestListener != null) {
                                        requestListener.onSuccess(result);
                                    }
                                } else {
                                    if (requestListener != null) {
                                        requestListener.onFail("no user");
                                    }
                                }
                            } else {
                                String error = "";
                                if (response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                    error = response.getString("errMsg");
                                }
                                if (requestListener != null) {
                                    requestListener.onFail(error);
                                }
                            }
                        } else {
                            if (requestListener != null) {
                                requestListener.onFail("no errCode");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requestListener != null) {
                            requestListener.onFail(e.getMessage());
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // requestListener may be null; every callback path checks it.
                    if (requestListener != null) {
                        requestListener.onFail(error == null ? "" : error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for seachDeptAndEmployeeByToken; onFail receives message text, which may be empty
     * or null.
     */
    public interface OnSeachDeptAndEmpListener {
        void onSuccess(List<MpDepartments> depts, List<MpEmployeeUserV> employees, Page empPage, Page deptPage);

        void onFail(String error);
    }

    /**
     * Callbacks for getValidateCode; onSuccess receives the code as text.
     */
    public interface onValidateCodeListener {
        void onSuccess(String code);

        void onFail(String error);
    }

    /**
     * Callbacks for getUserByAccount; the result map holds a "users" list of MpUsers when the user
     * field parsed as an object or an array.
     */
    public interface RequestListener {
        void onSuccess(Map result);

        void onFail(String error);
    }
}
