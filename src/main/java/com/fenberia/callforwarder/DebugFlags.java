/*
 * Process-wide debug switches, all false unless set; AppSettings and Core read some of them.
 */
package com.fenberia.callforwarder;

public class DebugFlags {

    static public boolean enableTestMode;
    static public boolean useMockNumber;
    static public boolean resetHintsOnInit;

    static public boolean enableDebugMode;

}
