package com.videosoft.android.combined.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.viewer.model.ViewerProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolModelTest {
    @Test
    public void frameWithoutLengthGetsPayloadLength() {
        byte[] json = "{\"fepuid\":\"1\"}".getBytes(StandardCharsets.UTF_8);
        byte[] frame = new CCSMessage(new byte[]{0x03, 0x00}, new byte[0], json, json.length).toByteArray();
        assertArrayEquals(new byte[]{0x03, 0x00, 0, 0, 0, (byte) json.length}, java.util.Arrays.copyOf(frame, 6));
        assertEquals(6 + json.length, frame.length);
        byte[] query = new CCSMessage(new byte[]{0x02, 0x03}, new byte[]{0, 0, 0, 0}, null, null).toByteArray();
        assertArrayEquals(new byte[]{0x02, 0x03, 0, 0, 0, 0}, query);
    }

    @Test
    public void configAssetsGiveLocalServers() throws Exception {
        JSONConverterHelper converter = new JSONConverterHelper();
        EncoderSettings active = converter.convertJSONtoESettings(new String(
                Files.readAllBytes(Paths.get("src/main/assets/encoder_config.json")), StandardCharsets.UTF_8));
        assertEquals("localhost", active.getServers().get(active.getDefaultServer()).getHost());
        assertEquals(7978, active.getServers().get(active.getDefaultServer()).getPort());
        assertEquals("64kbps mono 48000 Hz", EncoderSettings.Companion.getAudioModeList().get(0));
        EncoderSettings settings = new EncoderSettings();
        settings.processNewSettings(active, 1, 0, RuntimeEnvironment.getApplication(), app.camera.CameraType.FORGROUND_CAMERA);
        assertEquals(640, settings.getWidth());
        assertEquals(480, settings.getHeight());
        EncoderSettings again = converter.convertJSONtoESettings(converter.convertESettingstoJSON(settings));
        assertEquals(3, again.getProfiles().size());
        ViewerProfile profile = converter.convertJSONtoVSettings(new String(
                Files.readAllBytes(Paths.get("src/main/assets/viewer_config.json")), StandardCharsets.UTF_8));
        assertEquals(7979, profile.getServers().get(profile.getDefaultServer()).getPort());
    }
}
