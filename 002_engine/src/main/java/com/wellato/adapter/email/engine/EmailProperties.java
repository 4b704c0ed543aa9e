package com.wellato.adapter.email.engine;

/**
 * This enum contains properties used by the email engine.
 */
public enum EmailProperties {

    /*
     * Number of times the status is fetched
     */
    NUMBER_OF_STATUS_ITERATIONS(5),

    /*
     * Default wait time of the email engine
     */
    DEFAULT_WAIT_TIME(15);

    private final long value;


    /**
     * Values are plain longs with no unit attached. Callers decide how to interpret them.
     */
    private EmailProperties(long value) {
        this.value = value;
    }


    public long getValue() {
        return value;
    }

}
