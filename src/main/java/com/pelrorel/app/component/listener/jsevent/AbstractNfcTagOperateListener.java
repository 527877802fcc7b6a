/*
 * Base for JS events that read or write the NFC tag held in the shared NfcHelper.tag. onEvent runs
 * invoke, which parses the JSON parameters, checks that a tag is present and that a component
 * factory exists for it, then calls get. get uses that factory's parser, then its reader or
 * writer, depending on the operation type fixed at construction. Every outcome, failures included,
 * becomes a ServiceResult that is serialised to JSON and returned through the caller's callback.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;

import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.NfcCompFactory;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.core.nfc.NfcCompFactoryContainer;
import com.pelrorel.app.core.nfc.NfcHelper;
import com.pelrorel.app.core.nfc.ReadRequestParser;
import com.pelrorel.app.core.nfc.RequestParseException;
import com.pelrorel.app.core.nfc.TagReader;
import com.pelrorel.app.core.nfc.TagWriter;
import com.pelrorel.app.core.nfc.WriteRequestParser;
import com.pelrorel.app.core.nfc.WriteTagRequest;
import com.pelrorel.app.core.nfc.tech.ReadTagRequest;
import com.pelrorel.app.utils.JsonUtils;
import com.tencent.mars.xlog.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NFC标签读取/写入回调
 *
 */
public abstract class AbstractNfcTagOperateListener extends ContextContainer implements JsEventListener {

    public static final String TAG = "NfcTagOperateListener";
    /**
     * Chooses the read or write branch in get and the wording of failure messages in onFailure.
     */
    private final OperationType operationType;

    public AbstractNfcTagOperateListener(Context context, OperationType operationType) {
        super(context);
        this.operationType = operationType;
    }


    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {
        ServiceResult<Object> result = invoke(jsEvent);
        jsBridge.getJsInvoker().callBack(jsEvent.getMethod(), jsEvent.getCallerId(), JsonUtils.toJsonString(result),
                true);
    }

    ServiceResult<Object> invoke(JsEvent jsEvent) {
        ServiceResult<Object> retObj;
        JSONObject requestJson;
        try {
            requestJson = jsEvent.getJsonParam();
        } catch (JSONException e) {
            return ServiceResult.failed(e, "标签操作请求参数格式有误");
        }

        // NfcHelper.tag is static and read again in get, so whatever tag it holds at that moment
        // is the one used.
        if (NfcHelper.tag == null) {
            return ServiceResult.failed("未检测到任何标签");
        }
        NfcCompFactory nfcCompFactory = NfcCompFactoryContainer.get(NfcHelper.tag);
        if (nfcCompFactory == null) {
            return ServiceResult.failed("不能识别该类型的IC卡");
        }
        retObj = new ServiceResult<>();
        try {
            Object retData = get(nfcCompFactory, requestJson);
            retObj.setSuccess(true);
            retObj.setData(retData);
        } catch (Exception ex) {
            retObj.setSuccess(false);
            onFailure(ex, retObj);
        }
        // Only the catch path sets an exception, so successes and the early returns above are
        // never logged here.
        Throwable reasonThrowable = retObj.getException();
        if (reasonThrowable != null) {
            Log.e(TAG, retObj.getMessage() + ":" + reasonThrowable.getMessage(), reasonThrowable);
        }

        return retObj;

    }

    /**
     * In both branches the request is parsed before the tag is touched, so a request that fails
     * parsing never reaches the reader or writer.
     */
    public Object get(NfcCompFactory nfcCompFactory, Object requestJson) throws IOException {
        Object retData;
        if (operationType == OperationType.READ) {
            ReadRequestParser readRequestParser = nfcCompFactory.readRequestParser();
            TagReader tagReader = nfcCompFactory.tagReader();
            // 解析、校验、返回请求参数
            ReadTagRequest req = readRequestParser.parse(requestJson);
            retData = tagReader.readTag(NfcHelper.tag, req);
        } else {
            WriteRequestParser writeRequestParser = nfcCompFactory.writeRequestParser();

            WriteTagRequest req = writeRequestParser.parse(requestJson);
            TagWriter tagWriter = nfcCompFactory.tagWriter();
            retData = tagWriter.writeTag(NfcHelper.tag, req);
        }

        return retData;
    }

    public void onFailure(Exception e, ServiceResult<Object> result) {
        result.setException(e);
        // Parse errors get a fixed message without the exception text; other errors append
        // e.getMessage(), which may be null.
        if (e instanceof RequestParseException) {
            result.setMessage("解析请求参数失败");
        } else if (operationType == OperationType.READ) {
            result.setMessage("读取标签失败:" + e.getMessage());
        } else {
            result.setMessage("写标签失败:" + e.getMessage());
        }
    }

    enum OperationType {
        READ,
        WRITE
    }

}
