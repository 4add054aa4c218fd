/*
 * Cleans the app list loaded by the base manager for the "mine" screen: duplicate entries sharing
 * an appId are collapsed and the settings, input app collection and public code entries are
 * removed, with the collection entries kept aside. The list passed in is changed in place and
 * returned.
 */
package com.dorlaria.appshop.newui;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.beans.gen.MpAppHisV;

import java.util.ArrayList;
import java.util.List;

public class SetupMineMgr extends SetupAppMgr{

    /**
     * Cleared and refilled on each clearMoreData call; getCollection returns this same list.
     */
    protected List<MpAppHisV> collection =  new ArrayList<>();

    public SetupMineMgr(ISetupAppObserver loginedObserver) {
        super(loginedObserver);

    }

    @Override
    protected List<MpAppHisV> clearMoreData(List<MpAppHisV> mpAppHisVS) {
        collection.clear();
        for (int i = 0 ; i < mpAppHisVS.size();i++){
            for (int j = mpAppHisVS.size()-1 ;j>i;j--){

                // Of a duplicate pair, an entry with lastHisId 0 is dropped and the survivor takes
                // its seqNo; dropping j lets the scan go on, while dropping i breaks out and steps
                // i back so the element shifted into i is checked again.
                if (mpAppHisVS.get(i).appId == mpAppHisVS.get(j).appId ){
                    long jSeqNo = mpAppHisVS.get(j).seqNo;
                    if(mpAppHisVS.get(j).lastHisId == 0){
                        mpAppHisVS.remove(j);
                        mpAppHisVS.get(i).seqNo = jSeqNo;
                        continue;
                    }

                    long iSeqNo = mpAppHisVS.get(i).seqNo;
                    if(mpAppHisVS.get(i).lastHisId == 0){
                        mpAppHisVS.get(j).seqNo = iSeqNo;
                        mpAppHisVS.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }

        //过滤应用设置、二维码，录入应用集单独保存
        for(int j =mpAppHisVS.size()-1 ;j >-1;j--){
            // The scan runs backwards so a removal does not shift entries still to be visited.
            MpAppHisV app = mpAppHisVS.get(j);

            if(app!=null && app.appName.equalsIgnoreCase(VPClient.getInstance()
                    .getApplicationContext().getString(R.string.setting))){
                mpAppHisVS.remove(j);
            }
            if(app!=null && app.appName.equalsIgnoreCase(VPClient.getInstance()
                    .getApplicationContext().getString(R.string.input_app_collection))){
                collection.add(app);
                mpAppHisVS.remove(j);
            }
            if(app!=null && (app.appName.equalsIgnoreCase(VPClient.getInstance()
                    .getApplicationContext().getString(R.string.base_mine_code_str)) || app.appName.equalsIgnoreCase(VPClient.getInstance()
                    .getApplicationContext().getString(R.string.base_mine_code_new_str)))){

                mpAppHisVS.remove(j);

            }
        }
        return mpAppHisVS;
    }

    /**
     * Holds only the input app collection entries found by the last clearMoreData call.
     */
    public List<MpAppHisV> getCollection() {
        return collection;
    }
}
