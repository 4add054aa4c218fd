package com.dorlaria.appshop.newui;

/**RecycleView列表Model类型
 */

public class RecycleViewModelType {
    //标题类型
    public final static int TITLEITEM =2 ;
    //画廊布局类型
    public final static int GRALLYITEM = 3 ;
    //item布局 类型
    public final static int ITEMVIEW = 4 ;
}
