package app.encoder2;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.ui.binding.SettingsToolbarBinding;
import kotlin.Pair;

/**
 * EncoderViewModel.scanNetwork's state (the neighbour table read for the helper camera), typed:
 * the found (ip, mac) pairs, the MAC pattern and the two commands come from
 * SettingsToolbarBinding's no-argument constructor; the running process and its reader.
 */
@SuppressWarnings("unchecked")
public final class NeighbourScan {
    private final SettingsToolbarBinding source = new SettingsToolbarBinding();
    public final ArrayList<Pair> neighbours = (ArrayList<Pair>) source.backIcon;
    public Process process;
    public BufferedReader reader;
    public final Pattern macPattern = (Pattern) source.settingsIcon;
    public final String listCommand = (String) source.logoImage;
    public final String flushCommand = (String) source.settingsText;
}
