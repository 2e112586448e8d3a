package com.alipay.mobile.artvc.params;

/**
 * The join reply carries the same fields as the create reply.
 */
public class JoinRoomRespInfo extends CreateRoomRespInfo {
}
