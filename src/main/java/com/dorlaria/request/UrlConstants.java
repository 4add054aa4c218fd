/*
 * Holds mutable static server and download addresses, empty by default, and a resume-download flag
 * set to Y.
 */
package com.dorlaria.request;

public class UrlConstants {
	//接口代理服务器
	public static String MP_HOST = "";
	//发布系统上传的地址
	public static String MP_UPLOAD_URL = "";
	//发布系统下载APP文件的地址
	public static String APP_DOWNLOAD_URL = "";
	//APP安装文件是否支持断点续传，Y表示支持，N表示不支持
	public static String FileBreakPoint = "Y";
}
