package app.encoder2;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.Pair;

/**
 * EncoderViewModel.scanNetwork's state (the neighbour table read for the helper camera), under the
 * field names the scan uses: found (ip, mac) pairs, the running process and its reader, the MAC
 * pattern and the two commands.
 */
public final class NeighbourScan {
    public final ArrayList<Pair> backIcon = new ArrayList<>();
    public Process filterIcon;
    public BufferedReader resetIcon;
    // Each dot matches any single character, so any six colon-separated two-character groups
    // match, whether hex or not.
    public final Pattern settingsIcon = Pattern.compile("..:..:..:..:..:..");
    public final String logoImage = "ip neighbor";
    public final String settingsText = "ip neigh flush all";
}
