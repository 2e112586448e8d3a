package com.alipay.xmedia.videoeditor.base;

/**
 * The editor's media graphs. The video's frames go through a filter and get an image laid over
 * them (a watermark, or a template's sticker) before the recorder, which records from its first
 * frame to the video's last; the video's sound, and in the template graph the music's, goes
 * through the mixer, which asks each decoder for its next piece once it took one. Results come back
 * through the callback nodes the editor names: progress and errors of the decoders, the mixer's
 * and the recorder's errors, and the recorded file.
 */
class ConfData {
    private static final String DECODE_VIDEO = "{\"functor\":\"VideoDecoderSource\","
            + "\"inputs\":[\"DECODE_NEXT_AUDIO:videoAudioTaken\"],"
            + "\"outputs\":[\"VIDEO:video\",\"AUDIO:videoAudio\",\"PROGRESS:progress\",\"FAILED:videoFailed\"]},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"videoDecoderCallback\","
            + "\"inputs\":[\"DATA:progress\",\"DATA:videoFailed\"]},";
    private static final String OVERLAY_AND_RECORD = "{\"functor\":\"ImageSource\",\"outputs\":[\"VIDEO:image\"]},"
            + "{\"functor\":\"GLBufferLoader\",\"inputs\":[\"BUFFER:image\"],\"outputs\":[\"VIDEO:imageTexture\"]},"
            + "{\"functor\":\"GLSynthesizeFunctor\",\"options\":{\"mainIndex\":1},"
            + "\"inputs\":[\"VIDEO:imageTexture\",\"VIDEO:filtered\"],\"outputs\":[\"VIDEO:edited\"]},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"audioMixerCallback\",\"inputs\":[\"DATA:mixFailed\"]},"
            + "{\"functor\":\"GLRecordFunctor\",\"options\":{\"recording\":true},"
            + "\"inputs\":[\"VIDEO:edited\",\"AUDIO:mixed\"],"
            + "\"outputs\":[\"COMPLETED:recorded\",\"FAILED:recordFailed\"]},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"recorderCallback\","
            + "\"inputs\":[\"DATA:recorded\",\"DATA:recordFailed\"]}]}";

    /** Cut, scale, a filter by name and a watermark. */
    static final String sVideoEditConf = "{\"nodes\":[" + DECODE_VIDEO
            + "{\"functor\":\"LagacyFilterFunctor\",\"inputs\":[\"VIDEO:video\"],\"outputs\":[\"VIDEO:filtered\"]},"
            + "{\"functor\":\"AudioMixerFunctor\",\"inputs\":[\"AUDIO:videoAudio\"],"
            + "\"outputs\":[\"AUDIO:mixed\",\"CURRENT_AUDIO_COMPLETED:videoAudioTaken\",\"FAILED:mixFailed\"]},"
            + OVERLAY_AND_RECORD;

    /** Cut, scale and a template: lookup-table filter, sticker and background music. */
    static final String sVideoEditTemplateConf = "{\"nodes\":[" + DECODE_VIDEO
            + "{\"functor\":\"AudioDecoderSource\",\"inputs\":[\"DECODE_NEXT_AUDIO:musicTaken\"],"
            + "\"outputs\":[\"AUDIO:music\",\"FAILED:musicFailed\"]},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"audioDecoderCallback\",\"inputs\":[\"DATA:musicFailed\"]},"
            + "{\"functor\":\"GL3DLutFilterFunctor\",\"inputs\":[\"VIDEO:video\"],\"outputs\":[\"VIDEO:filtered\"]},"
            + "{\"functor\":\"AudioMixerFunctor\",\"inputs\":[\"AUDIO:videoAudio\",\"AUDIO:music\"],"
            + "\"outputs\":[\"AUDIO:mixed\",\"CURRENT_AUDIO_COMPLETED:videoAudioTaken\","
            + "\"CURRENT_AUDIO_COMPLETED:musicTaken\",\"FAILED:mixFailed\"]},"
            + OVERLAY_AND_RECORD;
}
