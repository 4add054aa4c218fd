/*
 * Builds a Login request bean with two parameters, serialises it with Gson, reparses it as a
 * JSONObject and reads "Method". No assertion is made, and any JSONException is caught, so the
 * test passes unless an unchecked exception escapes.
 */
package com.dorlaria.request.smom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To work on unit test for LoginControl.
 */
public class LoginTest extends TestCase {

    public void testRequest() {

        SMOMRequestBean requestBean = new SMOMRequestBean("AuthenticationController", "Login");

        ArrayList<RequestParameter> parameters = new ArrayList<>();
        parameters.add( new RequestParameter("SysAdmin") );
        parameters.add( new RequestParameter("1") );
        requestBean.setParameters(parameters);

        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            String jsonString = gson.toJson(requestBean);
            JSONObject json = new JSONObject(jsonString);

            String method = json.getString("Method");

        } catch (JSONException e) {
            String m = e.getMessage();
        }
    }
}
