// Stand-in for the Baidu speech SDK (not served here): the command, event and parameter names used.
package com.baidu.speech.asr;

public class SpeechConstant {
    public static final String ASR_START = "asr.start";
    public static final String ASR_STOP = "asr.stop";
    public static final String ASR_CANCEL = "asr.cancel";
    public static final String CALLBACK_EVENT_ASR_PARTIAL = "asr.partial";
    public static final String CALLBACK_EVENT_ASR_FINISH = "asr.finish";
    public static final String IN_FILE = "infile";
    public static final String DISABLE_PUNCTUATION = "disable-punctuation";
}
