package com.pelrorel.app.core.js;

/**
 * 从native代码中主动调用js function
 *
 */
public interface JsInvoker {

    /**
     * 从native代码中回调js
     *
     * @param functionName 调用方法名
     * @param id           调用方id
     * @param result       callback参数
     * @param doPost       是否通过post提交js调用
     */
    void callBack(String functionName, String id, String result, boolean doPost);

    /**
     * 从native代码中主动执行js脚本
     *
     * @param script js脚本
     */
    void callJs(String script);

    /***
     * 从native代码中主动调用js自定义function
     * @param funName function名
     * @param param   参数
     */
    void callJsMethod(String funName, String param);


}
