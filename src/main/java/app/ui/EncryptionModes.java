/*
 * Keeps the three encryption option labels in display order in one shared, mutable list.
 */
package app.ui;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class EncryptionModes {
    public static final ArrayList encryptionModes = CollectionsKt.arrayListOf("No Encryption", "TLS Encryption", "TLS+Certificate Check");
}
