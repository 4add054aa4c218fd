/*
 * Turns the collected url and headers into a GET RequestCall with upload progress switched off.
 */
package com.dorlaria.okhttp.builder;

import com.dorlaria.okhttp.request.RequestCall;

/**
 * Builds a GET request.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(newRequestBuilder().get().build(), false);
    }
}
