/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.temenos.tracer;

/**
 * One traced step: its name and when it started.
 */
public class TemnSpan {

    private final String name;

    private final long startNanos = System.nanoTime();

    public TemnSpan(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getStartNanos() {
        return startNanos;
    }
}
