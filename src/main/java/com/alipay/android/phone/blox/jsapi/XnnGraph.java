/*
 * Wraps a native processing graph for a web-page bridge: the constructor initializes the graph by
 * name, optionally with options copied from a JSON object, and starts it at once. Later calls
 * address single nodes by name: setParam turns typed JSON descriptors into Java values through
 * handleParam, setView attaches a native container looked up by id, and setCallBack registers a
 * callback that forwards node results to the page as an event. unInit stops the graph, and every
 * method acts on the one Graph held in mGraph.
 */
package com.alipay.android.phone.blox.jsapi;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.blox.data.nn.NNResultInfo;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.NativeCallBack;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil;

import java.util.HashMap;
import java.util.Map;

class XnnGraph {
    private static final String TAG = "XnnGraph";
    /**
     * Created in the constructor and never replaced, so every method configures the graph that was
     * started there.
     */
    private Graph mGraph;

    /**
     * Image values beginning with this prefix are resolved as resource URLs to a local file; any
     * other image value is read as Base64 data.
     */
    private static final String AP_FILE_PATH_PREFIX = "https://resource/";

    /**
     * A null param uses the plain initialize overload; otherwise each entry is copied unchanged
     * into a HashMap for the Map-taking overload. run is called straight after initialize, so the
     * graph is already running when the constructor returns.
     */
    XnnGraph(String graphName, JSONObject param) {
        mGraph = new Graph();
        BloxLog.LogI(TAG, "initialize and run");
        if(param == null) {
            mGraph.initialize(graphName, GlobalContext.getApplication());
        } else {
            HashMap<String, Object> options = new HashMap<String, Object>(param.size());
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                options.put(entry.getKey(), entry.getValue());
            }
            mGraph.initialize(graphName, options, GlobalContext.getApplication());
        }
        mGraph.run();
    }

    /**
     * Each value must be a typed descriptor object such as {type: INT, value: 3}, which
     * handleParam turns into the Integer 3; entries with any other kind of value are skipped. A
     * descriptor whose conversion yields null is still put into the map, as null. Null arguments
     * make the call do nothing.
     */
    void setParam(String nodeName, JSONObject param) {
        if(nodeName == null || param == null) {
            return;
        }
        BloxLog.LogI(TAG, "setParam, node:" + nodeName + ", options:" + param.toString());
        HashMap<String, Object> options = new HashMap<String, Object>(param.size());
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                value = handleParam((JSONObject)value);
                options.put(entry.getKey(), value);
            }
        }
        mGraph.setOption(nodeName, options);
    }

    /**
     * Registered under the option key callback, so the node reports its results through
     * XnnGraphCallBack.onNativeCallBack.
     */
    void setCallBack(String nodeName, XnnGraphCallBack callback) {
        if(nodeName != null && callback != null) {
            BloxLog.LogI(TAG, "setCallBack, node:" + nodeName);
            mGraph.setOption(nodeName, "callback", callback);
        }
    }

    /**
     * The param needs a view entry holding the id of a container known to H5XnnGraphView; if no
     * container is found, an error is logged and the node is left unchanged. The node receives
     * that container as parent, with a fixed aspectFill fill mode.
     */
    void setView(String nodeName, JSONObject param) {
        if(nodeName == null || param == null) {
            return;
        }
        BloxLog.LogI(TAG, "setView, node:" + nodeName + ", options:" + param.toString());
        String viewId = param.getString("view");
        FrameLayout parent = H5XnnGraphView.getViewById(viewId);
        if(parent == null) {
            BloxLog.LogE(TAG, "setView, can't find view with view id:" + viewId);
            return;
        }
        HashMap<String, Object> options = new HashMap<String, Object>(2);
        options.put("parent", parent);
        options.put("fillMode", "aspectFill");
        mGraph.setOption(nodeName, options);
    }

    /**
     * Only stops the graph; no method here restarts it afterwards.
     */
    void unInit() {
        BloxLog.LogI(TAG, "unInit");
        mGraph.stop();
    }

    /**
     * Dispatches on the case-insensitive type field; a missing type or an unknown name gives null.
     * Scalar types use fastjson's primitive getters, which give a default such as 0 or false when
     * value is absent. Array types copy element by element into a primitive array of the same
     * length, so [1,2,3] as INT_ARRAY becomes int[]{1,2,3}; a missing array gives null.
     */
    private Object handleParam(JSONObject value) {
        String type = value.getString("type");
        if(type == null) {
            return null;
        }

        if(type.equalsIgnoreCase("BYTE")) {
            return value.getByteValue("value");
        } else if(type.equalsIgnoreCase("BOOL")) {
            return value.getBooleanValue("value");
        } else if(type.equalsIgnoreCase("SHORT")) {
            return value.getShortValue("value");
        } else if(type.equalsIgnoreCase("INT")) {
            return value.getIntValue("value");
        } else if(type.equalsIgnoreCase("FLOAT")) {
            return value.getFloatValue("value");
        } else if(type.equalsIgnoreCase("LONG")) {
            return value.getLongValue("value");
        } else if(type.equalsIgnoreCase("DOUBLE")) {
            return value.getDoubleValue("value");
        } else if(type.equalsIgnoreCase("STRING")) {
            return value.getString("value");
        } else if(type.equalsIgnoreCase("BYTE_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            byte[] result = new byte[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getByteValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("BOOL_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            boolean[] result = new boolean[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getBooleanValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("SHORT_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            short[] result = new short[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getShortValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("INT_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            int[] result = new int[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getIntValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("FLOAT_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            float[] result = new float[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getFloatValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("LONG_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            long[] result = new long[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getLongValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("DOUBLE_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            double[] result = new double[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getDoubleValue(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("STRING_ARRAY")) {
            JSONArray jsonArray = value.getJSONArray("value");
            if(jsonArray == null) {
                return null;
            }
            String[] result = new String[jsonArray.size()];
            for(int i=0; i<result.length; ++i) {
                result[i] = jsonArray.getString(i);
            }
            return result;
        } else if(type.equalsIgnoreCase("APFILEPATH")) {
            String apUrl = value.getString("value");
            String result = H5ResourceHandlerUtil.apUrlToFilePath(apUrl);
            return result;
        } else if(type.equalsIgnoreCase("IMAGE")) {
            String data = value.getString("value");
            if(data == null) {
                return null;
            }
            // Resource URLs are decoded from the resolved file; a null path returns null before
            // any decoding.
            if(data.startsWith(AP_FILE_PATH_PREFIX)) {
                String path = H5ResourceHandlerUtil.apUrlToFilePath(data);
                if(path == null) {
                    return null;
                }
                return BitmapFactory.decodeFile(path);
            } else {
                // Invalid Base64 throws, and the catch turns that into a null option instead of
                // failing the whole setParam call; bytes that are not an image also give null from
                // BitmapFactory.
                try {
                    byte[] decodedData = Base64.decode(data, Base64.DEFAULT);
                    return BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
                } catch (Exception e) {
                    BloxLog.LogE(TAG, "base64 decoded failed", e);
                    return null;
                }
            }
        } else {
            BloxLog.LogE(TAG, "handleParam with unknown type:" + type);
            return null;
        }
    }

    /**
     * Each call sends one xNNGraph.event message whose data object maps the reporting node's name
     * to its result.
     */
    static class XnnGraphCallBack extends NativeCallBack {

        private H5BridgeContext mContext;

        XnnGraphCallBack(H5BridgeContext context) {
            mContext = context;
        }

        @Override
        public boolean onNativeCallBack(String nodeName, String funcName, Object result) {
            // Without a bridge context nothing is sent, but true is still returned.
            if(mContext == null) {
                return true;
            }

            JSONObject dataObject = new JSONObject();

            // NNResultInfo is first converted by H5JsParseHelper and then to a JSON object; any
            // other result is put in as is and left to fastjson to serialize.
            if(result instanceof NNResultInfo) {
                JSONObject resultObject = (JSONObject) JSON.toJSON(H5JsParseHelper.convertXnnResultInfo((NNResultInfo)result));
                dataObject.put(nodeName, resultObject);
            } else {
                dataObject.put(nodeName, result);
            }

            JSONObject responseData = new JSONObject();
            responseData.put("data", dataObject);

            mContext.sendToWeb("xNNGraph.event", responseData, null);
            return true;
        }
    }
}
