/*
 * Operations for recording, stopping and deleting a sound recording.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

public interface SoundRecorderInterface {

    public abstract void startRecording();
    public abstract void stopRecording();
    public abstract void deleteRecord();

}
