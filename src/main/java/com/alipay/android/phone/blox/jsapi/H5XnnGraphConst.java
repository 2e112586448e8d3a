/*
 * Holds the string names used by the xNNGraph JSAPI: the event name, the three action names the
 * plugin registers, and the parameter keys for init, setOptions and uninit. It also holds the
 * "type" values that choose a setOptions branch, names of value types, and the keys for callback
 * results. H5XnnGraphPlugin compares incoming actions and reads its parameters against these
 * strings.
 */
package com.alipay.android.phone.blox.jsapi;

class H5XnnGraphConst {
    static final String XNN_GRAPH_EVENT_NAME = "xNNGraph.event";
    /**
     * The init, setOptions and uninit actions are registered in H5XnnGraphPlugin.onPrepare and
     * used there to pick a handler.
     */
    static final String XNN_GRAPH_ACTION_INIT = "xNNGraphInit";
    static final String XNN_GRAPH_ACTION_SET_OPTIONS = "xNNGraphSetOptions";
    static final String XNN_GRAPH_ACTION_UNINIT = "xNNGraphUninit";

    // init param
    static final String XNN_GRAPH_PARAM_GRAPH = "graph";
    /**
     * Like "param" and "callback" below, "view" is a value of the "type" key in setOptions and
     * selects which graph setter runs.
     */
    static final String XNN_GRAPH_OPTIONS_VIEW = "view";
    static final String XNN_GRAPH_OPTIONS_FILLMODE = "fillMode";
    static final String XNN_GRAPH_OPTIONS_PARENT = "parent";

    /**
     * The "options" object is read both at init and in setOptions, where it is passed to setParam
     * or setView.
     */
    static final String XNN_GRAPH_PARAM_OPTIONS = "options";
    static final String XNN_GRAPH_OPTIONS_PARAM = "param";
    static final String XNN_GRAPH_OPTIONS_CALL_BACK = "callback";

    /**
     * Init returns the id as a string and later calls parse it back with Integer.valueOf, so it
     * must stay numeric.
     */
    static final String XNN_GRAPH_PARAM_ID = "id";

    // set options param
    static final String XNN_GRAPH_PARAM_NODE = "node";
    static final String XNN_GRAPH_PARAM_TYPE = "type";
    static final String XNN_GRAPH_PARAM_VALUE = "value";

    // param type
    static final String XNN_GRAPH_PARAM_TYPE_DOUBLE = "DOUBLE";
    static final String XNN_GRAPH_PARAM_TYPE_FLOAT = "FLOAT";
    static final String XNN_GRAPH_PARAM_TYPE_LONG = "LONG";
    static final String XNN_GRAPH_PARAM_TYPE_INT = "INT";
    static final String XNN_GRAPH_PARAM_TYPE_BOOL = "BOOL";
    static final String XNN_GRAPH_PARAM_TYPE_BYTE = "BYTE";
    static final String XNN_GRAPH_PARAM_TYPE_SHORT = "SHORT";
    static final String XNN_GRAPH_PARAM_TYPE_STRING = "STRING";
    static final String XNN_GRAPH_PARAM_TYPE_BYTE_ARRAY = "BYTE_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_LONG_ARRAY = "LONG_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_INT_ARRAY = "INT_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_SHORT_ARRAY = "SHORT_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_FLOAT_ARRAY = "FLOAT_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_DOUBLE_ARRAY = "DOUBLE_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_STRING_ARRAY = "STRING_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_BOOL_ARRAY = "BOOL_ARRAY";
    static final String XNN_GRAPH_PARAM_TYPE_APFILEPATH = "APFILEPATH";
    static final String XNN_GRAPH_PARAM_TYPE_IMAGE = "IMAGE";

    // callback param
    static final String XNN_GRAPH_PARAM_ERROR = "error";
    /**
     * Init puts "error" with value 0 into its result; the message and data keys are not read or
     * written in this plugin.
     */
    static final String XNN_GRAPH_PARAM_ERROR_MESSAGE = "errorMessage";
    static final String XNN_GRAPH_PARAM_DATA = "data";
}
