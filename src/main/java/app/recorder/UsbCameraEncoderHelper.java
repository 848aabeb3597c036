/*
 * Groups helpers that share no state beyond the mode field and some static singletons: emoji-aware
 * deletion around a collapsed cursor, package signature lookup, lazily created native Scale
 * instances, font info accessors, preference summaries and a shared UsbCameraManager. The mode
 * chosen at construction decides the branch taken in onMessage and getSummary. getScaler and
 * getUsbCamera synchronize on the helper instance while they create or update static instances.
 */
package app.recorder;

import app.camera.UsbCameraManager;

import androidx.emoji2.text.EmojiSpan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.usb.UsbDeviceListener;

import androidx.core.provider.FontsContractCompat;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.videoprocessing.Scale;

import java.io.Serializable;
import java.util.Date;

public class UsbCameraEncoderHelper {
   /**
    * Three static slots of this type; this class never assigns them itself.
    */
   public static UsbCameraEncoderHelper primary;
   public static UsbCameraEncoderHelper secondary;
   public static UsbCameraEncoderHelper tertiary;
   /**
    * Mode 10 gives edit-text summaries and mode 14 ignores messages; any other value takes the
    * default branches.
    */
   public final int mode;

   public UsbCameraEncoderHelper(int mode) {
      this.mode = mode;
   }

   /**
    * Deletes text around a collapsed cursor, widened to cover every EmojiSpan overlapping the
    * range. It returns true only when such a span exists and text is deleted. Null arguments,
    * negative lengths, no selection or a non-empty selection return false and leave the text
    * unchanged.
    */
   public static boolean deleteSurroundingText(
         InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints
   ) {
      if (editable == null) {
         return false;
      } else if (inputConnection == null) {
         return false;
      } else if (beforeLength < 0) {
         return false;
      } else if (afterLength < 0) {
         return false;
      } else {
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         // Selection returns -1 when the text has no selection span, so both ends must exist and
         // be equal, which means a collapsed cursor.
         if (selectionStart != -1) {
            if (selectionEnd == -1) {
               return false;
            }

            if (selectionStart != selectionEnd) {
               return false;
            }

            int start;
            int end;
            if (inCodePoints) {
               // Walk back over beforeLength code points; an unpaired surrogate aborts.
               int remaining = Math.max(beforeLength, 0);
               int length = editable.length();
               start = -1;
               // Example: text "a" plus one emoji (a, high, low) with the cursor at 3 and
               // beforeLength 1; position 2 is a low surrogate and sets pending, position 1 is its
               // high surrogate, so remaining reaches 0 and start is 1.
               if (selectionStart >= 0 && length >= selectionStart && remaining >= 0) {
                  int position = selectionStart;
                  boolean pendingLowSurrogate = false;

                  while (true) {
                     if (remaining == 0) {
                        start = position;
                        break;
                     }

                     --position;
                     if (position < 0) {
                        // Running out of text before the count is used up stops at 0, unless a low
                        // surrogate is still waiting for its high half, in which case start stays
                        // -1.
                        if (!pendingLowSurrogate) {
                           start = 0;
                        }
                        break;
                     }

                     char current = editable.charAt(position);
                     if (pendingLowSurrogate) {
                        if (!Character.isHighSurrogate(current)) {
                           break;
                        }

                        --remaining;
                        pendingLowSurrogate = false;
                     } else {
                        if (!Character.isSurrogate(current)) {
                           --remaining;
                           continue;
                        }

                        // A high surrogate met while walking back has no low surrogate after it,
                        // so it is unpaired.
                        if (Character.isHighSurrogate(current)) {
                           break;
                        }

                        pendingLowSurrogate = true;
                     }
                  }
               }

               // Walk forward over afterLength code points; an unpaired surrogate aborts.
               remaining = Math.max(afterLength, 0);
               length = editable.length();
               end = -1;
               if (selectionEnd >= 0 && length >= selectionEnd && remaining >= 0) {
                  int position = selectionEnd;
                  boolean pendingHighSurrogate = false;

                  while (true) {
                     if (remaining == 0) {
                        end = position;
                        break;
                     }

                     // Reaching the end of the text clamps end to the length, unless a high
                     // surrogate is still waiting for its low half.
                     if (position >= length) {
                        if (!pendingHighSurrogate) {
                           end = length;
                        }
                        break;
                     }

                     char current = editable.charAt(position);
                     if (pendingHighSurrogate) {
                        if (!Character.isLowSurrogate(current)) {
                           break;
                        }

                        --remaining;
                        ++position;
                        pendingHighSurrogate = false;
                     } else {
                        if (!Character.isSurrogate(current)) {
                           --remaining;
                           ++position;
                           continue;
                        }

                        // A low surrogate met first while walking forward has no high surrogate
                        // before it, so it is unpaired.
                        if (Character.isLowSurrogate(current)) {
                           break;
                        }

                        ++position;
                        pendingHighSurrogate = true;
                     }
                  }
               }

               if (start == -1 || end == -1) {
                  return false;
               }
            } else {
               // Counts char units and clamps to the text; for example, cursor 5, beforeLength 10,
               // afterLength 3 and length 6 give range 0 to 6.
               start = Math.max(selectionStart - beforeLength, 0);
               end = Math.min(selectionEnd + afterLength, editable.length());
            }

            // Nothing is deleted unless at least one EmojiSpan overlaps the range, even when the
            // range itself is non-empty.
            EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
               for (EmojiSpan span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  // Widening keeps an emoji from being cut in half; for example, range 3 to 4 with
                  // a span covering 2 to 4 becomes 2 to 4.
                  start = Math.min(spanStart, start);
                  end = Math.max(spanEnd, end);
               }

               start = Math.max(start, 0);
               end = Math.min(end, editable.length());
               // The deletion is bracketed as one batch edit on the connection.
               inputConnection.beginBatchEdit();
               editable.delete(start, end);
               inputConnection.endBatchEdit();
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   private void notifyState(int code, Serializable payload) {
   }

   public void readCurrentTime() {
      (new Date()).getTime();
   }

   /**
    * getPackageInfo throws NameNotFoundException for a package that is not installed, and the
    * caller receives it unchanged.
    */
   public Signature[] getSignatures(PackageManager manager, String packageName) throws PackageManager.NameNotFoundException {
      // GET_SIGNATURES is needed for signatures to be filled in.
      return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
   }

   public void onMessage(int code, Serializable payload) {
      switch (this.mode) {
         case 14:
            break;
         default:
            // For codes 6 to 8 the payload is cast to Throwable, so any other payload type throws
            // ClassCastException.
            if (code == 6 || code == 7 || code == 8) {
               Throwable error = (Throwable) payload;
            }
            break;
      }
   }

   /**
    * Returns one cached Scale per type from 0 to 3 and null for any other type.
    */
   public synchronized Scale getScaler(int scaleType) {
      // Load the native scaler once, before the first instance is created.
      if (Scale.instance0 == null && Scale.instance1 == null && Scale.instance2 == null && Scale.instance3 == null) {
         // A failed load is caught and recorded as false in Scale.nativeLoaded; once any instance
         // exists, loading is not tried again.
         boolean loaded = false;
         try {
            System.loadLibrary("videosoftscaler");
            loaded = true;
         } catch (Throwable ignored) {
         }
         Scale.nativeLoaded = loaded;
      }

      // Each type is created at most once, so later calls return the same object.
      if (scaleType == 0 && Scale.instance0 == null) {
         Scale.instance0 = new Scale(0);
      }
      if (scaleType == 1 && Scale.instance1 == null) {
         Scale.instance1 = new Scale(1);
      }
      if (scaleType == 2 && Scale.instance2 == null) {
         Scale.instance2 = new Scale(2);
      }
      if (scaleType == 3 && Scale.instance3 == null) {
         Scale.instance3 = new Scale(3);
      }

      if (scaleType == 0) {
         return Scale.instance0;
      }
      if (scaleType == 1) {
         return Scale.instance1;
      }
      if (scaleType == 2) {
         return Scale.instance2;
      }
      return scaleType == 3 ? Scale.instance3 : null;
   }

   public int getValue(Object frame) {
      // The frame must be a FontInfo, or a ClassCastException is thrown.
      return ((FontsContractCompat.FontInfo) frame).getWeight();
   }

   public boolean isEnabled(Object frame) {
      // As with getValue, the argument must be a FontInfo; the result is its italic flag.
      return ((FontsContractCompat.FontInfo) frame).isItalic();
   }

   public boolean isValid(CharSequence sequence) {
      // Returns false for every input.
      return false;
   }

   public CharSequence getSummary(Preference preference) {
      switch (this.mode) {
         // The preference must match the mode: EditTextPreference for 10 and ListPreference
         // otherwise, or the cast throws. Null or empty text shows the not_set string.
         case 10: {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            return TextUtils.isEmpty(editTextPreference.getText())
                  ? editTextPreference.getContext().getString(R.string.not_set)
                  : editTextPreference.getText();
         }
         default: {
            ListPreference listPreference = (ListPreference) preference;
            return TextUtils.isEmpty(listPreference.getEntry())
                  ? listPreference.getContext().getString(R.string.not_set)
                  : listPreference.getEntry();
         }
      }
   }

   public synchronized UsbCameraManager getUsbCamera(Context context, UsbDeviceListener listener) {
      // The first call creates the shared manager, and later calls rebind its context and
      // listener, so the most recent caller's listener replaces the earlier one.
      if (UsbCameraManager.instance == null) {
         UsbCameraManager.instance = new UsbCameraManager(context, listener);
      } else {
         UsbCameraManager.instance.context = context;
         UsbCameraManager.instance.listener = listener;
      }

      return UsbCameraManager.instance;
   }
}
