/*
 * Handles the outcome of an asynchronous zoom request: a Float result of at least 1.0 is passed to
 * ml, a failure is logged, and both paths clear the flag returned by ml.e(e).
 */
package com.google.android.gms.internal.mlkit_vision_barcode;

public final class ll implements w2_2 {
  public final ml e;

  public final pl c;

  public final float b;

  public final float d;

  public final zzrc a;

  public ll(final ml autoZoom, final zzrc zoomState, final float startZoom, final pl listener, final float targetZoom) {
    this.a = zoomState;
    this.b = startZoom;
    this.c = listener;
    this.d = targetZoom;
    this.e = autoZoom;
  }

  @Override
  public final void a(final Object o) {
    final Float n = (Float) o;
    // Results below 1.0 skip both ml calls, but the flag is still cleared.
    if (n >= 1.0f) {
      ml.g(this.e, n);
      ml.h(this.e, this.a, this.b, n, this.c);
    }
    ml.e(this.e).set(false);
  }

  @Override
  public final void b(final Throwable t) {
    // The log names the requested target d rather than the start zoom b.
    ml.b().h("AutoZoom", "Unable to set zoom to ".concat(String.valueOf(this.d)), t);
    ml.e(this.e).set(false);
  }
}
