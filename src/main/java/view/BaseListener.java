package view;

/**
 * Told when phone codes have arrived or the machine code was dropped, so the phone flow can start.
 */
public interface BaseListener {
    void startPhoneFlow();
}
