// Stand-in for the game's ProfilerFiller: the mod only receives it.
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; the stand-in measures nothing. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
