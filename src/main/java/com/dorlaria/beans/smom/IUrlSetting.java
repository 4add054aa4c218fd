/*
 * Declares string keys for the request server URL, config URL, authorization, printer name, plugin
 * main version and H5 debug settings; interface fields are implicitly public static final.
 */
package com.dorlaria.beans.smom;

public interface IUrlSetting {
    final String REQUEST_SERVER_URL = "SMOM_REQUEST_SERVER_URL";
    final String REQUEST_CONFIG_URL = "SMOM_REQUEST_CONFIG_URL";
    final String REQUEST_AUTHORIZATION = "SMOM_REQUEST_AUTHORIZATION";
    final String USER_PRINTER_NAME = "SMOM_USER_PRINTER_NAME";

    final String PLUGIN_MAIN_VERSION = "MOM_PLUGIN_MAIN_VERSION";
    final String IS_DEBUG_H5 = "IS_DEBUG_H5";
    final String DEBUG_H5_URL = "DEBUG_H5_URL";
}
