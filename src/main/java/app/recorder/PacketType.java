/*
 * Tags a packet's payload: raw pixel layouts, H.264 units, audio kinds, or END_OF_QUEUE, which
 * ends an encoder's frame queue.
 */
package app.recorder;

public enum PacketType {
    UNKNOWN,
    YUV_VIDEO_NV21,
    YUV_VIDEO_NV12,
    YUV_VIDEO_I420,
    YUV_VIDEO_YV12,
    YUV_VIDEO_YUYV,
    RGB,
    RGBA,
    H264_NAL,
    H264_NAL_I_FRAME,
    H264_SPS,
    H264_PPS,
    AUDIO_44K,
    AMR_AUDIO,
    END_OF_QUEUE
}
