/*
 * Switches the audio mode to MODE_IN_COMMUNICATION between start and stop, saving the previous
 * mode and speakerphone flag first and putting both back afterwards. updateAudioDeviceState
 * recomputes the available devices and the selection; it runs at start, on each headset plug
 * broadcast, and when the default device changes while running. The only route it sets is the
 * speakerphone flag: on when SPEAKER_PHONE is selected, off for any other choice.
 */
package com.alipay.mobile.artvc.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.alipay.mobile.artvc.log.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes call audio to the speaker, the earpiece or a wired headset. A plugged headset wins;
 * otherwise the device asked for (speaker or earpiece) is used. Each change of the selected
 * device goes to AudioManagerEvents.
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private boolean running;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean hasWiredHeadset;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private final Set<AudioDevice> audioDevices = new HashSet<>();
    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state extra of 1 means plugged; any other value, or no extra at all, counts as
            // unplugged.
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            Log.D(TAG, "wired headset " + (hasWiredHeadset ? "plugged" : "unplugged"));
            updateAudioDeviceState();
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The device to use while no headset is plugged; set before start. */
    public void setExpectedAudioDevice(AudioDevice device) {
        setDefaultAudioDevice(device);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        // A repeated start returns early, so the first saved mode is not replaced by
        // MODE_IN_COMMUNICATION.
        if (running) {
            return;
        }
        running = true;
        this.audioManagerEvents = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        hasWiredHeadset = audioManager.isWiredHeadsetOn();
        // With the selection reset to NONE and the set emptied, the first update always reports a
        // change, since the available set always holds SPEAKER_PHONE.
        selectedAudioDevice = AudioDevice.NONE;
        audioDevices.clear();
        updateAudioDeviceState();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the current state
        // at once and run the update again.
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(wiredHeadsetReceiver);
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        audioManagerEvents = null;
    }

    /** The earpiece is asked for only where the device has one; otherwise the speaker is used. */
    public void setDefaultAudioDevice(AudioDevice device) {
        if (device == AudioDevice.EARPIECE && !hasEarpiece()) {
            device = AudioDevice.SPEAKER_PHONE;
        }
        defaultAudioDevice = device;
        // While stopped the default is only stored; start picks it up.
        if (running) {
            updateAudioDeviceState();
        }
    }

    private boolean hasEarpiece() {
        // Telephony support is taken as having an earpiece, so a device without it never lists or
        // selects EARPIECE.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> available = new HashSet<>();
        available.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece()) {
            available.add(AudioDevice.EARPIECE);
        }
        // Example: headset in with default EARPIECE gives available {SPEAKER_PHONE, WIRED_HEADSET}
        // and selects WIRED_HEADSET; after unplugging, available becomes {SPEAKER_PHONE,
        // EARPIECE}, EARPIECE is selected and the speaker is switched off.
        AudioDevice selected = hasWiredHeadset ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        // Compared before audioDevices is overwritten; a change in either the set or the selection
        // triggers the event.
        boolean changed = !available.equals(audioDevices) || selected != selectedAudioDevice;
        audioDevices.clear();
        audioDevices.addAll(available);
        if (selected != selectedAudioDevice) {
            audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
            selectedAudioDevice = selected;
        }
        if (changed && audioManagerEvents != null) {
            // The listener gets a copy, so changing it does not alter the manager's own set.
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, new HashSet<>(audioDevices));
        }
    }
}
