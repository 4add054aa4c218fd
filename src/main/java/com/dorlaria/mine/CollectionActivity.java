/*
 * Shows the user's collection screen by setting the activity_collect layout, and registers no
 * request handlers.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpCollectionBean;

import java.util.List;

/**
 * 我的收藏
 */

public class CollectionActivity extends BaseActivity {

    private RecyclerView mListView;
    private TextView emptyView;
    private List<MpCollectionBean> mListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
    }

    @Override
    protected void registerRequestHandler() {

    }
}
