package com.alipay.mobile.artvc.params;

import java.util.ArrayList;
import java.util.List;

/**
 * SDP or ICE data of one stream. type is "offer", "answer", "candidate" or "remove-candidates".
 */
public class P2PInfo {
    public String sessionId;
    public String streamId;
    public String type;
    public String sdp;
    public List<Candidate> candidates = new ArrayList<>();

    public static class Candidate {
        public int label;
        public String id;
        public String candidate;
    }
}
