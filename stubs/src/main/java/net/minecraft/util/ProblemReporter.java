// Stand-in for the game's ProblemReporter, holding only what this mod calls.
package net.minecraft.util;

/** Collects problems met while saving or loading. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> { };

    void report(String problem);
}
