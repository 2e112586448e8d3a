/*
 * Base for a signaling transport: subclasses send device, room, stream, invitation, messaging and
 * reporting requests, and the two shared fields link them to the callback side. A SignalReceiver
 * installed with setSignalReceiver is where a subclass delivers replies, and isInRoom is a flag
 * that subclasses can read. Set the receiver and the ReportManager before issuing requests, so
 * that replies have somewhere to go.
 */
package com.alipay.mobile.artvc.transfer;

import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.report.ReportManager;

public abstract class SignalSender {
    /**
     * Null until setSignalReceiver is called; it is protected so that subclasses read it directly
     * when a reply or notification arrives.
     */
    protected SignalReceiver signalReceiver;
    /**
     * Starts true, so a sender counts as in a room until setInRoom(false) is called.
     */
    protected boolean isInRoom = true;

    /*
     * If already in room
     */
    public void setInRoom(boolean isInRoom) {
        // Only records the flag; nothing in this class reacts to the change.
        this.isInRoom = isInRoom;
    }

    public void setSignalReceiver(SignalReceiver receiver) {
        this.signalReceiver = receiver;
    }

    /**
     * Abstract, so each transport decides how the ReportManager is used.
     */
    public abstract void setReportManager (ReportManager reportManager);
    public abstract void deviceRegister(DeviceRegisterReq req);
    public abstract void deviceHeartbeat(DeviceHeartbeatReq req);
    public abstract void getOnlineDevices(OnlineDevicesReq req);
    public abstract void getRoomCode(RoomCodeReq req);
    public abstract void getRoomInfo(RoomInfoReq req);
    public abstract void transferP2PInfo(P2PInfo p2PInfo);
    public abstract void createRoom(CreateRoomReqInfo reqInfo);
    public abstract void joinRoom(JoinRoomReqInfo reqInfo);
    public abstract void heartbeat(HeartbeatReqInfo reqInfo);
    public abstract void leaveRoom(LeaveRoomReqInfo reqInfo);
    public abstract void publish(PublishReqInfo reqInfo);
    public abstract void unpublish(UnpublishReqInfo reqInfo);
    /**
     * subscribe is the only request that returns a value: a long the caller gets straight away,
     * rather than through SignalReceiver.
     */
    public abstract long subscribe(SubscribeReqInfo reqInfo);
    public abstract void unsubscribe(UnsubscribeReqInfo reqInfo);
    public abstract void invite(InviteReqInfo reqInfo);
    /**
     * Named replayOfInvite here; its answer arrives through SignalReceiver.recvReplyOfInviteReply.
     */
    public abstract void replayOfInvite(ReplyOfInviteReqInfo reqInfo);
    public abstract void sendMessage(Msg4SendReqInfo reqInfo);
    public abstract void qualityStatistic(QualityReportReqInfo reqInfo);
    public abstract void timeStatistic(TimeReportReqInfo reqInfo);
    public abstract void eventReport(EventReportReqInfo reqInfo);
    public abstract void close();
}
