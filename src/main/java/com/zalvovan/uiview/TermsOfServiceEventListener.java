package com.zalvovan.uiview;

/**
 * Told what became of a terms dialog shown by {@link TermsOfService#show(int,
 * TermsOfServiceEventListener)}: the state only.
 */
public interface TermsOfServiceEventListener {
    void onEvent(TermsOfServiceState state);
}
