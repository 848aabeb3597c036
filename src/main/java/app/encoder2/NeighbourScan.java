package app.encoder2;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.ui.binding.SettingsToolbarBinding;
import kotlin.Pair;

/**
 * EncoderViewModel.scanNetwork's state (the neighbour table read for the helper camera), under the
 * field names the scan uses, typed: the found (ip, mac) pairs, the MAC pattern and the two commands
 * come from SettingsToolbarBinding's no-argument constructor; the running process and its reader.
 */
@SuppressWarnings("unchecked")
public final class NeighbourScan {
    private final SettingsToolbarBinding source = new SettingsToolbarBinding();
    public final ArrayList<Pair> backIcon = (ArrayList<Pair>) source.backIcon;
    public Process filterIcon;
    public BufferedReader resetIcon;
    public final Pattern settingsIcon = (Pattern) source.settingsIcon;
    public final String logoImage = (String) source.logoImage;
    public final String settingsText = (String) source.settingsText;
}
