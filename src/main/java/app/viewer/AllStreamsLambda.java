/*
 * Wraps a ViewerAllStreamsFragment in a Kotlin lambda object whose declared arity, passed to
 * Lambda's constructor, is four.
 */
package app.viewer;

import com.videosoft.android.viewer.view.ViewerAllStreamsFragment;

import kotlin.Function;
import kotlin.jvm.internal.Lambda;

public final class AllStreamsLambda extends Lambda implements Function {
   /**
    * Fragment held for the lifetime of this lambda object.
    */
   public final ViewerAllStreamsFragment fragment;

   public AllStreamsLambda(ViewerAllStreamsFragment fragment) {
      super(4);
      this.fragment = fragment;
   }
}
