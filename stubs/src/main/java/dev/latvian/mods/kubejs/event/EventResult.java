// Stand-in for KubeJS's event result, holding only what this mod calls.
package dev.latvian.mods.kubejs.event;

/** What a post gave: every listener ran ({@link #PASS}), or one cancelled ({@link #INTERRUPT_FALSE}). */
public enum EventResult {
    PASS, INTERRUPT_FALSE;

    public boolean pass() {
        return this == PASS;
    }

    public boolean interruptFalse() {
        return this == INTERRUPT_FALSE;
    }
}
