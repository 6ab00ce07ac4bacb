package com.zalvovan.uiview;

/**
 * The states a terms dialog reports, with the numbers Unity receives.
 */
public enum TermsOfServiceState {
    OPENED(1),
    CLOSED(2),
    FAILED(3);

    private final int value;

    TermsOfServiceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
