/*
 * Records a WebRTC stream to an MP4 file. Video frames arrive through onFrame and are drawn with
 * OpenGL on a render thread onto the input surface of an H.264 (video/avc) encoder, whose output
 * is muxed into a temporary video file. Audio chunks from the audio-track callback are encoded to
 * AAC and muxed into a separate temporary file. The first frame fixes the output size and creates
 * the video encoder, and the first audio chunk creates the audio encoder. release ends recording:
 * it drains and stops both encoders on their own threads, and compositing then merges the two
 * temporary files into the output path and registers the result in MediaStore.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.PhoneHardwareUtil;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.DirManager;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.WebRtcAudioTrack;

/*
 * 生成mp4 的视频录制
 * */
public class MP4VideoFileRenderer implements VideoSink, WebRtcAudioTrack.WebRtcAudioRecordCallback {

    private static final String TAG = "VideoFileRenderer";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Both values feed initVideoEncoder's format, and KEY_I_FRAME_INTERVAL is in seconds: at 30
     * fps with 5 s, a key frame is requested about every 150 frames.
     */
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 5;

    private final HandlerThread renderThread;
    private final HandlerThread audioThread;
    private final Handler renderThreadHandler;
    private final Handler audioThreadHandler;
    /**
     * -1 means no frame has arrived yet. onFrame uses it as the trigger to size and create the
     * video encoder, so both values stay -1 until then.
     */
    private int outputFileWidth = -1;
    private int outputFileHeight = -1;
    private ByteBuffer[] encoderOutputBuffers;
    private ByteBuffer[] audioInputBuffers;
    private ByteBuffer[] audioOutputBuffers;
    private EglBase eglBase;
    private EglBase.Context sharedContext;
    private VideoFrameDrawer frameDrawer;
    private GlRectDrawer drawer;
    /**
     * Each temporary file holds one track from its own muxer, and compositing later copies both
     * tracks into mOutputPath.
     */
    private volatile MediaMuxer videoMuxer;
    private volatile MediaMuxer audioMuxer;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec.BufferInfo audioBufferInfo;
    private MediaCodec encoder;
    private MediaCodec audioEncoder;
    private AudioDeviceModule audioDeviceModule;
    private Surface surface;
    private volatile boolean muxerStarted;
    /**
     * Stays -1 until the encoder reports its output format. drainEncoder writes samples, and
     * release stops videoMuxer, only when it is 0 or more, because a muxer that was never started
     * cannot be stopped.
     */
    private volatile int trackIndex = -1;
    /**
     * Set to -1 in the constructor when audio is recorded and to 0 otherwise. drainAudio replaces
     * it with the real track index and writes only when it is 0 or more.
     */
    private volatile int audioTrackIndex;
    /**
     * Cleared by release and by the encoder's end-of-stream flag; once it is false,
     * onWebRtcAudioTracking drops incoming audio.
     */
    private volatile boolean isRunning = true;
    private String mOutputPath;
    /**
     * Temporary MPEG-4 files under the record directory, one per track. They are deleted at
     * construction and again after compositing, so only mOutputPath is left.
     */
    private String MP3PATH = DirManager.getInstance().getRecordVideoPath() + "audio_tmp.mp4";
    private String MP4PATH = DirManager.getInstance().getRecordVideoPath() + "video_tmp.mp4";
    /**
     * Set on the first drainAudio call, when the audio track is added and the muxer started. It
     * decides whether release stops audioMuxer and whether compositing reads the audio file.
     */
    private boolean audioMuxerStarted = false;
    /**
     * encoderStarted flips on the first drainEncoder call. endOfStreamSignalled makes drainEncoder
     * keep polling during release instead of leaving on the first empty poll.
     */
    private boolean encoderStarted;
    private boolean endOfStreamSignalled;
    /** Set when the video encoder could not be made; release then reports error(). */
    private volatile boolean recordFailed;

    private int bitPerSample;
    private int audioFormat;
    private int channels;
    private int sampleRate;
    private int bufferPerSecond;
    private int minBufferSizeInBytes;
    //记录当前帧已编码数据的时间，初始值为0
    private long presTime;
    /**
     * Presentation time of the first nonzero encoded video buffer; it is subtracted from every
     * later buffer so the video track starts near zero.
     */
    private long videoFrameStart = 0;

    /**
     * @param outputFile        录屏文件地址
     * @param sharedContext     当前的 sharedContext
     * @param withAudio         是否需要音频
     * @throws IOException      io
     */
    public MP4VideoFileRenderer(String outputFile, EglBase.Context sharedContext, boolean withAudio) throws IOException {

        this.mOutputPath = outputFile;
        renderThread = new HandlerThread("VideoFileRendererRenderThread");
        // The handler threads start here and quit only inside release's cleanup tasks.
        renderThread.start();
        renderThreadHandler = new Handler(renderThread.getLooper());

        // Without audio, no audio thread is created and audioThreadHandler stays null, which
        // release checks.
        if (withAudio) {
            audioThread = new HandlerThread("VideoFileRendererAudioThread");
            audioThread.start();
            audioThreadHandler = new Handler(audioThread.getLooper());
        } else {
            audioThread = null;
            audioThreadHandler = null;
        }
        bufferInfo = new MediaCodec.BufferInfo();
        this.sharedContext = sharedContext;
        //初始化两个 muxer
        // Create a MediaMuxer. We can't add the video track and start() the muxer here,
        // because our MediaForamt doesn't have the Magic Goodies. These can only be
        // obtained from the encoder after it has started processing data.
        new File(MP4PATH).delete();
        // Leftover temporary files from an earlier recording are removed before the muxers open
        // the same paths.
        new File(MP3PATH).delete();
        videoMuxer = new MediaMuxer(MP4PATH, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        audioMuxer = new MediaMuxer(MP3PATH, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        Log.e(TAG, "mp4---encoder output format changed: ---- " + MP4PATH);
        audioTrackIndex = withAudio ? -1 : 0;
    }

    /**
     * Builds a surface-input AVC format at the size taken from the first frame, creates and
     * configures the encoder on the caller's thread, and posts the EGL setup to the render thread.
     * createInputSurface must run after configure and before start. The posted task is queued
     * ahead of the first renderFrameOnRenderThread call, and that call is where drainEncoder
     * starts the encoder.
     */
    private void initVideoEncoder() {
        //宽高分别为上面调用 onFrame 时 frame 获取到的宽高
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, outputFileWidth, outputFileHeight);
        // 颜色格式：使用 Surface 作为输入
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 码率
        format.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        //帧率，这里设置为 30 fps
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        //I帧间隔
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        //前面准备好了格式，通过这个格式创建 encoder; 并通过调用 encoder.configure()配置 encoder
        try {
            LogUtils.d(TAG,"initVideoEncoder--------MediaCodec.createEncoderByType----begin--initcount:"+initcount);
            //mime 为 MediaFormat 中传入的 String MIME_TYPE = "video/avc";
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            LogUtils.d(TAG,"initVideoEncoder--------MediaCodec.createEncoderByType-----end--initcount:"+initcount);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            LogUtils.d(TAG,"initVideoEncoder--------encoder.configure--end-initcount:"+initcount);

            //避免阻塞当前线程，在 renderThreadHandler 执行样式创建与绑定。这里创建使用 EGL 的原因 是因为后面需要通过 OPENGL 将 YUV 分量对应像素提取，但是分量信息此时在硬件 desc 那里，因此需要先创建使用硬件的 surface， 并保证与当前线程的 EGLsurface 是同一个 Context
            renderThreadHandler.post(() -> {
                // The EGL context shares sharedContext so that frame textures from that context
                // can be drawn here. CONFIG_RECORDABLE is required for a surface that feeds a
                // MediaCodec.
                eglBase = EglBase.create(sharedContext, EglBase.CONFIG_RECORDABLE);
                surface = encoder.createInputSurface();
                //创建surface
                eglBase.createSurface(surface);
                //创建surface绑定上下文(线程与Surface绑定)
                eglBase.makeCurrent();
                //GlRectDrawer 内置像素点   通过像素点 // draw 根据纹理信息，及当前 status 填充显示在当前的画面中
                drawer = new GlRectDrawer();
            });

        } catch (Exception e) {
            // Both calls that can throw come before the post, so after a failure drawer is never
            // set and renderFrameOnRenderThread drops every frame, while recordFailed makes
            // release report error().
            Log.wtf(TAG, e);
            recordFailed = true;
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }
    }

    int initcount = 0;

    @Override
    public void onFrame(VideoFrame frame) {
        // The frame is used later on the render thread, so it is retained here; every path in
        // renderFrameOnRenderThread releases it.
        frame.retain();
        // Only the first frame sets the size. Later frames of any other size are still drawn into
        // this fixed output size.
        if (outputFileWidth == -1) {
            outputFileWidth = frame.getRotatedWidth();
            outputFileHeight = frame.getRotatedHeight();
            // On one device model, widths above 1920 are capped: a 2560x1440 frame is recorded at
            // 1920x1080.
            if (outputFileWidth>1920 && PhoneHardwareUtil.getSystemModel().equals("SPN-AL00")){//SPN-AL00机型最大录制分辨率1080p
                outputFileWidth = 1920;
                outputFileHeight = 1080;

            }

            initcount ++;
            LogUtils.d(TAG,"initVideoEncoder--------begin---initcount:"+initcount+"---outputFileWidth:"+outputFileWidth+"-----outputFileHeight:"+outputFileHeight);
            initVideoEncoder();
            LogUtils.d(TAG,"initVideoEncoder--------end------initcount:"+initcount);
        }
        //renderThreadHandler.post 周期里会有编码  renderThreadHandler 可能会慢一点
        renderThreadHandler.post(() -> renderFrameOnRenderThread(frame));
    }

    /**
     * Draws one frame into the encoder's input surface, pulls any finished output, then swaps
     * buffers to submit the drawn picture. Because draining happens before the swap, each call
     * collects output from earlier frames. The very first call only starts the encoder.
     */
    private void renderFrameOnRenderThread(VideoFrame frame) {
        // drawer is null only when encoder setup failed; the frame is still released to balance
        // the retain in onFrame.
        if (drawer == null) {
            frame.release();
            return;
        }
        //第一次执行， VideoFrameDrawer 为空，new 一个
        // Init
        if (frameDrawer == null) {
            frameDrawer = new VideoFrameDrawer();
        }
        //draw 根据纹理信息，及当前 status 填充显示在当前的画面中   drawFrame 中会往录屏中填充数据
        frameDrawer.drawFrame(frame, drawer, null, 0, 0,
                outputFileWidth, outputFileHeight);
        frame.release();
        //从硬编中获取一帧一帧的数据进行编码
        drainEncoder();
        //让 surface 填充当前的 status
        eglBase.swapBuffers();
    }


    /**
     * Callbacks run on the thread of whichever release cleanup task increments the counter to 2.
     */
    public interface VideoRecordCallback {

        void completed();

        void error();
    }

    /**
     * Ends recording by posting one cleanup task to each handler thread. Each task increments a
     * shared counter in its finally block, so the callback runs from whichever task reaches 2,
     * even if its cleanup threw. The render task queues behind frames already posted, so those
     * frames are encoded before end of stream.
     */
    public void release(VideoRecordCallback videoRecordCallback) {
        // Stops new audio from being encoded; onWebRtcAudioTracking checks this flag under the
        // same lock used below.
        isRunning = false;
        AtomicInteger completed = new AtomicInteger(0);
        if (audioThreadHandler != null) {
            audioThreadHandler.post(() -> {
                //真正完成 encoder.release()等
                try {
                    // Inside the lambda, this is the renderer, so this is the lock
                    // onWebRtcAudioTracking holds and the encoder cannot be stopped in the middle
                    // of a drainAudio call.
                    synchronized (this) {
                        if(audioEncoder != null){
                            audioEncoder.stop();
                            audioEncoder.release();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "MP4VideoFileRenderer-----release Exception");
                }finally {
                    //需要两个渲染线程都完成之后 回调 completed
                    if (completed.incrementAndGet() == 2) {
                        if (recordFailed) videoRecordCallback.error(); else videoRecordCallback.completed();
                    }
                    //导致当前线程进入终止状态
                    audioThread.quit();
                }
            });
        }
        if (renderThreadHandler != null) {
            //真正完成 encoder.release()等
            renderThreadHandler.post(() -> {
                try {
                    if (encoder != null){
                        // End of stream can only be signalled to a started encoder. drainEncoder
                        // then keeps polling for up to 50 empty dequeues so the final buffers
                        // reach the muxer before stop.
                        if (encoderStarted) {
                            endOfStreamSignalled = true;
                            encoder.signalEndOfInputStream();
                            drainEncoder();
                        }
                        encoder.stop();
                        encoder.release();
                    }
                    if (eglBase != null) eglBase.release();
                    Log.e(TAG, "mp4---encoder output format changed: ---- " + "mediaMuxer.stop");
                    if (trackIndex >= 0) videoMuxer.stop();
                    videoMuxer.release();
                    // Holding the lock keeps the audio muxer from being stopped while a drainAudio
                    // write is in progress; isRunning is already false, so no new writes begin
                    // afterwards.
                    synchronized (this) {
                        if (audioMuxerStarted) {
                            audioMuxer.stop();
                        }
                        audioMuxer.release();
                    }
                    //合成视频与声音
                    compositing();
                } catch (Exception e) {
                    LogUtils.e(TAG, "MP4VideoFileRenderer-----release Exception");
                }finally {
                //需要两个渲染线程都完成之后 回调 completed
                    if (completed.incrementAndGet() == 2) {
                        if (recordFailed) videoRecordCallback.error(); else videoRecordCallback.completed();
                    }
                    // Any frame tasks still queued are removed so they do not run against the
                    // released encoder and EGL objects.
                    renderThreadHandler.removeCallbacksAndMessages(null);
                    //导致当前线程进入终止状态
                    renderThread.quit();
                }
            });
        }
        if (audioThreadHandler == null || renderThreadHandler == null){
            videoRecordCallback.error();
        }
    }

    /**
     * The first call only starts the encoder and returns. Later calls pull output, waiting up to
     * 10 ms per dequeue. They stop when nothing is ready (after end of stream was signalled, when
     * nothing is ready 50 times in a row), at end of stream, on a null buffer or on any exception.
     */
    private void drainEncoder() {
        try {
            if (!encoderStarted) {
                //第一帧来的时候，先启动 encoder
                encoder.start();  //   第一次
                //获取输出缓存
                encoderOutputBuffers = encoder.getOutputBuffers();
                encoderStarted = true;
                return;
            }
            // Counts empty polls after end of stream. With a 10 ms timeout each, 50 polls limit
            // the final drain to roughly half a second.
            int waitsForEndOfStream = 0;
            while (true) {
                int encoderStatus;
                try {
                    //获取一帧编码输出数据的缓冲区索引
                    encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStreamSignalled || ++waitsForEndOfStream > 50) {
                        break;
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                    Log.e(TAG, "encoder output buffers changed");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = encoder.getOutputFormat();
                    Log.e(TAG, "encoder output format changed: " + newFormat);
                    Logger.e("encoder output format changed: " + newFormat);
                    //通过编码类型获取  mime 和 encoder的 mime 相同，就把编码数据写入到 mediaMuxer 中
                    trackIndex = videoMuxer.addTrack(newFormat);
                    Log.e(TAG, "mp4---encoder output format changed: ---- "+"---vvv------audioTrackIndex:"+audioTrackIndex+"--trackIndex:"+trackIndex);
                    videoMuxer.start();
                } else if (encoderStatus < 0) {
                    Log.e(TAG, "unexpected result fr om encoder.dequeueOutputBuffer: " + encoderStatus);

                } else { // encoderStatus >= 0
                    try {
                        //获取输出缓存
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData == null) {
                            Log.e(TAG, "encoderOutputBuffer " + encoderStatus + " was null");
                            break;
                        }
                        //限定缓冲区中有效数据的范围
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);

                        //以第一帧的时间为起点，后续帧的时间相对于它
                        if (videoFrameStart == 0  && bufferInfo.presentationTimeUs != 0) {
                            videoFrameStart = bufferInfo.presentationTimeUs;
                        }
                        bufferInfo.presentationTimeUs -= videoFrameStart;

                        // Buffers that arrive before the format change have no track, so they are
                        // released without being written.
                        if (trackIndex >= 0) {
                            videoMuxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                        }
                        //有无下一帧  没有停止
                        isRunning = isRunning && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        //标记流结束 跳出循环
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;      // out of while
                        }
                    } catch (Exception e) {
                        Log.wtf(TAG, e);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds one audio chunk to the AAC encoder and writes at most one encoded buffer to audioMuxer
     * per call; it runs under the instance lock taken in onWebRtcAudioTracking. The input dequeue
     * uses a timeout of -1, so it waits until an input buffer frees up.
     */
    private void drainAudio(ByteBuffer data, int dataSize) {
        try {
            int index = audioEncoder.dequeueInputBuffer(-1);//获取输入缓冲区
            if (index >= 0) {
                //如果可以获取输入缓冲区  将PCM数据填充编码器  index 为资源ID
                final ByteBuffer buffer = audioInputBuffers[index];
                buffer.clear();
                // The chunk is read through the backing array starting at arrayOffset, so data
                // must be array-backed and hold dataSize bytes there. rewind afterwards resets its
                // position to 0.
                byte[] array = data.array();
                byte[] bytes = subByte(array, data.arrayOffset(), dataSize);

                buffer.put(bytes);  //put 新的资源
                data.rewind();
                audioEncoder.queueInputBuffer(index, 0, dataSize, presTime, 0);
                // Timestamps come from a running count, not from the source. Each call adds 125/12
                // µs per byte of the whole backing array, computed in int before the cast: a
                // 1,920-byte array adds 1920*125/12 = 20,000 µs.
                presTime = presTime + (long) (array.length * 125 / 12);
            }
            if (audioBufferInfo == null)
                audioBufferInfo = new MediaCodec.BufferInfo();
            // A zero timeout means that output which is not ready yet is left for a later call.
            int outIndex = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 0);
            // On the first call the track is added from the encoder's current output format and
            // the muxer is started, so it is running before any encoded buffer is written.
            if (!audioMuxerStarted) {
                MediaFormat mediaFormat = audioEncoder.getOutputFormat();
                audioTrackIndex = audioMuxer.addTrack(mediaFormat);
                audioMuxer.start();
                audioMuxerStarted = true;
            }

            ByteBuffer outputBuffer = null;
            if (outIndex >= 0) {
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.e(TAG, "drainAudio------encoder output format changed:------INFO_TRY_AGAIN_LATER ");
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.e(TAG, "drainAudio------encoder output format changed:------INFO_OUTPUT_BUFFERS_CHANGED ");
                    audioOutputBuffers = audioEncoder.getOutputBuffers();
                    Log.w(TAG, "encoder output buffers changed");
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.e(TAG, "drainAudio------encoder output format changed:------INFO_OUTPUT_FORMAT_CHANGED ");
                    MediaFormat newFormat = audioEncoder.getOutputFormat();
                    Log.w(TAG, "encoder output format changed: " + newFormat);
                    Logger.e("encoder output format changed: " + newFormat);
                    //通过编码类型获取  mime 和 encoder的 mime 相同，就把编码数据写入到 mediaMuxer 中
                    audioTrackIndex = audioMuxer.addTrack(newFormat);
                    Log.e(TAG, "mp4---encoder output format changed: ---- "+"---audio------audioTrackIndex:"+audioTrackIndex+"--trackIndex:"+trackIndex);
                    audioMuxer.start();
                } else if (outIndex < 0) {
                    Log.e(TAG, "drainAudio------encoder output format changed:------encoderStatus < 0 ");
                    Log.e(TAG, "unexpected result fr om encoder.dequeueOutputBuffer: " + outIndex);
                } else {

                    try {
                        //获取输出缓存
                        outputBuffer = audioOutputBuffers[outIndex];
                        if (outputBuffer == null) {
                            Log.e(TAG, "encoderOutputBuffer " + outIndex + " was null");
                            return;
                        }
                        //限定缓冲区中有效数据的范围
                        outputBuffer.position(audioBufferInfo.offset);
                        outputBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);
                        if (audioTrackIndex >= 0) {
                            audioMuxer.writeSampleData(audioTrackIndex, outputBuffer, audioBufferInfo);
                        }
                        // Giving the buffer back lets the encoder reuse it. Output indexes refer
                        // to audioOutputBuffers, which initAudioEncoder caches.
                        audioEncoder.releaseOutputBuffer(outIndex, false);

                    } catch (Exception e) {
                        Log.d(TAG, "drainAudio-----"+e.getMessage());
                        Log.e(TAG, "drainAudio------encoder output format changed:------writeSampleData---- ");
                        Log.wtf(TAG, e);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebRtcAudioTrackInit(int audioFormat, int sampleRate, int channels) {
        Logger.e("channels " + channels + " sampleRate " + sampleRate);
        this.audioFormat = audioFormat;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Creates and starts the AAC-LC encoder once, at 48 kHz mono and 64 kbps with inputs of up to
     * 102,400 bytes, and caches its buffer arrays for drainAudio. If creation throws IOException,
     * audioEncoder stays null and the next audio chunk tries again.
     */
    private void initAudioEncoder() {
        if (audioEncoder == null) {
            try {
                Logger.e("channels " + channels + " sampleRate " + sampleRate);
                audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                MediaFormat audioFormat = MediaFormat.createAudioFormat(
                        MediaFormat.MIMETYPE_AUDIO_AAC,
                        48000,
                        1);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 100);
                audioEncoder.configure(audioFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioEncoder.start();
                audioInputBuffers = audioEncoder.getInputBuffers();
                audioOutputBuffers = audioEncoder.getOutputBuffers();
            } catch (IOException e) {
                Log.wtf(TAG, e);
            }
        }
    }

    /**
     * Each chunk is handled under the instance lock, which release's cleanup tasks also take, so
     * encoding never overlaps the stopping of the audio encoder or audio muxer. The encoder is
     * created on the first chunk that arrives.
     */
    @Override
    public void onWebRtcAudioTracking(ByteBuffer byteBuffer, int dataSize, boolean keyFrame) {
        synchronized (this) {
            if (!isRunning) {
                return;
            }
            initAudioEncoder();
            //压缩音轨数据
            drainAudio(byteBuffer, dataSize);
        }
    }

    /**
     * Copies lengh bytes starting at startIndex into a new array; System.arraycopy throws if the
     * range runs past the end of input.
     */
    public byte[] subByte(byte[] input, int startIndex, int lengh) {
        byte[] bt = new byte[lengh];
        System.arraycopy(input, startIndex, bt, 0, lengh);
        return bt;
    }


    /**
     * Merges the two temporary files into mOutputPath. It takes the first video track of the video
     * file, plus the first audio track of the audio file when the audio muxer was started. All
     * video samples are copied first and then all audio samples, each keeping its extracted
     * timestamp and flags, and the result is then registered in MediaStore.
     */
    public void compositing() {

        Log.d(TAG, "readVideoSampleSize--------------------------------------compositing---");
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer mediaMuxer = null;
        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(MP4PATH);
            int audioIndex = -1;
            int videoIndex = -1;
            MediaFormat audioMediaFormat = null;
            MediaFormat videoMediaFormat = null;
            int trackCount = videoExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    videoIndex = i;
                    videoMediaFormat = format;
                    break;
                }
            }
            audioExtractor = new MediaExtractor();
            // The audio file is opened only when its muxer was started. Otherwise audioCount is 0,
            // the search is skipped and audioIndex stays -1, so no audio track is added.
            if (audioMuxerStarted) {
                audioExtractor.setDataSource(MP3PATH);
            }
            int audioCount = audioMuxerStarted ? audioExtractor.getTrackCount() : 0;
            for (int i = 0; i < audioCount; i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioIndex = i;
                    audioMediaFormat = format;
                    break;
                }
            }
            videoExtractor.selectTrack(videoIndex);
            if (audioIndex >= 0) {
                audioExtractor.selectTrack(audioIndex);
            }
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            mediaMuxer = new MediaMuxer(mOutputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int writeVideoIndex = mediaMuxer.addTrack(videoMediaFormat);
            int writeAudioIndex = audioIndex >= 0 ? mediaMuxer.addTrack(audioMediaFormat) : -1;
            mediaMuxer.start();
            // One buffer sized by the track's KEY_MAX_INPUT_SIZE is reused, and each
            // readSampleData overwrites it from offset 0 before the sample is written.
            final ByteBuffer buffer = ByteBuffer.allocate(videoMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            {
                // 写入视频轨道的全部帧
                while (true) {
                    int readVideoSampleSize = videoExtractor.readSampleData(buffer, 0);
                    if (readVideoSampleSize < 0) {
                        break;
                    }
                    videoBufferInfo.size = readVideoSampleSize;
                    videoBufferInfo.offset = 0;
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    mediaMuxer.writeSampleData(writeVideoIndex, buffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
            if (audioIndex >= 0) {
                // 写入音频轨道的全部帧
                final ByteBuffer buffer2 = ByteBuffer.allocate(audioMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                while (true) {
                    int readAudioSampleSize = audioExtractor.readSampleData(buffer2, 0);
                    if (readAudioSampleSize < 0) {
                        break;
                    }
                    audioBufferInfo.size = readAudioSampleSize;
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.offset = 0;
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    mediaMuxer.writeSampleData(writeAudioIndex, buffer2, audioBufferInfo);
                    audioExtractor.advance();
                }
            }
            // 释放MediaMuxer
            mediaMuxer.stop();
            //保存到相册
            saveVideoToCamera();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 释放MediaExtractor
            if (videoExtractor != null) videoExtractor.release();
            if (audioExtractor != null) audioExtractor.release();
            // The temporary files are removed whether merging succeeded or threw.
            new File(MP4PATH).delete();
            new File(MP3PATH).delete();
            // 释放MediaMuxer
            if (mediaMuxer != null) mediaMuxer.release();
        }
    }

    /**
     * Registers the existing file in MediaStore so the gallery lists it. The row refers to it by
     * absolute path, and all three date columns share one timestamp, in milliseconds for
     * DATE_TAKEN and in seconds for the others.
     */
    public void saveVideoToCamera() {
        File videoFile = new File(mOutputPath);// 生成的视频文件
        //将视频登记到媒体库，这样才能在相册中找到新增的视频
        Long tsLong = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, videoFile.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, tsLong);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, tsLong / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, tsLong / 1000);
        values.put(MediaStore.Video.VideoColumns.DATA, videoFile.getAbsolutePath());
        // Read after the merge muxer has stopped, so this is the length of the finished file.
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());
        ContentResolver resolver = A4xContext.getInstance().getmContext().getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
