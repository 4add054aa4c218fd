/*
 * Cordova plugin that lets the page pick one video from the gallery through PictureSelector, or
 * record audio in RecordSoundActivity, and replies with the chosen file path. Both replies arrive
 * after execute returns. The video path comes from the selector's listener, and the audio path
 * comes from onActivityResult, which matches on REQUEST_VOICE.
 */
package com.dorlaria.sie.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.dorlaria.sie.activity.RecordSoundActivity;
import com.dorlaria.sie.plugin.engine.GlideEngine;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 录音和视频选择插件
 *
 */
public class SelectPlugin extends CordovaPlugin {
    public static final String PLUGIN_SELECT_VOICE = "voice";
    public static final String PLUGIN_SELECT_VIDEO = "video";
    /**
     * Request code passed to startActivityForResult; onActivityResult replies only for this code.
     */
    public static final int REQUEST_VOICE = 101;
    private static final String TAG = "SelectPlugin";

    /**
     * The video listener captures execute's parameter of the same name, while onActivityResult
     * reads this field, so only the voice reply depends on the latest execute call.
     */
    protected CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equalsIgnoreCase(PLUGIN_SELECT_VIDEO)) {//选择视频
            Log.i(TAG, "execute: video");
            PictureSelector.create(cordova.getActivity())
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            Log.i(TAG, "onResult: " + result);
                            // Cancelling or an empty result sends nothing, so the page callback
                            // stays pending.
                            if(result!=null&&result.size()!=0){
                                LocalMedia media = result.get(0);
                                String videoPath = media.getRealPath();
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, videoPath);
                                callbackContext.sendPluginResult(pluginResult);
                                callbackContext.success(videoPath);
                            }
                        }
                        @Override
                        public void onCancel() {
                            Log.i(TAG, "onCancel: ");
                        }
                    });
        } else if (action.equalsIgnoreCase(PLUGIN_SELECT_VOICE)) {//选择录音
            Intent intent = new Intent(cordova.getActivity(), RecordSoundActivity.class);
            // Passing this plugin as the receiver routes the activity's result to onActivityResult
            // below.
            cordova.startActivityForResult(this, intent, REQUEST_VOICE);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled recording or a null intent sends nothing. An intent without a "voice" extra
        // replies OK with a null path.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == REQUEST_VOICE) {
                String voicePath = intent.getStringExtra("voice");
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, voicePath);
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success(voicePath);
            }
        }
    }
}
