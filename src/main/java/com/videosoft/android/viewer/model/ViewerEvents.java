/*
 * Declares every callback that the viewer's data path raises. They cover the login outcome and
 * permissions, connection and socket state, and ping and pong. They also cover FEPU lists,
 * capabilities, presets and GPS, and the acknowledgements for stream subscribe, modify and
 * unsubscribe. Media arrives as video packets and parameter sets tagged with a stream id, and as
 * audio packets. The rest carry event and recording lists, download acknowledgement, data and
 * cancel, and server errors and waiting notices. The interface has no default methods, so an
 * implementer must supply all of them.
 */
package com.videosoft.android.viewer.model;

import com.videosoft.android.combined.model.FEPURecordingsList;
import com.videosoft.android.combined.model.FepuCapabilitiesMessage;
import com.videosoft.android.combined.model.FepuStreamInfoMessage;
import com.videosoft.android.viewer.model.fepuResponse.FEPUDownloadAckResponse;
import com.videosoft.android.viewer.model.fepuResponse.FEPUPresetResponse;

import java.util.List;

/** What the viewer's client and frame dispatcher report to the view model. */
public interface ViewerEvents {
    void authenticated(Integer permissions);

    void authenticationFailed();

    void isConnectedEvent(boolean isConnected);

    void receivedAudioPacket(byte[] data);

    void receivedDeleteEvent(String msg);

    void receivedDownloadAckResponse(FEPUDownloadAckResponse response);

    void receivedDownloadCancel();

    void receivedDownloadPacket(byte[] frameData);

    void receivedErrorMessageHandler(int errorCode, String errorString);

    void receivedEventList(List list);

    void receivedFepuCapabilities(FepuCapabilitiesMessage fepuCapabilities);

    void receivedFepuList(List fepugroups);

    void receivedFepuPresetList(FEPUPresetResponse presetList);

    void receivedGPS(double latitude, double longitude, int cameraNumber);

    void receivedPermissions(int userPermissions);

    void receivedPong(int value);

    void receivedRecordingsList(int streamNumber, FEPURecordingsList list);

    void receivedStreamInfo(FepuStreamInfoMessage info);

    void receivedStreamModifiedACK(String streamid);

    void receivedStreamSubscribedACK(String streamid);

    void receivedStreamUnSubscribedACK(String streamid);

    void receivedVideoPacket(byte[] data, int dataLength, String streamID);

    void receivedVideoParamSet(byte[] data, String streamID);

    void receivedWaitingMessage();

    /**
     * Unlike the acknowledgement callbacks, which carry the stream id as a String, this takes FEPU
     * and stream ids as ints.
     */
    void resubscribeTo(int fepuid, int streamId);

    void sendPongMessage(int value);

    void socketEventHandler(SocketEvents socketEvent);
}
