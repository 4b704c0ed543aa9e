/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.mobilefabric.temenos;

import com.temenos.tracer.TemnSpan;

import java.util.Optional;

/**
 * A plain stand-in for the server's tracing: a span is logged at debug level when it stops.
 */
public final class Tracer {

    private static final Logger LOGGER = Logger.getLogger(Tracer.class);

    private Tracer() {
    }

    public static Optional<TemnSpan> createSpan(Class<?> owner, String name) {
        return Optional.of(new TemnSpan(owner.getSimpleName() + "." + name));
    }

    public static void stopSpan(Optional<TemnSpan> span) {
        span.ifPresent(s -> LOGGER.D().debugLog(Logger.T, "Span {} took {} us", s.getName(),
                (System.nanoTime() - s.getStartNanos()) / 1000));
    }
}
