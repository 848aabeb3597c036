package app.encoder2;

import X0.j_2;
import W0.a_2;
import L0.m_2;

/**
 * Zero-argument function that always returns m_2.a. Use the shared INSTANCE.
 */
public final class UnitLambda extends j_2 implements a_2 {
   public static final UnitLambda INSTANCE = new UnitLambda(0);

   @Override
   public final Object invoke() {
      return m_2.a;
   }

   public UnitLambda(int arity) {
      super(arity);
   }
}
