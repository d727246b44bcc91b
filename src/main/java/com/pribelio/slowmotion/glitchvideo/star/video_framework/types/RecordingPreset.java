/*
 * Three recording presets, each holding a fixed name that getPresetName returns, such as
 * "1280X720" for VZRecordingPreset1280X720.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum  RecordingPreset {
    VZRecordingPreset640X480("640X480"),
    VZRecordingPreset1280X720("1280X720"),
    VZRecordingPreset1920X1080("1920X1080");

    private String m_presetName;

    RecordingPreset(String s) {//constructor
        m_presetName = s;
    }

    public String getPresetName() {return m_presetName;}
}
