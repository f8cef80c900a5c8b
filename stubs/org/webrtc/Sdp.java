// Part of the org.webrtc stand-in (no libwebrtc counterpart): reads the SDP the stand-in writes:
// the ice-ufrag and, per m-line, kind, mid, direction and msid.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

final class Sdp {
    static final class Media {
        String kind;
        String mid;
        String direction = "sendrecv";
        String streamId;
        String trackId;

        boolean sends() {
            return "sendrecv".equals(direction) || "sendonly".equals(direction);
        }

        boolean receives() {
            return "sendrecv".equals(direction) || "recvonly".equals(direction) || "application".equals(kind);
        }
    }

    String ufrag;
    final List<Media> media = new ArrayList<>();

    static Sdp parse(String text) {
        Sdp sdp = new Sdp();
        Media current = null;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                current = new Media();
                current.kind = line.substring(2).split(" ")[0];
                sdp.media.add(current);
            } else if (line.startsWith("a=ice-ufrag:")) {
                sdp.ufrag = line.substring("a=ice-ufrag:".length());
            } else if (current != null && line.startsWith("a=mid:")) {
                current.mid = line.substring("a=mid:".length());
            } else if (current != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).split(" ");
                current.streamId = ids[0];
                current.trackId = ids.length > 1 ? ids[1] : ids[0];
            } else if (current != null && (line.equals("a=sendrecv") || line.equals("a=sendonly")
                    || line.equals("a=recvonly") || line.equals("a=inactive"))) {
                current.direction = line.substring(2);
            }
        }
        if (sdp.ufrag == null) throw new IllegalArgumentException("no a=ice-ufrag");
        for (Media m : sdp.media) {
            if (m.mid == null) throw new IllegalArgumentException("m=" + m.kind + " without a=mid");
        }
        return sdp;
    }

    Media byMid(String mid) {
        for (Media m : media) {
            if (m.mid.equals(mid)) return m;
        }
        throw new IllegalArgumentException("no m-line with mid " + mid);
    }
}
