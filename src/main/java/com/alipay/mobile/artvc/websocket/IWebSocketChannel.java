package com.alipay.mobile.artvc.websocket;

/**
 * WebSocket接口.
 */
public interface IWebSocketChannel {

    /**
     * 建立连接.
     * @param wsUrl websocket服务地址
     */
    void connect(String wsUrl);

    /**
     * 发送信令消息给服务端.
     * @param message 消息内容
     */
    void sendMessage(String message);

    /**
     * 断开.
     */
    void disconnect();
}
