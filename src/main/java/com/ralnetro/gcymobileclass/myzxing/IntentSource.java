package com.ralnetro.gcymobileclass.myzxing;

/**
 * 描述当前app中使用Intent的来源
 */
enum IntentSource
{
    /**原生Intent*/
    NATIVE_APP_INTENT,
    /**产品查询链接*/
    PRODUCT_SEARCH_LINK,
    /**ZXing链接*/
    ZXING_LINK,
    /**无数据*/
    NONE
}
