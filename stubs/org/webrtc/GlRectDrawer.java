// Stand-in for org.webrtc.GlRectDrawer (libwebrtc's Android API): the drawer VideoFrameDrawer uses;
// the stand-in draws with android.graphics, so it holds nothing.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
